package com.dortedex.bwc.util

import org.joda.time.DateTime

/**
 * Activates when a button has been tapped a given number of times within a short time.
 * The maximum time between taps is MAX_INTERVAL_MILLIS.
 * The tap count is reset when there is more time between taps.
 * The tap count is reset when the threshold has been reached.
 */
class TapActivation(val tapsToActivate: Int) {
    companion object {
        private const val MAX_INTERVAL_MILLIS = 400
    }

    private var lastTap: Long = 0
    private var numberOfTaps = 0

    /**
     * Returns true when the button has been tapped a specific number of times.
     */
    fun activated(): Boolean {
        // lastTap starts at 0, so the first tap is always outside the interval and starts the
        // count at 1.
        val now = DateTime.now().millis

        if (now - lastTap < MAX_INTERVAL_MILLIS) {
            ++numberOfTaps
            // With tapsToActivate 3, taps at 0, 300 and 600 ms activate on the third. A value of 1
            // still needs two taps.
            if (numberOfTaps >= tapsToActivate) {
                numberOfTaps = 0
                // Returns before lastTap is updated, so the next tap is measured from the tap
                // before activation.
                return true
            }
        } else {
            // Start counting for next time
            numberOfTaps = 1
        }

        lastTap = now
        return false
    }
}
