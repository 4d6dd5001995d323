package com.dortedex.bwc.util

/**
 * Polls for a condition, calling [onMet] once it is met.
 * If it isn't met in [timeoutMs], it calls [onTimeout] instead.
 * Will spin-sleep for [sleepMs] to not overwhelm the CPU.
 *
 * This is a runnable, so you can let it run on whatever Thread/Executor you want.
 *
 * Cancel() will _tell_ the Runnable to finish, but will not interrupt the thread.
 *
 * [condition] Check that is ran repeatedly, until it returns `true` or times out.
 * [onMet] Action to take on condition metric.
 * [onTimeout] Action to take on timeout.
 * [timeoutMs] Timeout in milliseconds.
 * [sleepMs] Sleep time between checks of [condition].
 */
class Poller(private val condition: () -> Boolean,
             private val onMet: () -> Unit,
             private val onTimeout: () -> Unit = {},
             private val timeoutMs: Long = 5000,
             private val sleepMs: Long = 150) : Runnable {

    @Volatile
    private var cancelled = false

    override fun run() {
        val startTime = System.currentTimeMillis()

        // Elapsed wall-clock time, so a slow condition uses up the timeout. With the defaults it
        // checks about 5000 / 150, roughly 34 times. A timeoutMs of 0 or less calls onTimeout at
        // once.
        while (System.currentTimeMillis() - startTime < timeoutMs) {
            // we're cancelled
            if (cancelled) {
                // Cancellation is seen only at the top of each loop, so a condition check or sleep
                // already under way finishes first.
                return
            }

            // interrupted
            if (Thread.currentThread().isInterrupted()) {
                return
            }

            // finally: check condition
            if (this.condition.invoke()) {
                this.onMet.invoke()
                return
            }

            // to not overwhelm the CPU
            try {
                Thread.sleep(sleepMs)
            } catch (ex: InterruptedException) {
                // Interruption during sleep ends the run without onTimeout. Thread.sleep clears
                // the interrupt flag when it throws.
                return
            }
        }

        // timeout reached
        this.onTimeout.invoke()
    }

    /**
     * Tells the Runnable to finish what its doing and return (without invoking condition/onMet/onTimeout).
     */
    fun cancel() {
        this.cancelled = true
    }
}
