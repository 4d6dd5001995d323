package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsConnect {

    fun startLoginTimer() {
        // Must run before the login result is logged, or that event carries no duration.
        DurationLogger.startAbsoluteMeasurement(DurationKey.LOGIN)
    }

    fun logLoginSucceeded() {
        //Start the timer for logging the duration of the connected state
        DurationLogger.startAbsoluteMeasurement(DurationKey.CONNECTED)

        logLoginResult("success")
    }

    fun logLoginFailed(message: ErrorMessage) {
        val bundle = Bundle()
        bundle.putString(BwaParam.ERROR_MESSAGE, message.value)
        // Failures and successes share one auth/login event, told apart by status.
        logLoginResult("error", bundle)
    }

    fun logDisconnected() {
        //Stop duration logging for connected period. Only log if a duration bundle is present.
        val bundle = DurationLogger.stopMeasurement(DurationKey.CONNECTED)
        bundle?.let { bundleIt ->
            DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.CONNECTION, BwaEvent.DISCONNECTED), bundleIt, EventType.INFO)
        }
    }

    private fun logLoginResult(state: String, bundle: Bundle? = null) {
        val loginBundle = Bundle()
        // Keys are added in the order status, extra bundle, duration. A later putAll overwrites a
        // key of the same name.
        loginBundle.putString("status", state)

        //Add bundle content if available.
        bundle?.let { bundleIt ->
            loginBundle.putAll(bundleIt)
        }

        //Add durations before sending.
        DurationLogger.stopMeasurement(DurationKey.LOGIN)?.let { durationBundle ->
            loginBundle.putAll(durationBundle)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", BwaEvent.LOGIN), loginBundle, EventType.INFO)
    }

}
