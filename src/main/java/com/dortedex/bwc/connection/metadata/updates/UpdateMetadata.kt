/*
 * Bundles API version, context, method, a Data payload and an ErrorData as one value.
 */
package com.dortedex.bwc.connection.metadata.updates

import com.dortedex.bwc.connection.metadata.ErrorData

data class UpdateMetadata(
    val apiVersion: String,
    val context: String,
    val data: Data,
    val method: String,
    val error: ErrorData
)
