/*
 * Pairing result: status text, numeric code, and a nullable user ID.
 */
package com.dortedex.bwc.connection.metadata.security

data class PairingData(
    val status: String,
    val code: Int,
    val userID: String?
)
