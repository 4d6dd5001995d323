// Stand-in for the platform's "AndroidKeyStore" JCA provider, which the host (Robolectric) lacks.
// Entries (private keys with their certificate chains, secret keys, trusted certificates) live in
// memory for the life of the process; passwords are ignored, as on the platform. Besides the
// key store it serves KeyGenerator "AES", which reads the alias from a KeyGenParameterSpec and
// stores the new key there. Installed by the host (test setup, start command), not by the app.

package com.dortedex.stub.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Registers only a key store and an AES key generator under the platform provider's name, unlike
 * the platform provider, which also serves key pair generators, HMAC key generators and its own
 * ciphers, so requests for those from this provider fail.
 */
class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "In-memory stand-in for AndroidKeyStore") {

    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    private class Entry(val key: Key?, val chain: Array<Certificate>?, val certificate: Certificate?) {
        val created = Date()
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            if (stream != null) throw IllegalArgumentException("$NAME loads no stream")
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("$NAME cannot be stored to a stream")

        /**
         * Gives back the very key object that was stored, whose bytes can be read; keys from the
         * platform key store keep their material inside and give null from getEncoded.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()

        override fun engineGetCertificate(alias: String): Certificate? =
            entries[alias]?.let { it.certificate ?: it.chain?.firstOrNull() }

        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            if (key is PrivateKey && chain.isNullOrEmpty()) throw KeyStoreException("A private key needs a certificate chain")
            entries[alias] = Entry(key, chain?.let { arrayOf(*it) }, null)
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("$NAME takes no encoded keys")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            if (entries[alias]?.key != null) throw KeyStoreException("$alias holds a key")
            entries[alias] = Entry(null, null, cert)
        }

        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

        override fun engineSize(): Int = entries.size

        override fun engineIsKeyEntry(alias: String): Boolean = entries[alias]?.key != null

        override fun engineIsCertificateEntry(alias: String): Boolean = entries[alias]?.certificate != null

        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { (_, e) -> (e.certificate ?: e.chain?.firstOrNull()) == cert }?.key
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("$NAME needs a KeyGenParameterSpec")
            this.random = random
        }

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("$NAME needs a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("$NAME needs a KeyGenParameterSpec")

        /**
         * Takes only the alias and key size from the spec; purposes, block modes and user
         * authentication, which the platform enforces on the key, are ignored.
         */
        override fun engineGenerateKey(): SecretKey {
            val spec = spec ?: throw IllegalStateException("Not initialized")
            val keySize = if (spec.keySize > 0) spec.keySize else DEFAULT_AES_KEY_SIZE
            val key = KeyGenerator.getInstance("AES").apply {
                random?.let { init(keySize, it) } ?: init(keySize)
            }.generateKey()
            entries[spec.keystoreAlias] = Entry(key, null, null)
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val DEFAULT_AES_KEY_SIZE = 128
        private val entries: MutableMap<String, Entry> = Collections.synchronizedMap(LinkedHashMap())

        /**
         * Adds the provider last, so it serves only requests that name it or its key store type. One
         * left by another class loader (an earlier test sandbox) is replaced.
         */
        @JvmStatic
        fun install() {
            val installed = Security.getProvider(NAME)
            if (installed is AndroidKeyStoreStandIn) return
            if (installed != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
