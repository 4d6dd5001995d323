package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsDetails {

    fun logCategoryListSize(size: Int) {
        val bundle = Bundle().apply {
            putInt("nbr_categories", size)
        }

        // Shares the recordingdetails/general event with logDetailsSaved, told apart by bundle
        // keys, and sends no EventType.
        DataAnalyticsManager.getInstance().logEvent(getEvent("recordingdetails", "general"), bundle)
    }

    fun detailsViewEntered() {
        DurationLogger.startAbsoluteMeasurement("recording_details")
    }

    fun logDetailsViewExit() {
        val bundle = DurationLogger.stopMeasurement("recording_details")
        // No exit event is sent when stopMeasurement returns no bundle.
        bundle?.let { bundleIt ->
            DataAnalyticsManager.getInstance().logEvent(getEvent("recordingdetails", "exit"), bundleIt, EventType.INFO)
        }

    }

    /**
     * category and description flag whether each field changed, independent of success.
     */
    fun logDetailsSaved(success: Boolean, category: Boolean, description: Boolean) {
        val bundle = Bundle().apply {
            putString("status", if (success) "success" else "error")
            putBoolean("category_changed", category)
            putBoolean("description_changed", description)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent("recordingdetails", "general"), bundle, EventType.INFO)
    }

}
