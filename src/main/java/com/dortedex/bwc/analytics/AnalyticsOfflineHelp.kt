package com.dortedex.bwc.analytics

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsOfflineHelp {

    /**
     * Start the measurement for how much time the user spends on the offline help view.
     */
    fun offlineHelpViewEntered() {
        DurationLogger.startAbsoluteMeasurement(DurationKey.OFFLINE_HELP)
    }

    /**
     * Log when the offline help view is exited.
     */
    fun logOfflineHelpViewExit() {
        // Nothing is logged when stopMeasurement returns no bundle, so the exit event is sent only
        // together with the measurement bundle.
        DurationLogger.stopMeasurement(DurationKey.OFFLINE_HELP)?.let { bundle ->
            DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.OFFLINE_HELP, BwaEvent.EXIT), bundle, EventType.INFO)
        }
    }
}
