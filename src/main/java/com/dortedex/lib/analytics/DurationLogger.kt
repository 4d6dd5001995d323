package com.dortedex.lib.analytics

import android.os.Bundle
import android.os.SystemClock

/**
 * Measures durations by key for analytics events. An active-time measurement also adds up the time
 * spent in its sub-state (e.g. portrait mode) while that state is active.
 */
object DurationLogger {

    private const val DEFAULT_PARAM_NAME = "duration"

    private class Measurement(val start: Long, val subKey: String? = null, activeSince: Long? = null) {
        var activeSince: Long? = activeSince
        var activeTime = 0L
    }

    private val measurements = HashMap<String, Measurement>()

    private fun now() = SystemClock.elapsedRealtime()

    @Synchronized
    fun startAbsoluteMeasurement(key: String) {
        measurements[key] = Measurement(now())
    }

    @Synchronized
    fun startActiveTimeMeasurement(key: String, subKey: String, isActive: Boolean) {
        val now = now()
        measurements[key] = Measurement(now, subKey, if (isActive) now else null)
    }

    /** Switches the sub-state of an active-time measurement; does nothing for unknown keys. */
    @Synchronized
    fun setActiveTimeState(key: String, isActive: Boolean) {
        val measurement = measurements[key] ?: return
        val since = measurement.activeSince
        if (isActive && since == null) {
            measurement.activeSince = now()
        } else if (!isActive && since != null) {
            measurement.activeTime += now() - since
            measurement.activeSince = null
        }
    }

    /**
     * Ends the measurement and returns its elapsed milliseconds under paramName (and the sub-state's
     * time under its sub-key), or null when the key was not started.
     */
    @Synchronized
    fun stopMeasurement(key: String, paramName: String = DEFAULT_PARAM_NAME): Bundle? {
        val measurement = measurements.remove(key) ?: return null
        val now = now()
        return Bundle().apply {
            putLong(paramName, now - measurement.start)
            measurement.subKey?.let { subKey ->
                putLong(subKey, measurement.activeTime + (measurement.activeSince?.let { now - it } ?: 0L))
            }
        }
    }
}
