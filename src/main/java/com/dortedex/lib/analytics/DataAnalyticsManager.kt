package com.dortedex.lib.analytics

import android.content.Context
import android.os.Bundle
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog

/**
 * Records analytics events while collection is on: the app has initialized it as enabled and the user
 * has opted in. Events are written to the log; nothing is sent anywhere.
 */
class DataAnalyticsManager private constructor() {

    private var available = false
    private var userConsent = false

    /** enabled is false where no events may be recorded at all (e.g. tests); consent is read back from the last enable(). */
    fun initialize(context: Context, enabled: Boolean) {
        available = enabled
        userConsent = prefs(context).getBoolean(KEY_CONSENT, false)
    }

    /** The user's consent; persisted so that the next start keeps it. */
    fun enable(context: Context?, enabled: Boolean) {
        userConsent = enabled
        context?.let { prefs(it).edit().putBoolean(KEY_CONSENT, enabled).apply() }
    }

    fun logEvent(event: String, eventType: EventType) = logEvent(event, Bundle(), eventType)

    fun logEvent(event: String, bundle: Bundle, eventType: EventType? = null) {
        if (!available || !userConsent) return
        AxisLog.d("Analytics event $event ${eventType ?: ""} ${bundle.keySet().associateWith { bundle.get(it) }}")
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "data_analytics"
        private const val KEY_CONSENT = "data_collection_allowed"
        private val instance = DataAnalyticsManager()

        @JvmStatic
        fun getInstance(): DataAnalyticsManager = instance
    }
}
