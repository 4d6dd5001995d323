/*
 * Enumerates the kinds of credential the app stores, each carrying the string key under which
 * CredentialsPreferences saves and reads its value.
 */
package com.dortedex.bwc.security

/**
 * Types of credentials that is supported.
 */
enum class Credential(val value:String) {
    SSID("ssid"),
    KEY_PW("password"),
    ACTIVATION_CODE("activation_code"),
    FINGERPRINT("fingerprint"),
    PAIRING_TOKEN("pairing_token"),
    PAIRING_TOKEN_EXPIRY("pairing_token_expiry"),
    USER_ID("user_id"),
    NICE_NAME("nice_name"),
    USERS_JSON("bws_users_json"),
    SELECTED_USER_ID("bws_selected_user_id")
}
