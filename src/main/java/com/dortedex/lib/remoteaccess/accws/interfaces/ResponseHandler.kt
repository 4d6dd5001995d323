package com.dortedex.lib.remoteaccess.accws.interfaces

/**
 * Takes a successful AccWs response; anything it throws is reported to the task's error listener.
 */
interface ResponseHandler<T> {
    fun handleResponse(response: T)
}
