package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsConnect {

    fun startLoginTimer() {
        // Must run before the login result is logged, or that event carries no duration.
        DurationLogger.startAbsoluteMeasurement("duration_key_login")
    }

    fun logLoginSucceeded() {
        //Start the timer for logging the duration of the connected state
        DurationLogger.startAbsoluteMeasurement("duration_key_connected")

        logLoginResult("success")
    }

    fun logLoginFailed(message: ErrorMessage) {
        val bundle = Bundle()
        bundle.putString("error_message", message.value)
        // Failures and successes share one auth/login event, told apart by status.
        logLoginResult("error", bundle)
    }

    fun logDisconnected() {
        //Stop duration logging for connected period. Only log if a duration bundle is present.
        val bundle = DurationLogger.stopMeasurement("duration_key_connected")
        bundle?.let { bundleIt ->
            DataAnalyticsManager.getInstance().logEvent(getEvent("connection", "disconnected"), bundleIt, EventType.INFO)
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
        DurationLogger.stopMeasurement("duration_key_login")?.let { durationBundle ->
            loginBundle.putAll(durationBundle)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", "login"), loginBundle, EventType.INFO)
    }

}
