package com.dortedex.lib.vapix3

/**
 * The device could not be reached (no route, refused, timed out or the TLS handshake failed).
 */
class NoContactVapixException(message: String?, cause: Throwable? = null) : Exception(message, cause)
