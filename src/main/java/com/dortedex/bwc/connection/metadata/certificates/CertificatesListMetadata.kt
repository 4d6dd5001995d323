/*
 * Wraps a certificate list with version, context and method, and an error that may be null.
 */
package com.dortedex.bwc.connection.metadata.certificates

import com.dortedex.bwc.connection.metadata.ErrorData

data class CertificatesListMetadata(
    val apiVersion: String,
    val context: String,
    val data: List <CertificateData> ?,
    val method: String,
    val error: ErrorData?
)
