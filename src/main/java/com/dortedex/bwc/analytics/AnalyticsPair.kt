package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsPair {

    /**
     * Start the measurement for how much time the user spends searching for a QR code.
     */
    fun startQRCodeScanTimer() {
        DurationLogger.startAbsoluteMeasurement(DurationKey.QR_CODE_SCAN)
    }

    /**
     * Log the result of a QR scan
     *
     * @param success True if a QR code was found, false otherwise.
     */
    fun logQRScanResult(success: Boolean) {
        val bundle = Bundle().apply {
            // A failed scan is reported as cancelled, not as an error.
            putString("status", if (success) "success" else BwaParamValue.CANCELLED)
        }

        //Add duration if available
        DurationLogger.stopMeasurement(DurationKey.QR_CODE_SCAN)?.let { durationBundle ->
            bundle.putAll(durationBundle)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", BwaEvent.QR_SCAN), bundle, EventType.INFO)
    }

    /**
     * Start the timer to log how much time the user spends on making a pairing attempt.
     */
    fun startPairingTimer() {
        DurationLogger.startAbsoluteMeasurement(DurationKey.PAIRING)
    }

    /**
     * Log that a successful pairing was established.
     */
    fun logPairingSucceeded() {
        // The pairing timer is stopped here, and its bundle is added when stopMeasurement returns
        // one.
        logPairingResult("success")
    }

    /**
     * Log that a pairing attempt failed.
     *
     * @param message - The error message of the failed attempt.
     * @param code - The error code, -1 if none.
     */
    fun logPairingFailed(message: ErrorMessage, code: Int = -1) {
        val bundle = Bundle().apply {
            putString(BwaParam.ERROR_MESSAGE, message.value)
            // The default -1 is still sent, so error_code is present on every failure.
            putInt(BwaParam.ERROR_CODE, code)
        }

        logPairingResult("error", bundle)
    }

    /**
     * Log that a pairing was removed.
     */
    fun logPairingRemoved() {
        // Sent without a bundle, so it has no duration or details.
        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.USERS_VIEW, BwaEvent.PAIRING_REMOVED), EventType.INFO)
    }

    /**
     * Log that the users view was exited.
     */
    fun logUsersViewExit() {
        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.USERS_VIEW, BwaEvent.EXIT), EventType.INFO)
    }

    /**
     * Keys are merged in the order status, extra bundle, duration. Later keys of the same name
     * overwrite earlier ones.
     */
    private fun logPairingResult(status: String, bundle: Bundle? = null) {
        val pairBundle = Bundle()
        pairBundle.putString("status", status)

        //Add bundle content if available.
        bundle?.let { bundleIt ->
            pairBundle.putAll(bundleIt)
        }

        //Add durations before sending.
        DurationLogger.stopMeasurement(DurationKey.PAIRING)?.let { durationBundle ->
            pairBundle.putAll(durationBundle)
        }

        // Shares the auth category with the login and QR scan events.
        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", BwaEvent.PAIR), pairBundle, EventType.INFO)
    }
}
