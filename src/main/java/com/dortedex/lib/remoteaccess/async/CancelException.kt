package com.dortedex.lib.remoteaccess.async

/**
 * Thrown when a task stops because its TaskCancellation was cancelled.
 */
class CancelException : Exception("Cancelled")
