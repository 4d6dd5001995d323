/*
 * Fixed error-message strings for analytics, each entry carrying its logged text in value,
 * covering connection, streaming-token and pairing failures.
 */
package com.dortedex.bwc.analytics

enum class ErrorMessage(val value: String) {
    CONNECT_ATTEMPT_CANCELED("connect_attempt_canceled"),
    STREAMING_TOKEN_REQUEST_FAILED("streaming_token_request_failed"),
    PAIRING_TOKEN_REQUEST_TIMEOUT("pairing_token_request_time_out"),
    PAIRING_TOKEN_ERROR("pairing_token_error"),
    PAIRING_TOKEN_EXPIRED("pairing_token_expired"),
    PAIRING_FAILED("pairing_failed")
}
