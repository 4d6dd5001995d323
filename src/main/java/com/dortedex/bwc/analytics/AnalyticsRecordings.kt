/*
 * Logs recordings-list analytics: the number of clips shown and a recording's duration. Each value
 * is sent as a one-entry bundle under the recordings-list category.
 */
package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsRecordings {

    fun logRecordingsListSize(size: Int) {
        val bundle = Bundle().apply {
            putInt("nbr_clips", size)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.RECORDINGS_LIST, BwaEvent.GENERAL), bundle)
    }

    fun logRecording(duration: Long) {
        val bundle = Bundle().apply {
            // The duration is stored under "time" exactly as passed, with no unit conversion here.
            putLong("time", duration)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.RECORDINGS_LIST, BwaEvent.RECORDING), bundle, EventType.INFO)
    }

}
