package com.dortedex.lib.remoteaccess.async

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Cancellation token shared by a connection attempt and the tasks it starts. Listeners hear the
 * cancel on the cancelling thread; one added after the cancel hears it at once.
 */
class TaskCancellation {

    fun interface OnCancelListener {
        fun onCancel()
    }

    private val listeners = CopyOnWriteArrayList<OnCancelListener>()

    @Volatile
    var isCancelled = false
        private set

    fun addListener(listener: OnCancelListener) {
        listeners.add(listener)
        if (isCancelled) listener.onCancel()
    }

    fun removeListener(listener: OnCancelListener) {
        listeners.remove(listener)
    }

    fun cancel() {
        if (isCancelled) return
        isCancelled = true
        listeners.forEach { it.onCancel() }
    }
}
