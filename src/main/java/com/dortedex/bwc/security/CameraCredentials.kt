package com.dortedex.bwc.security

import android.util.Base64

import com.dortedex.bwc.analytics.AnalyticsUserCredentials
import com.dortedex.bwc.analytics.CertificateEvent
import com.dortedex.bwc.certificates.CertificateGeneration
import com.dortedex.bwc.certificates.CertificateManager
import com.dortedex.bwc.certificates.CertificateRole
import com.dortedex.bwc.extensions.dateTimeFromHex
import com.dortedex.bwc.extensions.hexToBase64Encoded
import com.dortedex.bwc.util.CredentialsUtils
import com.dortedex.lib.log.AxisLog

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.joda.time.DateTime

/**
 * The CameraCredentials covers the credentials used for pairing and communication,
 * together with the certificate generations created from them.
 * */
class CameraCredentials {

    var version = -1L
    var passPhrase = ""
    var ssid = ""
    var userID = ""
    var pairingToken = ""
    var niceName = ""
    var tokenExpiry = ""

    var userCertFingerPrint = ""
    var secondaryUserCertFingerPrint: String? = null
    var notValidBefore: String? = null
    var secondaryUserCertNotValidBefore: String? = null

    var activationCode: String? = null

    // Gson stores the selection apart from the list, so after loading it is read back as the list's
    // generation with the same fingerprint, where its changes are kept and saved.
    private var selectedGeneration: CertificateGeneration? = null
        get() = certificateGenerations.firstOrNull { it.serverCertificateFingerprint == field?.serverCertificateFingerprint } ?: field

    private val certificateGenerations = mutableListOf<CertificateGeneration>()

    companion object {
        const val CREDENTIALS_DELIMITER = "!"
        const val SSID = 's'
        const val PAIRING_TOKEN = 't'
        const val USER_ID = 'i'
        const val PASS_PHRASE = 'p'
        const val FINGERPRINT = 'f'
        const val SECONDARY_FINGERPRINT = 'x'
        const val NOT_VALID_BEFORE = 'b'  //X509 notBefore field
        const val SECONDARY_CERT_NOT_VALID_BEFORE = 'r' //X509 notBefore field
        const val NICE_NAME = 'n'
        const val TOKEN_EXPIRY = 'e'

        // One lock is shared by every CameraCredentials instance. It is not reentrant, so nothing
        // inside the locked block may call removeCertificateGenerations again.
        private val removeGenerationsMutex = Mutex()
    }

    /**
     * Parse the credentials string provided from a camera. Each field after the version starts with its identifier.
     * */
    fun parseRawCredentials(credentials: String) {
        // split always returns at least one element, so fields[0] exists. An empty input leaves
        // version at -1.
        val fields = credentials.split(CREDENTIALS_DELIMITER)

        // The first field is the version in hex
        version = fields[0].toLongOrNull(16) ?: -1L

        // An empty field, as in "a!!s...", has no identifier and reaches the else branch. If an
        // identifier repeats, the later value wins.
        for (line in fields.subList(1, fields.size)) {
            when (line.getOrNull(0)) {
                FINGERPRINT -> userCertFingerPrint = getCredential(line)
                SECONDARY_FINGERPRINT -> secondaryUserCertFingerPrint = getCredential(line)
                NOT_VALID_BEFORE -> notValidBefore = getCredential(line)
                SECONDARY_CERT_NOT_VALID_BEFORE -> secondaryUserCertNotValidBefore = getCredential(line)
                USER_ID -> userID = getCredential(line)
                SSID -> ssid = getCredential(line)
                // The pass phrase and nice name arrive Base64 encoded. A decode failure stores "",
                // which makes isValid() false for the pass phrase.
                PASS_PHRASE -> passPhrase = getCredential(line, true)
                PAIRING_TOKEN -> pairingToken = getCredential(line)
                NICE_NAME -> niceName = getCredential(line, true)
                TOKEN_EXPIRY -> tokenExpiry = getCredential(line)
                else -> AxisLog.d("Credential not supported: $line")
            }
        }
    }

    /**
     * The nice name, the secondary fingerprint and the notValidBefore fields are optional, and the
     * activation code is not checked.
     */
    fun isValid(): Boolean = userCertFingerPrint.isNotBlank() &&
            userID.isNotBlank() &&
            ssid.isNotBlank() &&
            passPhrase.isNotBlank() &&
            pairingToken.isNotBlank() &&
            tokenExpiry.isNotBlank()

    /**
     * Fetch a credential by identifier.
     * */
    fun getCredential(credential: Credential): String? = when (credential) {
        Credential.FINGERPRINT -> userCertFingerPrint
        Credential.USER_ID -> userID
        Credential.SSID -> ssid
        Credential.KEY_PW -> passPhrase
        Credential.PAIRING_TOKEN -> pairingToken
        Credential.NICE_NAME -> niceName
        Credential.PAIRING_TOKEN_EXPIRY -> tokenExpiry
        Credential.ACTIVATION_CODE -> activationCode
        else -> null
    }


