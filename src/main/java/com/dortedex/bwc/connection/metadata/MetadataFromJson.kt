/*
 * Wraps a recordings Data payload with version, context, method and error fields.
 */
package com.dortedex.bwc.connection.metadata

import com.dortedex.bwc.connection.metadata.recordings.Data

data class MetadataFromJson (
    val apiVersion: String,
    val context: String,
    val data: Data,
    val method: String,
    val error: ErrorData
)
