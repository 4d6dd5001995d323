/*
 * Envelope carrying API version, context, method, and nullable pairing data or error.
 */
package com.dortedex.bwc.connection.metadata.security

import com.dortedex.bwc.connection.metadata.ErrorData

data class PairingMetadata(
    val apiVersion: String,
    val context: String,
    val data: PairingData?,
    val method: String,
    val error: ErrorData?
)
