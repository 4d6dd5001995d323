package com.dortedex.bwc.certificates.utils

import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

object CertificateValidator {
    /**
     * Obtain the SHA-256 fingerprint of an X509 certificate
     *
     * @param cert - The X509 Certificate object to calculate the fingerprint of
     * @return A String representation of the SHA-256 fingerprint of the X509 certificate parameter
     * @throws NoSuchAlgorithmException thrown if digesting with SHA-256 is not supported on this platform
     * @throws CertificateEncodingException thrown if the certificate cannot be encoded
     */
    @Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
    fun getFingerprint(cert: X509Certificate): String {
        // SHA-256 of the DER encoding gives a 32-byte digest, so the same certificate always
        // yields the same fingerprint.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(cert.encoded)
        return ByteUtils.byteArrayToHexString(digest.digest())
    }

    /**
     * Validate whether the fingerprint of a certificate matches any cached in the application
     *
     * @param certificate the certificate to validate fingerprints from
     * @param certificateListener callback listening for certification status changes
     * @return true if fingerprint matched, false if no match
     */
    fun validateFingerprints(certificate: X509Certificate, certificateListener: CertificateListener<*>): Boolean {
        var fingerprint: String? = null

        // Failures are only logged. The fingerprint stays null and the call still ends in
        // onFingerprintChanged.
        try {
            fingerprint = getFingerprint(certificate)
        } catch (e: CertificateException) {
            AxisLog.e("Error with server certificate!")
            AxisLog.exceptionWithStackTrace(e)
        } catch (e: NoSuchAlgorithmException) {
            AxisLog.e("Error with server certificate algorithm!")
            AxisLog.exceptionWithStackTrace(e)
        }

        // The PEM may be null here. saveCertPemToDisk then skips writing, but the listener is
        // still notified.
        val systemCertificate = SystemCertificate(fingerprint, CertificatePemConverter.convertToPem(certificate), certificate.issuerDN.toString())

        // Short-circuit evaluation means setSelectedGeneration is only called with a non-null
        // fingerprint.
        return if (fingerprint != null && MultiUserManager.setSelectedGeneration(fingerprint)) {
            // The PEM is written before the callback, so the file usually exists when
            // onCertificateReceived runs.
            SystemPemFileHandler.saveCertPemToDisk(systemCertificate)
            certificateListener.onCertificateReceived(systemCertificate)
            true
        } else {
            certificateListener.onFingerprintChanged(systemCertificate)
            false
        }
    }
}
