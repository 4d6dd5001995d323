// Not a stand-in itself: the key and self-signed certificate (valid for 127.0.0.1) that each remote-access
// stand-in (web service, device) and the application certificate it issues use, in place of the ones the
// real service and devices are given. Its TLS is the JDK's own (SunJSSE), whatever the host installs.

package com.dortedex.stub.remoteaccess

import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import org.spongycastle.asn1.x500.X500Name
import org.spongycastle.asn1.x509.Extension
import org.spongycastle.asn1.x509.GeneralName
import org.spongycastle.asn1.x509.GeneralNames
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder

class StandInIdentity private constructor(val key: PrivateKey, val certificate: X509Certificate) {

    /** Hex SHA-256 of the certificate's DER encoding, as the blob lists a device's fingerprint. */
    val fingerprint: String
        get() = MessageDigest.getInstance("SHA-256").digest(certificate.encoded).joinToString("") { "%02X".format(it) }

    fun keyStore(password: String): KeyStore = KeyStore.getInstance("PKCS12").apply {
        load(null, null)
        setKeyEntry("identity", key, password.toCharArray(), arrayOf(certificate))
    }

    fun sslContext(trustManager: TrustManager?): SSLContext {
        val keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore("stand-in"), "stand-in".toCharArray()) }
        return SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagerFactory.keyManagers, trustManager?.let { arrayOf(it) }, null) }
    }

    companion object {
        fun create(name: String): StandInIdentity {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val subject = X500Name("CN=$name")
            val now = System.currentTimeMillis()
            val holder = JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), Date(now - 60_000), Date(now + 86_400_000),
                                                     subject, pair.public)
                .addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                .build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
            return StandInIdentity(pair.private, JcaX509CertificateConverter().getCertificate(holder))
        }
    }
}
