package com.dortedex.lib.remoteaccess.accws

/**
 * Object containing ACC WS information and context for error
 * @param errorCode The HTTP error code, 0 if a non HTTP error occured>
 * @param errorType Type of error
 * @param host The ACC WS host that triggered the error
 */
data class AccWsErrorData(
    val errorCode: Int = 0,
    val errorType: ErrorType,
    val host: String
)
