package com.dortedex.lib.remoteaccess.accws

/**
 * What made an AccWs request fail.
 */
enum class ErrorType {
    HTTP_ERROR,
    UNKNOWN_HOST,
    UNKNOWN
}
