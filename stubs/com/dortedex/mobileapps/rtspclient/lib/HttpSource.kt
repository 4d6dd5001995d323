// Stand-in for the maker's native RTSP/HTTP client library (not available): how the stand-in player
// and frame retriever open a media URL.
package com.dortedex.mobileapps.rtspclient.lib

import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

object HttpSource {
    private const val TIMEOUT_MS = 10_000

    /**
     * GETs the URL with the given headers. A Digest challenge is answered with the URL's user info
     * ("user:pass@"). For https, [trustManager] checks the server (null: the system's), and the
     * host name is not checked against the certificate when a trust manager is given.
     */
    fun open(url: String, headers: Map<String, String>, trustManager: X509TrustManager?): HttpURLConnection {
        val target = URL(url)
        var connection = connect(target, headers, trustManager)
        val credentials = target.userInfo?.split(':', limit = 2)
        if (credentials != null && HttpUrlConnectionDigestHelper.isResponseContainingChallenge(connection)) {
            val session = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(connection)
            connection.disconnect()
            connection = connect(target, headers, trustManager)
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connection, credentials[0], credentials.getOrElse(1) { "" }, session)
        }
        val code = connection.responseCode
        if (code !in 200..299) {
            connection.disconnect()
            throw IllegalStateException("HTTP $code from ${target.host}${target.path}")
        }
        return connection
    }

    private fun connect(target: URL, headers: Map<String, String>, trustManager: X509TrustManager?): HttpURLConnection {
        val connection = target.openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        if (connection is HttpsURLConnection && trustManager != null) {
            connection.sslSocketFactory = SSLContext.getInstance("TLS")
                    .apply { init(null, arrayOf(trustManager), SecureRandom()) }.socketFactory
            connection.setHostnameVerifier { _, _ -> true }
        }
        return connection
    }
}
