/*
 * Envelope for a session-token response; unlike the pairing envelope, data and error are non-null.
 */
package com.dortedex.bwc.connection.metadata.sessionToken

import com.dortedex.bwc.connection.metadata.ErrorData

data class SessionTokenMetadata (
    val apiVersion: String,
    val context: String,
    val data: SessionData,
    val method: String,
    val error: ErrorData
)
