/*
 * Selects which certificate's expiry getTimeUntilCertificateExpires reports.
 */
package com.dortedex.bwc.certificates

enum class CertificateRole {
    SERVER,
    CLIENT
}
