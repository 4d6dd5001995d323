/*
 * Event names that EventBuilder.getEvent combines with a category; USER_INPUT and EXIT are used by
 * the playback and live-view logging.
 */
package com.dortedex.bwc.analytics

object BwaEvent {

    const val LOGIN = "login"
    const val QR_SCAN = "qr_scan"
    const val DISCONNECTED = "disconnected"
    const val USER_INPUT = "userinput"
    const val GENERAL = "general"
    const val EXIT = "exit"
    const val PAIR = "pair"
    const val RECORDING = "recording"

    // errors

    const val PAIRING_REMOVED = "pairingremoved"
    const val REQUEST_ERROR = "requesterror"
}
