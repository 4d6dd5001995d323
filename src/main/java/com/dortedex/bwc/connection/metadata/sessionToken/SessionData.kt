/*
 * Holds a session token with its access level and an optional user ID and location flag, and turns
 * both optional values into display strings.
 */
package com.dortedex.bwc.connection.metadata.sessionToken

data class SessionData (
    val sessionToken: String,
    val accessLevel: Int,
    val shownUserID: String?,
    val locationData: Boolean?
) {
    companion object {
        const val RECORDINGS_ACCESS = 2

        const val LOCATION_DATA_ENABLED = "enabled"
        const val LOCATION_DATA_DISABLED = "disabled"
    }

    fun userIdDisplayName(): String {
        return shownUserID ?: ""
    }

    /**
     * Null and false both map to the disabled string.
     */
    fun locationDataState(): String {
        return if (locationData == true) LOCATION_DATA_ENABLED else LOCATION_DATA_DISABLED
    }
}
