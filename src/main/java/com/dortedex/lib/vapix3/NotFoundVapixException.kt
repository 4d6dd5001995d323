package com.dortedex.lib.vapix3

/**
 * The device answered 404: it does not know the requested URL.
 */
class NotFoundVapixException(message: String?) : Exception(message)
