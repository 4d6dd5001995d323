/*
 * Single entry point for remote-access analytics: each call fills a Bundle and logs one INFO event
 * through DataAnalyticsManager.
 */
package com.dortedex.lib.remoteaccess.turn.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData

object RemoteAccessAnalyticsManager {

    /**
     * Created once with the object and shared by all callers.
     */
    val remoteAccessAnalytics = RemoteAccessAnalytics()

    class RemoteAccessAnalytics {
        /** Logs the outcome of asking the AccWs host for the device signal channel (the TURN credentials). */
        fun logGetDeviceSignalChannel(success: Boolean, host: String?, errorData: AccWsErrorData?) {
            val bundle = Bundle()
            bundle.putString("status", if (success) "success" else "error")
            bundle.putString("host", host)
            // The error fields are added only when errorData is given; host is stored even when it
            // is null.
            errorData?.let {
                bundle.putString("error_type", it.errorType.name)
                bundle.putInt("error_code", it.errorCode)
            }
            DataAnalyticsManager.getInstance().logEvent(getEvent("remoteaccess", "device_signal_channel"), bundle, EventType.INFO)
        }
    }
}
