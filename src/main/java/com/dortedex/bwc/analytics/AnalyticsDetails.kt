/*
 * Logs analytics for the recording details view: the size of the category list, the time spent in
 * the view, and save outcomes. detailsViewEntered starts a measurement that logDetailsViewExit
 * stops. The exit event is sent only when stopMeasurement returns a duration bundle.
 */
package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsDetails {

    fun logCategoryListSize(size: Int) {
        val bundle = Bundle().apply {
            putInt(BwaParam.NBR_CATEGORIES, size)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.RECORDING_DETAILS, BwaEvent.GENERAL), bundle)
    }

    fun detailsViewEntered() {
        DurationLogger.startAbsoluteMeasurement(DurationKey.RECORDING_DETAILS)
    }

    fun logDetailsViewExit() {
        val bundle = DurationLogger.stopMeasurement(DurationKey.RECORDING_DETAILS)
        // When no duration bundle comes back, no exit event is logged.
        bundle?.let { bundleIt ->
            DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.RECORDING_DETAILS, BwaEvent.EXIT), bundleIt, EventType.INFO)
        }

    }

    fun logDetailsSaved(success: Boolean, category: Boolean, description: Boolean) {
        val bundle = Bundle().apply {
            // The status is either "success" or "error". The two flags record whether the category
            // and the description changed.
            putString("status", if (success) "success" else "error")
            putBoolean(BwaParam.CATEGORY_CHANGED, category)
            putBoolean(BwaParam.DESCRIPTION_CHANGED, description)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.RECORDING_DETAILS, BwaEvent.GENERAL), bundle, EventType.INFO)
    }

}
