/*
 * Describes one certificate by fingerprint and type, with validity bounds kept as unparsed
 * strings.
 */
package com.dortedex.bwc.connection.metadata.certificates

data class CertificateData(
    val fingerprint: String,
    val certType: String,
    val notValidBefore: String,
    val notValidAfter: String
)
