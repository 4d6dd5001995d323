package com.dortedex.bwc.connection.login

/**
 * The different states of the pairing process.
 */
internal enum class PairingState {

    /**
     * Declared in the order of the pairing steps.
     */
    NOT_STARTED,

    // Validated texted received pairing token
    PAIRING_TOKEN_VALIDATED,

    // Entered activation code matches received activation code
    ACTIVATION_CODE_ENTERED,

    // Entered activation code does not match received activation code
    ACTIVATION_CODE_INVALID,

    // Entered activation code matches received activation code, and entry has ended
    ACTIVATION_CODE_VALID,

    /**
     * The last two states follow ACTIVATION_CODE_VALID.
     */
    PAIRED_REQUESTING_SESSION_TOKEN,
    SESSION_TOKEN_OK
}
