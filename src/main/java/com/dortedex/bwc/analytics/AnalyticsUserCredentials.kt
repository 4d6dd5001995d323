/*
 * Sends certificate-related analytics events through the shared DataAnalyticsManager, always under
 * the certificate category and marked as INFO. Each call builds the event name from that category
 * plus a CertificateEvent log name. It then fills a Bundle with the given parameters and logs it
 * straight away. No state is kept between calls.
 */
package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsUserCredentials {

    /**
     * Optional values are put into the bundle only when non-null, so a call with neither timeLeft
     * nor errorCode logs an empty bundle.
     */
    fun logEvent(
        event: CertificateEvent,
        timeLeft: Long? = null,
        errorCode: Int? = null
    ) {
        val dataAnalyticsManager = DataAnalyticsManager.getInstance()
        val formattedEvent = EventBuilder.getEvent(BwaCategory.CERTIFICATE, event.logName)
        val bundle = Bundle()
        timeLeft?.let { bundle.putLong(BwaParam.CERTIFICATE_TIME_LEFT, it) }
        errorCode?.let { bundle.putInt(BwaParam.ERROR_CODE, it) }
        dataAnalyticsManager.logEvent(
            formattedEvent,
            bundle,
            eventType = EventType.INFO
        )
    }

    /**
     * The event is fixed to EXPIRED_GENERATIONS_REMOVED, and both counts are always written, even
     * when zero.
     */
    fun logExpiredGenerationsRemoved(
        generationsRemoved: Int,
        generationsRemaining: Int
    ) {
        val dataAnalyticsManager = DataAnalyticsManager.getInstance()
        val formattedEvent = EventBuilder.getEvent(
            BwaCategory.CERTIFICATE,
            CertificateEvent.EXPIRED_GENERATIONS_REMOVED.logName
        )
        val bundle = Bundle().apply {
            putInt(
                BwaParam.GENERATIONS_REMOVED,
                generationsRemoved
            )
            putInt(
                BwaParam.GENERATIONS_REMAINING,
                generationsRemaining
            )
        }

        dataAnalyticsManager.logEvent(
            formattedEvent,
            bundle,
            eventType = EventType.INFO
        )
    }
}
