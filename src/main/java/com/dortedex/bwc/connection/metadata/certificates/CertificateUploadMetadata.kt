/*
 * Wraps one upload result with version, context and method, and an error that may be null.
 */
package com.dortedex.bwc.connection.metadata.certificates

import com.dortedex.bwc.connection.metadata.ErrorData

data class CertificateUploadMetadata(
    val apiVersion: String,
    val context: String,
    val data: CertificateUploadData,
    val method: String,
    val error: ErrorData?
)
