/*
 * Wraps a camera status payload with API version, context, method and error fields, none of them
 * nullable.
 */
package com.dortedex.bwc.connection.metadata.keepalive

import com.dortedex.bwc.connection.metadata.ErrorData

data class KeepAliveMetadata(
    val apiVersion: String,
    val context: String,
    val data: CameraStatusMetadata,
    val method: String,
    val error: ErrorData
)