    /**
     * The first character is the identifier and is dropped. Callers only pass fields whose first
     * character matched, so the string is never empty.
     */
    private fun getCredential(rawString: String, base64: Boolean = false): String =
        rawString.substring(1).let {
            if (base64) {
                try {
                    Base64.decode(it, Base64.DEFAULT).let { decoded ->
                        String(decoded)
                    }
                } catch (e: IllegalArgumentException) {
                    AxisLog.e(" Failed to decode credential with identifier ${rawString[0]}. $e")
                    ""
                }
            } else {
                it
            }
        }

    /**
     * This method fetches the credentials from CredentialsPreferences and populates the ssid, passPhrase,
     * userCertFingerPrint, userID, pairingToken, tokenExpiry, niceName and activationCode
     * **/
    fun populateFromStorage() {
        CredentialsPreferences.getInstance().let {
            ssid = it.getCredential(Credential.SSID)
            passPhrase = it.getCredential(Credential.KEY_PW)
            userCertFingerPrint = it.getCredential(Credential.FINGERPRINT)
            userID = it.getCredential(Credential.USER_ID)
            pairingToken = it.getCredential(Credential.PAIRING_TOKEN)
            tokenExpiry = it.getCredential(Credential.PAIRING_TOKEN_EXPIRY)
            niceName = it.getCredential(Credential.NICE_NAME)
            activationCode = it.getCredential(Credential.ACTIVATION_CODE)
        }
    }

    /**
     * Store encrypted in CredentialsPreferences
     * The activation code is not stored here.
     * */
    fun storeEncrypted() {
        // populateFromStorage still reads the activation code, so it comes back from whatever was
        // stored separately.
        CredentialsPreferences.getInstance().let {
            it.setCredential(Credential.SSID, ssid)
            it.setCredential(Credential.KEY_PW, passPhrase)
            it.setCredential(Credential.FINGERPRINT, userCertFingerPrint)
            it.setCredential(Credential.USER_ID, userID)
            it.setCredential(Credential.PAIRING_TOKEN, pairingToken)
            it.setCredential(Credential.PAIRING_TOKEN_EXPIRY, tokenExpiry)
            it.setCredential(Credential.NICE_NAME, niceName)
        }
    }

    suspend fun createInitialGenerations() {
        certificateGenerations.add(
            CertificateGeneration(
                userId = userID,
                serverCertificateFingerprint = userCertFingerPrint
            ).apply {
                createClientCertificate(
                    notValidBefore = notValidBefore?.dateTimeFromHex()?.toDate(),
                    notValidAfter = CredentialsUtils.certificateNotValidAfter(notValidBefore?.dateTimeFromHex())
                )
                // Only the primary generation becomes selected. The secondary one is created but
                // never selected here.
                selectedGeneration = this
            }
        )

        secondaryUserCertFingerPrint?.let {
            certificateGenerations.add(
                CertificateGeneration(
                    userId = userID,
                    serverCertificateFingerprint = it
                ).apply {
                    createClientCertificate(
                        notValidBefore = secondaryUserCertNotValidBefore?.dateTimeFromHex()?.toDate(),
                        notValidAfter = CredentialsUtils.certificateNotValidAfter(
                            secondaryUserCertNotValidBefore?.dateTimeFromHex()
                        )
                    )
                }
            )
        }
    }

    /**
     * Creates a new certificate generation if a certificate generation with the
     * specific fingerprint does not exist.
     *
     * If fingerprint exists, it will update notValidAfter and return existing
     * CertificateGeneration.
     *
     * If fingerprint does not exist, it will create a new CertificateGeneration
     *
     * If selected, it will set the newly created CertificateGeneration as
     * selected one.
     */
    suspend fun createGeneration(
        selected: Boolean,
        fingerprint: String,
        notValidBefore: DateTime? = null,
        notValidAfter: DateTime? = null
    ): CertificateGeneration {
        // Check if a generation exists with the received fingerprint. If so return it
        certificateGenerations.firstOrNull {
            // The lookup compares the hex form, while a new generation is built from the Base64
            // form of the same fingerprint. Callers must therefore pass the hex string.
            it.hexFingerprint == fingerprint
        }?.let {
            AxisLog.d("Fingerprint ${it.hexFingerprint} already exists. Update notValidAfter date")
            // Update notValidAfter if the fingerprint already exist
            it.serverCertificateNotValidAfter = notValidAfter?.millis
            return it
        }

        AxisLog.d("Fingerprint is new. Create a new generation.")
        val generation = CertificateGeneration(
            userId = userID,
            serverCertificateFingerprint = fingerprint.hexToBase64Encoded(),
            serverCertificateNotValidAfter = notValidAfter?.millis
        ).apply {
            // This is a new fingerprint; create a new generation
            createClientCertificate(
                notValidBefore = notValidBefore?.toDate(),
                notValidAfter = notValidAfter?.toDate()
            )
            certificateGenerations.add(this)

            // The new generation is added before the sweep. With 4 generations before and 3 after,
            // the log reports 1 removed and 3 remaining.
            val countBeforeRemoval = certificateGenerations.size
            // Remove all generations that have expired client certificates
            removeCertificateGenerations(true)
            val removedCount = countBeforeRemoval - certificateGenerations.size
            if (removedCount > 0) {
                AnalyticsUserCredentials.logExpiredGenerationsRemoved(removedCount, certificateGenerations.size)
            }
        }

        if (selected) {
            selectedGeneration = generation
        }

        AnalyticsUserCredentials.logEvent(CertificateEvent.NEW_SERVER_CERT_RECEIVED)
        return generation
    }

