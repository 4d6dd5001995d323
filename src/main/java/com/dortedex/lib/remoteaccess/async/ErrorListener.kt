/*
 * Callback for a failed asynchronous operation; it carries no error details.
 */
package com.dortedex.lib.remoteaccess.async

interface ErrorListener {
    fun onError()
}
