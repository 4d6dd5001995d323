package com.dortedex.lib.streaming.authentication

/**
 * HTTP: the credentials in the stream URL are sent with HTTP authentication.
 */
enum class StreamAuthenticationMethod {
    HTTP
}
