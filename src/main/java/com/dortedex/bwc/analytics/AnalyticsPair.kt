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
        DurationLogger.startAbsoluteMeasurement("duration_key_qr_code_scan")
    }

    /**
     * Log the result of a QR scan
     *
     * @param success True if a QR code was found, false otherwise.
     */
    fun logQRScanResult(success: Boolean) {
        val bundle = Bundle().apply {
            // A failed scan is reported as cancelled, not as an error.
            putString("status", if (success) "success" else "cancelled")
        }

        //Add duration if available
        DurationLogger.stopMeasurement("duration_key_qr_code_scan")?.let { durationBundle ->
            bundle.putAll(durationBundle)
        }

        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", "qr_scan"), bundle, EventType.INFO)
    }

    /**
     * Start the timer to log how much time the user spends on making a pairing attempt.
     */
    fun startPairingTimer() {
        DurationLogger.startAbsoluteMeasurement("duration_key_pair")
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
            putString("error_message", message.value)
            // The default -1 is still sent, so error_code is present on every failure.
            putInt("error_code", code)
        }

        logPairingResult("error", bundle)
    }

    /**
     * Log that a pairing was removed.
     */
    fun logPairingRemoved() {
        // Sent without a bundle, so it has no duration or details.
        DataAnalyticsManager.getInstance().logEvent(getEvent("usersview", "pairingremoved"), EventType.INFO)
    }

    /**
     * Log that the users view was exited.
     */
    fun logUsersViewExit() {
        DataAnalyticsManager.getInstance().logEvent(getEvent("usersview", "exit"), EventType.INFO)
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
        DurationLogger.stopMeasurement("duration_key_pair")?.let { durationBundle ->
            pairBundle.putAll(durationBundle)
        }

        // Shares the auth category with the login and QR scan events.
        DataAnalyticsManager.getInstance().logEvent(getEvent("auth", "pair"), pairBundle, EventType.INFO)
    }
}
