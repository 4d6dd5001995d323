/*
 * Tracks one client and server certificate pairing for a user and server fingerprint. The client
 * certificate lives in a keystore under an alias, and its validity bounds are cached here in epoch
 * milliseconds. Creating a client certificate reloads those bounds from the keystore, so the
 * cached fields match what was stored. Expiry checks subtract a configured grace period. Removal
 * deletes the keystore entry, then the server PEM file named by the hex fingerprint.
 */
package com.dortedex.bwc.certificates

import android.util.Base64
import com.dortedex.bwc.certificates.utils.SystemPemFileHandler
import com.dortedex.bwc.util.CredentialsUtils
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils
import java.util.Date
import org.joda.time.DateTime

/**
 * The default alias embeds both userId and the server fingerprint, so changing either yields a
 * different keystore alias.
 */
class CertificateGeneration(userId: String,
               val serverCertificateFingerprint: String,
               var serverCertificateNotValidAfter: Long? = null,
               val clientCertificateAlias: String = "CERTIFICATE_TAG_${userId}_$serverCertificateFingerprint",
               var clientCertificateNotValidBefore: Long? = null,
               var clientCertificateNotValidAfter: Long? = null
) {

    var hasUploadedClientCertificate: Boolean = false

    var hasBeenUsed: Boolean = false

    init {
        AxisLog.d("Created generation with server cert expiring $serverCertificateNotValidAfter")
    }

    /**
     * Overwrites both cached client bounds with the keystore's current validity, converted to
     * epoch milliseconds.
     */
    suspend fun loadClientCertificatesInfoFromKeystore() {
        val validity = CertificateManager.validity(clientCertificateAlias)
        clientCertificateNotValidBefore = validity.notValidBefore.millis
        clientCertificateNotValidAfter = validity.notValidAfter.millis
    }

    suspend fun createClientCertificate(notValidBefore: Date? = null, notValidAfter: Date? = null) {
        CertificateManager.createClientCertInKeyStore(clientCertificateAlias, notValidBefore, notValidAfter)
        loadClientCertificatesInfoFromKeystore()
    }

    /**
     * Because of &&, the server PEM file is deleted only when the client certificate deletion
     * returns true. The result is true only if both calls return true.
     */
    suspend fun removeCertificates(): Boolean {
        return CertificateManager.deleteCertificate(clientCertificateAlias).also {
            AxisLog.d("Deleted client certificate: $it")
        } && SystemPemFileHandler.deletePemFile(hexFingerprint).also { deleted ->
            AxisLog.d("Deleted server PEM certificate on file, if it existed: $deleted")
        }
    }

    /**
     * True once either certificate is within the grace period of its expiry. The client side reads
     * the keystore, not the cached field. A null server expiry becomes Long.MAX_VALUE, so that
     * side never counts as expired.
     */
    suspend fun hasExpiredCertificates(): Boolean {
        return (CertificateManager.validity(clientCertificateAlias).notValidAfter.minus(gracePeriodMillis()).isBeforeNow) || (DateTime(serverCertificateNotValidAfter ?: Long.MAX_VALUE).minus(gracePeriodMillis()).isBeforeNow)
    }

    /**
     * Clamped at zero. Example: expiry 10000, grace 3000, now 5000 gives 2000. A null expiry falls
     * back to CredentialsUtils.certificateNotValidAfter() with no grace subtracted.
     */
    fun getTimeUntilCertificateExpires(role: CertificateRole): Long {
        val expires = ((if (role == CertificateRole.CLIENT) clientCertificateNotValidAfter?.minus(gracePeriodMillis())
        else serverCertificateNotValidAfter?.minus(gracePeriodMillis())) ?: CredentialsUtils.certificateNotValidAfter().time)
        return Math.max(expires - DateTime.now().millis, 0L)
    }

    private fun gracePeriodMillis() = CredentialsUtils.timeUnitInMillis() * CredentialsUtils.getGracePeriodInUnits()

    fun clientCertificateNotValidBeforeOrZero(): Long = clientCertificateNotValidBefore ?: 0L

    /**
     * Base64-decodes the server fingerprint and renders it as hex. On invalid Base64 it logs and
     * returns an empty string.
     */
    val hexFingerprint: String get() = try {
        ByteUtils.byteArrayToHexString(Base64.decode(serverCertificateFingerprint, Base64.DEFAULT))
    } catch (e: IllegalArgumentException) {
        AxisLog.e("Failed to decode fingerprint: ${e.message}")
        ""
    }
}
