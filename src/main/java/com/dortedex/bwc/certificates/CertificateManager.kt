/*
 * Creates and stores the TLS credentials used for device connections in the Android key store.
 * getKeyStore loads that store once and caches it; every other method goes through it.
 * createClientCertInKeyStore makes a self-signed RSA certificate with its private key, and
 * addTrustedCertificate stores a server certificate parsed from bytes. The private setters record
 * each certificate's fingerprint, which getCertificatePemPath reads. initManager wraps the store's
 * key manager so that the client alias comes from MultiUserManager, then hands it to
 * VapixGlobalConfig.
 */
package com.dortedex.bwc.certificates

import android.content.Context
import android.util.Base64
import com.dortedex.bwc.connection.VapixDeviceConnectionRequestConfiguration
import com.dortedex.bwc.certificates.utils.CertificatePemConverter
import com.dortedex.bwc.certificates.utils.CertificateValidator
import com.dortedex.bwc.certificates.utils.SystemPemFileHandler
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.CredentialsUtils
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.Socket
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.Security
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.X509KeyManager
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Duration
import org.spongycastle.asn1.x500.X500NameBuilder
import org.spongycastle.asn1.x500.style.BCStyle
import org.spongycastle.asn1.x509.AuthorityKeyIdentifier
import org.spongycastle.asn1.x509.BasicConstraints
import org.spongycastle.asn1.x509.Extension
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo
import org.spongycastle.cert.X509v3CertificateBuilder
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter
import org.spongycastle.cert.jcajce.JcaX509ExtensionUtils
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder

/**
 * State lives in this process-wide singleton, so every caller shares the cached key store, the
 * fingerprints and the key managers.
 */
object CertificateManager {
    private const val KEY_SIZE = 2048
    const val KEY_STORE_CLIENT_CERT_ALIAS = "client_cert_alias"
    const val KEY_STORE_SERVER_CERT_ALIAS = "server_cert_alias"
    const val ORGANIZATION_UNIT = "BWS"
    const val ORGANIZATION = "Example Organization"
    const val COUNTRY = "SE"
    const val SIGNATURE_ALGORITHM_SHA256_RSA_ENCRYPTION = "SHA256WithRSAEncryption"
    const val ALGORITHM_RSA = "RSA"
    private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"
    /**
     * Stays null until initManager has run.
     */
    var bwaKeyManagers: Array<KeyManager>? = null
        private set
    /**
     * Filled on the first getKeyStore call and reused afterwards.
     */
    private var bwaKeyStore: KeyStore? = null
    /**
     * Both fingerprints change only through the certificate setters, so they stay null until a
     * certificate is created or added in this process.
     */
    private var clientFingerprint: String? = null
    private var serverFingerprint: String? = null
    private var clientCertificate: X509Certificate? = null
        /**
         * Assigning null clears the certificate but keeps the previous fingerprint.
         */
        private set(value) {
            if (value != null) {
                clientFingerprint = CertificateValidator.getFingerprint(value)
            }
            field = value
        }

    private var serverCertificate: X509Certificate? = null
        private set(value) {
            if (value != null) {
                serverFingerprint = CertificateValidator.getFingerprint(value)
            }
            field = value
        }

    /**
     * The connection configuration is only replaced when initKeyManagers returns an array;
     * exceptions from the key store propagate to the caller.
     */
    suspend fun initManager() {
        val keyManagers = initKeyManagers()
        keyManagers?.let {
            VapixGlobalConfig.setConnectionConfiguration(VapixDeviceConnectionRequestConfiguration(it))
        }
        bwaKeyManagers = keyManagers
    }

