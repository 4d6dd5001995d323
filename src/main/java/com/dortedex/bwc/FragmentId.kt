/*
 * Names fifteen app screens as constants; their declaration order fixes each ordinal.
 */
package com.dortedex.bwc

enum class FragmentId {
    WELCOME,
    HELP,
    BARCODE,
    CONNECT,
    USERS_LIST,
    RECORDINGS_LIST,
    LIVE,
    ASSISTANT,
    PLAYBACK,
    DETAILS,
    PRIVACY,
    OFFLINE_HELP,
    UNAUTHORIZED,
    FEATURE_ACTIVATION,
    DEBUG
}
