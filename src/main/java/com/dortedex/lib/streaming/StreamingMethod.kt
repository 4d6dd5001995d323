package com.dortedex.lib.streaming

/**
 * How the player reaches the stream: RTSP tunnelled in HTTP(S).
 */
enum class StreamingMethod {
    RTSP_OVER_HTTP
}