    /**
     * load(null) opens the Android key store, which takes no stream or password.
     */
    internal suspend fun getKeyStore(): KeyStore {
        return withContext(Dispatchers.IO) {
            val keyStore = bwaKeyStore
            if (keyStore == null) {
                val ks = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER)
                ks.load(null)
                bwaKeyStore = ks
                ks
            } else {
                keyStore
            }
        }
    }

    /**
     * Returns the new key pair, or null only when the RSA or signature algorithm is missing; other
     * key store or builder exceptions propagate.
     */
    suspend fun createClientCertInKeyStore(
        alias: String = KEY_STORE_CLIENT_CERT_ALIAS,
        notValidBefore: Date? = null,
        notValidAfter: Date? = null
    ): KeyPair? {
        // Runs on the Default dispatcher because key generation is CPU-bound; getKeyStore switches
        // to IO on its own.
        return withContext(Dispatchers.Default) {
            try {
                val kpg = KeyPairGenerator.getInstance(ALGORITHM_RSA)
                kpg.initialize(KEY_SIZE)
                val kp = kpg.genKeyPair()
                // The "SC" provider name used on the next line needs this registration; adding a
                // provider that is already installed leaves the list unchanged.
                Security.addProvider(BouncyCastleProvider())
                val sigGen = JcaContentSignerBuilder(SIGNATURE_ALGORITHM_SHA256_RSA_ENCRYPTION)
                    .setProvider("SC").build(kp.private)
                // The same name is used below as both issuer and subject, which makes the
                // certificate self-signed.
                val x500Name = X500NameBuilder(BCStyle.INSTANCE).apply {
                    addRDN(BCStyle.O, ORGANIZATION)
                    addRDN(BCStyle.OU, ORGANIZATION_UNIT)
                    addRDN(BCStyle.C, COUNTRY)
                }.build()
                // The default start is back-dated one day, so a peer whose clock runs up to a day
                // behind still sees the certificate as valid.
                val validFrom = notValidBefore ?: DateTime.now().minusDays(1).toDate()
                val validTo = notValidAfter ?: CredentialsUtils.certificateNotValidAfter()
                AxisLog.d(
                    "Creating certificate " +
                            "with notValidBefore $validFrom and " +
                            "notValidAfter $validTo"
                )

                // For a self-signed certificate the authority and subject key identifiers come
                // from the same public key, so they match.
                val subjectKeyInfo = SubjectPublicKeyInfo.getInstance(kp.public.encoded)
                val authorityKeyIdentifier: AuthorityKeyIdentifier =
                    JcaX509ExtensionUtils().createAuthorityKeyIdentifier(subjectKeyInfo)
                val subjectKeyIdentifier = JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.public)
                // nextLong(until) excludes the bound, so the serial lies in 0 until Long.MAX_VALUE
                // and is never negative.
                val serial = BigInteger.valueOf(Random.nextLong(Long.MAX_VALUE))
                val builder = X509v3CertificateBuilder(
                    x500Name,
                    serial,
                    validFrom,
                    validTo,
                    x500Name,
                    subjectKeyInfo
                )
                val certificateHolder = builder.run {
                    // Basic constraints are marked critical and set the CA flag.
                    addExtension(Extension.basicConstraints, true, BasicConstraints(true))
                    addExtension(Extension(Extension.subjectKeyIdentifier, false, subjectKeyIdentifier.encoded))
                    addExtension(Extension(Extension.authorityKeyIdentifier, false, authorityKeyIdentifier.encoded))
                    build(sigGen)
                }

                val certificate = JcaX509CertificateConverter().getCertificate(certificateHolder)
                val keyStore = getKeyStore()
                // Stored with a null password and a one-element chain; an existing entry under the
                // same alias is replaced.
                keyStore.setKeyEntry(alias, kp.private, null, arrayOf(certificate))
                // Set whatever alias was used, so the client fingerprint follows the most recently
                // created certificate.
                clientCertificate = certificate
                kp
            } catch (e: NoSuchAlgorithmException) {
                null
            }
        }
    }

    suspend fun hasCertificate(alias: String):Boolean {
        return withContext(Dispatchers.IO){
            val keyStore = getKeyStore()
            return@withContext keyStore.containsAlias(alias)
        }
    }

    /**
     * Parsing runs on the caller's dispatcher, and parse or cast failures propagate; only a key
     * store write failure returns null. Any earlier server certificate is overwritten.
     */
    suspend fun addTrustedCertificate(certificate: ByteArray): X509Certificate? {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val cert = certificateFactory.generateCertificate(
            ByteArrayInputStream(certificate)
        ) as X509Certificate

        try {
            val ks = getKeyStore()
            ks.setCertificateEntry(KEY_STORE_SERVER_CERT_ALIAS, cert)
        } catch (e: KeyStoreException) {
            return null
        }
        serverCertificate = cert
        return cert
    }

    /**
     * Returns null when the alias is absent or its entry is not an X.509 certificate.
     */
    suspend fun getCertificate(alias: String): X509Certificate? {
        return withContext(Dispatchers.IO) {
            val ks = getKeyStore()
            val cert = ks.getCertificate(alias)
            if (cert is X509Certificate) {
                return@withContext cert
            }
            return@withContext null
        }
    }

    /**
     * With encoded set, the PEM text is Base64-encoded again as one line (NO_WRAP), ready to send
     * in a single field.
     */
    suspend fun getPEMCertificate(alias: String, encoded: Boolean = false): String? {
        val certificate = getCertificate(alias) ?: return null

        var pemContent = CertificatePemConverter.convertToPem(certificate) ?: return null

        if (encoded) {
            pemContent = Base64.encodeToString(pemContent.toByteArray(), Base64.NO_WRAP)
        }
        return pemContent

    }

    /**
     * Any alias other than the server alias resolves to the client fingerprint. Because
     * fingerprints are kept in memory only, the result is null after a restart until a certificate
     * is created or added again.
     */
    fun getCertificatePemPath(alias: String) : String? {
        val fingerprint = when(alias) {
            KEY_STORE_SERVER_CERT_ALIAS -> serverFingerprint
            else -> clientFingerprint
        }
        if (fingerprint != null) {
            return SystemPemFileHandler.getPathToPem(fingerprint)
        }
        return null
    }

    /**
     * Reads the fixed client alias with a null password; returns null when the entry is missing or
     * is not a private key.
     */
    suspend fun getPrivateKey(context: Context): PrivateKey? {
        return withContext(Dispatchers.IO) {
            val ks = getKeyStore()
            return@withContext ks.getKey(KEY_STORE_CLIENT_CERT_ALIAS, null) as? PrivateKey
        }
    }

    /**
     * Return the number of days left before the certificate expires.
     * Return -1 if no certificate exist.
     */
    suspend fun daysLeft(alias: String = KEY_STORE_CLIENT_CERT_ALIAS): Int {
        return withContext(Dispatchers.IO) {
            val ks = getKeyStore()
            // A missing alias, or an entry that is not an X.509 certificate, falls through to -1.
            val cert = ks.getCertificate(alias) as? X509Certificate
        cert?.let {
                // standardDays rounds toward zero, so 36 hours left gives 1 and 36 hours past gives -1.
                val timeLeft = Duration(DateTime.now().millis, it.notAfter.time)
            timeLeft.toDuration().standardDays.toInt()
        } ?: -1
    }
    }
    /**
     * Without a certificate, the result is a zero-length range at the current time; its two now()
     * calls can differ by a few milliseconds.
     */
    suspend fun validity(alias: String = KEY_STORE_CLIENT_CERT_ALIAS): Validity {
        return withContext(Dispatchers.IO) {
            val ks = getKeyStore()
            val cert = ks.getCertificate(alias) as? X509Certificate
            cert?.let {
                Validity(DateTime(it.notBefore), DateTime(it.notAfter))
            } ?: Validity(DateTime.now(), DateTime.now())
        }
    }

    /**
     * Success is judged by the alias being absent afterwards; the cached certificates and
     * fingerprints are left unchanged.
     */
    suspend fun deleteCertificate(alias: String) : Boolean {
        return withContext(Dispatchers.Default) {
            try {
                val ks = getKeyStore()
                ks.deleteEntry(alias)
                !ks.containsAlias(alias)
            } catch (e: KeyStoreException) {
                AxisLog.d("Couldn't delete certificate.")
                false
            }
        }
    }

    /**
     * The X509 factory is built over the whole key store with a null password. Chain and
     * private-key lookups go to that store-backed manager, while client alias selection is
     * delegated to MultiUserManager.
     */
    internal suspend fun initKeyManagers(): Array<KeyManager>? {
        return withContext(Dispatchers.IO) {
            val keyStore = getKeyStore()
            val keyFactory = KeyManagerFactory.getInstance("X509")
            keyFactory.init(keyStore, null)
            // Takes the first manager the factory returns; the cast throws if it is not an
            // X509KeyManager.
            val keyManager = keyFactory.keyManagers[0] as X509KeyManager

            arrayOf(object: X509KeyManager {
                override fun chooseClientAlias(
                    keyType: Array<out String>?,
                    issuers: Array<out Principal>?,
                    socket: Socket?
                ): String {
                    // keyType, issuers and socket are ignored, so the selected alias is offered
                    // even when the server's accepted issuers do not include it.
                    return MultiUserManager.selectedClientCertificateAlias()
                }

                override fun chooseServerAlias(
                    keyType: String?,
                    issuers: Array<out Principal>?,
                    socket: Socket?
                ): String {
                    return keyManager.chooseServerAlias(keyType, issuers, socket)
                }

                override fun getCertificateChain(alias: String?): Array<X509Certificate> {
                    return keyManager.getCertificateChain(alias)
                }

                override fun getClientAliases(
                    keyType: String?,
                    issuers: Array<out Principal>?
                ): Array<String> {
                    // Advertises exactly one client alias, the currently selected one.
                    return arrayOf(MultiUserManager.selectedClientCertificateAlias())
                }

                override fun getPrivateKey(alias: String?): PrivateKey {
                    return keyManager.getPrivateKey(alias)
                }

                override fun getServerAliases(
                    keyType: String?,
                    issuers: Array<out Principal>?
                ): Array<String> {
                    return keyManager.getServerAliases(keyType, issuers)
                }
            })
        }
    }
}
