/*
 * Maps each pairing result code to the string resources shown for it and to whether stored
 * credentials should be dropped. Entries that omit a message keep the -1 default, and entries that
 * omit a title get the pairing error title.
 */
package com.dortedex.bwc.connection.login

import androidx.annotation.Keep
import androidx.annotation.StringRes

import com.dortedex.bwc.R

/**
 * Codes used for the response of the pairing CGI request.
 */
@Keep
internal enum class BwaCGIResponse(
    var code: Int,
    @StringRes val messageResId: Int = -1,
    @StringRes val titleResId: Int = R.string.pairing_error_title,
    val deleteCredentials: Boolean = false
) {

    BWA_PAIR_RESULT_NONE(0),
    BWA_PAIR_RESULT_OK(1),
    BWA_PAIR_RESULT_NOT_FOUND(2, R.string.pairing_error_message),
    /**
     * Only codes 3, 4, 7 and 9 set deleteCredentials. Every other entry leaves it false.
     */
    BWA_PAIR_RESULT_TOKEN_EXPIRED(3, R.string.pairing_token_expired, deleteCredentials = true),
    BWA_PAIR_RESULT_INVALID_TOKEN(4, R.string.pairing_error_message, deleteCredentials = true),
    BWA_PAIR_RESULT_SESSION_EXPIRED(5, R.string.pairing_window_expired),
    BWA_PAIR_RESULT_INVALID_PIN(6, R.string.pairing_error_message),
    BWA_PAIR_RESULT_BAD_CERT(7, R.string.pairing_error_message, deleteCredentials = true),
    BWA_PAIR_RESULT_INTERNAL_ERR(8, R.string.pairing_error_message),
    BWA_PAIR_RESULT_PIN_COUNT_EXCEEDED(9, R.string.pairing_too_many_pin_attempts, deleteCredentials = true),
    /**
     * Code -1 lies outside the 0 to 9 range of the other entries, and this is the only entry with
     * its own title.
     */
    BWA_CONNECTION_FAILED(-1, R.string.wifi_connection_lost_message, R.string.wifi_connection_lost_title)

}