    /**
     * No client certificate is created here; the generation points at a fixed client certificate
     * alias.
     */
    fun createGenerationForLegacyUser() {
        certificateGenerations.add(
            CertificateGeneration(
                userId = userID,
                serverCertificateFingerprint = userCertFingerPrint,
                clientCertificateAlias = CertificateManager.KEY_STORE_CLIENT_CERT_ALIAS
            )
        )
    }

    fun clientCertUploaded(serverCert: String) {
        // This matches on the stored server fingerprint, not the hex form, and only the first
        // match is marked.
        certificateGenerations.firstOrNull { it.serverCertificateFingerprint == serverCert }?.let {
            it.hasUploadedClientCertificate = true
        }
    }

    /**
     * Stores the activation code and marks the client certificate of the selected generation as uploaded
     * */
    fun pairingCompleted(code: String) {
        activationCode = code

        // If no generation is selected, only the activation code is recorded.
        selectedGeneration?.hasUploadedClientCertificate = true
    }

    /**
     * Loads the client certificate info from the keystore for every generation
     * */
    suspend fun loadClientCertificatesInfoFromKeystore() {
        certificateGenerations.forEach { it.loadClientCertificatesInfoFromKeystore() }
    }

    /**
     * This removes all available certificate generations or only expired
     * @returns true iff no generations remain afterwards
     * */
    suspend fun removeCertificateGenerations(expiredOnly: Boolean): Boolean = removeGenerationsMutex.withLock{
        // The iterator's own remove() is used so entries can be dropped while looping without a
        // ConcurrentModificationException. A generation whose removeCertificates() returns false
        // stays in the list, so even a full removal can return false.
        val iterator = certificateGenerations.iterator()
        while (iterator.hasNext()) {
            val generation = iterator.next()
            if (expiredOnly && !generation.hasExpiredCertificates()) {
                continue
            }

            generation.removeCertificates().also {
                AxisLog.d("Removed client and server certificates: $it")
                if (it) {
                    iterator.remove()
                }
            }
        }

        certificateGenerations.isEmpty()
    }

    fun setSelectedGeneration(fingerprint: String): Boolean {
        // When no generation matches, the current selection is left unchanged and false is
        // returned.
        return certificateGenerations.firstOrNull { it.hexFingerprint == fingerprint }?.run {
            AxisLog.d("Selected generation with fingerprint: $fingerprint")
            checkCertificatesRolled(this)
            selectedGeneration = this
            true
        } ?: run { false }
    }

    fun numberOfGenerations(): Int = certificateGenerations.size

    fun selectedGenerationClientCertificateAlias(): String? = selectedGeneration?.clientCertificateAlias

    /**
     * The generation with the latest client notValidBefore counts as newest. With no generations
     * this returns 0, so certificatesExpired() reports true.
     */
    fun getTimeUntilCertificatesExpire(role: CertificateRole): Long =
        certificateGenerations.maxWithOrNull(
            Comparator.comparingLong(CertificateGeneration::clientCertificateNotValidBeforeOrZero)
        )?.let {
            it.getTimeUntilCertificateExpires(role)
        } ?: 0

    fun certificatesExpired(role: CertificateRole): Boolean = getTimeUntilCertificatesExpire(role) <= 0

    fun getSelectedHexFingerprint(): String? = selectedGeneration?.hexFingerprint

    fun isPairingCompleted(): Boolean = !activationCode.isNullOrBlank()

    private fun checkCertificatesRolled(selectedGeneration: CertificateGeneration) {
        AxisLog.d("Generation count: ${certificateGenerations.size}")
        certificateGenerations.forEach {
            AxisLog.d("Generation fingerprint: ${it.hexFingerprint}, has been used: ${it.hasBeenUsed}")
        }
        // A roll is logged only when more than one generation exists, the selected one is the
        // newest, and it has not been used before.
        if (certificateGenerations.size > 1) {
            certificateGenerations.maxWithOrNull(
                Comparator.comparingLong(CertificateGeneration::clientCertificateNotValidBeforeOrZero)
            )?.let {
                AxisLog.d("Selected fingerprint: ${selectedGeneration.hexFingerprint} \n " +
                        "Newest fingerprint: ${it.hexFingerprint}")
                if (it.hexFingerprint == selectedGeneration.hexFingerprint && !it.hasBeenUsed) {
                    AxisLog.d("Certificates rolled")
                    AnalyticsUserCredentials.logEvent(CertificateEvent.CERTIFICATES_ROLLED)
                }
            }
        }

        // The generation is marked used after the check, so the rolled event fires at most once
        // per generation.
        selectedGeneration.hasBeenUsed = true
    }
}
