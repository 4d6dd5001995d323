/*
 * Opens an HTTP connection without knowing beforehand whether the server wants authentication. A
 * first request is sent: on 200 that connection is returned, and on 401 with a digest challenge a
 * fresh connection is returned carrying an Authorization header built from the challenge. Any
 * other status, or an IOException, is logged and gives null.
 */
package com.dortedex.bwc.util

import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Helper to make connection with unknown auth configuration.
 */
class HttpConnectionHelper {

    fun getConnection(path: String, username: String, password: String): HttpURLConnection? {
        var connection: HttpURLConnection? = null

        try {
            val urlConnection = URL(path).openConnection() as HttpURLConnection
            // Reading responseCode is what sends the first request.
            val responseCode = urlConnection.responseCode

            when (responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    AxisLog.d("No auth needed")
                    connection = urlConnection
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    AxisLog.d("Unauthorized")
                    if (HttpUrlConnectionDigestHelper.isResponseContainingChallenge<HttpURLConnection>(urlConnection)) {
                        AxisLog.d("Got a challenge, will use digest authorization")
                        // A second connection to the same URL is opened because the first already
                        // holds its response. The challenge is still read from the first, and the
                        // new one is returned unsent.
                        val digestConnection = urlConnection.getURL().openConnection() as HttpURLConnection
                        val authSession = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge<HttpURLConnection>(urlConnection)
                        HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest<HttpURLConnection>(digestConnection, username, password, authSession)
                        connection = digestConnection
                    } else {
                        AxisLog.e("Unexpected authorization problem")
                    }
                }
                else -> AxisLog.e("Connection failed, status: " + responseCode)
            }
        } catch (e: IOException) {
            AxisLog.e("Connection failed with an exception, ${e.message}")
        }

        return connection
    }
}
