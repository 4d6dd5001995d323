/*
 * Sets up each HTTPS connection to a device with a new TLS context built from the given key
 * managers and a custom trust manager. The trust manager checks only the first certificate of the
 * server chain against stored fingerprints through CertificateValidator. The finished context's
 * socket factory is then placed on the connection. If building the context fails with one of the
 * caught exceptions, the error is logged and the connection keeps its earlier TLS settings.
 */
package com.dortedex.bwc.connection

import bolts.CancellationToken
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.certificates.utils.CertificateListener
import com.dortedex.bwc.certificates.utils.CertificateValidator
import com.dortedex.bwc.certificates.utils.SystemCertificate
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration
import java.net.HttpURLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager

/**
 * keyManagers supply this client's own key material for the handshake and go unchanged into every
 * context built here.
 */
class VapixDeviceConnectionRequestConfiguration(private val keyManagers: Array<KeyManager>) : VapixConnectionConfiguration {

    /**
     * Runs once per connection and builds a new SSLContext each time, so no TLS state is shared
     * between connections.
     */
    override fun customConfiguration(connection: HttpURLConnection, vapixDevice: VapixDevice, cancellation: CancellationToken) {
        try {
            val sslContext = SSLContext.getInstance("TLS").apply {
                // The null third argument to init makes the platform pick its default
                // SecureRandom.
                init(keyManagers, arrayOf(object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                        AxisLog.d("checkClientTrusted")
                    }

                    // Only chain[0], the server's own certificate, is checked. A null chain is
                    // rejected with a CertificateException.
                    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                        chain?.get(0)?.let { cert ->
                            CertificateValidator.validateFingerprints(cert, object : CertificateListener<BWAActivity>() {
                                override fun onCertificateReceived(systemCertificate: SystemCertificate) {
                                    AxisLog.d("Server certificate valid")
                                }

                                override fun onFingerprintChanged(systemCertificate: SystemCertificate) {
                                    // Throwing here rejects the handshake only if
                                    // validateFingerprints calls this listener before it returns.
                                    throw CertificateException("Server certificate's fingerprint doesn't match")
                                }

                            })
                        } ?: run {
                            throw CertificateException("Certificate chain is empty")
                        }
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate> {
                        AxisLog.d("getAcceptedIssuers")
                        // Returns an empty array, so no issuer is listed as accepted.
                        return arrayOf()
                    }
                }), null)
            }
            with(connection as HttpsURLConnection) {
                // The socket factory must be set on the connection before it connects for the
                // custom trust manager to apply.
                sslSocketFactory = sslContext.socketFactory
                hostnameVerifier = object : HostnameVerifier {
                    override fun verify(hostname: String?, session: SSLSession?): Boolean {
                        return true
                    }
                }
            }
        } catch (exception: NoSuchAlgorithmException) {
            // The exception is logged and not rethrown, so the request goes on with whatever TLS
            // settings the connection already had.
            AxisLog.exceptionWithStackTrace(exception)
        } catch (exception: KeyManagementException) {
            AxisLog.exceptionWithStackTrace(exception)
        } catch (exception: IllegalStateException) {
            // getSocketFactory throws IllegalStateException when the context was not initialised.
            AxisLog.exceptionWithStackTrace(exception)
        }
    }
}
