/*
 * Keys naming DurationLogger measurements; the video player starts and stops each timer with the
 * same key. PLAYBACK_STREAM and LIVE_STREAM time stream startup separately from the view-duration
 * keys PLAYBACK and LIVE.
 */
package com.dortedex.bwc.analytics

object DurationKey {

    const val PLAYBACK = "duration_key_playback"
    const val LIVE = "duration_key_live"
    const val OFFLINE_HELP = "duration_key_offline_help"
    const val CONNECTED = "duration_key_connected"
    const val PAIRING = "duration_key_pair"
    const val LOGIN = "duration_key_login"
    const val RECORDING_DETAILS = "recording_details"
    const val QR_CODE_SCAN = "duration_key_qr_code_scan"

    const val PLAYBACK_STREAM = "duration_key_playback_stream"
    const val LIVE_STREAM = "duration_key_live_stream"

    // subKey
    const val PORTRAIT_MODE = "portrait_mode"
}
