package com.dortedex.bwc.certificates.utils

class SystemCertificate
@JvmOverloads constructor(private val fingerprint: String?,
 private val pem: String? = null,
 val issuerDN: String? = null) {

    /**
     * @return true if this certificate is a default cert, i.e. its issuer contains
     * [DEFAULT_CERT_DOMAIN] or is null, false otherwise
     */
    fun checkIfDefaultCert(): Boolean {
        // A null issuer counts as default. The match is a plain substring test, so any issuer
        // containing the domain qualifies.
        return issuerDN == null || issuerDN.contains(DEFAULT_CERT_DOMAIN)
    }

    fun getFingerprint(): String? {
        return fingerprint
    }

    fun getPemData(): String? {
        return pem
    }

    companion object {
        const val DEFAULT_CERT_DOMAIN = "axis.remoting"
    }
}
