package com.dortedex.lib.vapix3.internal.cgi

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper
import com.dortedex.lib.vapix3.NoContactVapixException
import com.dortedex.lib.vapix3.NotFoundVapixException
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CancellationException

/**
 * Sends requests to a device's CGIs. The URL is `http://<address>:<port>/<path>[?<parameters>]`,
 * passed through the global URL configuration; each connection gets the global connection
 * configuration. A Digest challenge is answered once with the device's credentials.
 */
class CgiClient {

    /**
     * POSTs [body] to [path] in the background. The task completes with the response body, faults
     * with [NoContactVapixException] when the device cannot be reached, [NotFoundVapixException]
     * on 404 and an [IOException] on any other non-2xx status, and is cancelled through [token].
     */
    fun postAsync(device: VapixDevice,
                  path: String,
                  parameters: Map<String, String>?,
                  body: ByteArray,
                  contentType: String,
                  token: CancellationToken): Task<String> =
        Task.call({ post(device, path, parameters, body, contentType, token) }, Task.BACKGROUND_EXECUTOR, token)

    private fun post(device: VapixDevice,
                     path: String,
                     parameters: Map<String, String>?,
                     body: ByteArray,
                     contentType: String,
                     token: CancellationToken): String {
        val query = parameters?.entries?.joinToString("&", "?") {
            URLEncoder.encode(it.key, CHARSET) + "=" + URLEncoder.encode(it.value, CHARSET)
        }.orEmpty()
        val url = VapixGlobalConfig.configureUrl(URL("http://${device.address}:${device.port}/$path$query"), device)

        var connection = open(url, device, contentType, token)
        var status = send(connection, body, token)
        if (HttpUrlConnectionDigestHelper.isResponseContainingChallenge(connection)) {
            val session = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(connection)
            connection.disconnect()
            connection = open(url, device, contentType, token)
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connection, device.username, device.password, session)
            status = send(connection, body, token)
        }

        try {
            when {
                status == HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundVapixException("Not found: $path")
                status !in 200..299 -> throw IOException("Request to $path failed with HTTP status $status")
                else -> return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            }
        } catch (e: IOException) {
            token.throwIfCancellationRequested()
            throw e
        } finally {
            connection.disconnect()
        }
    }

    private fun open(url: URL, device: VapixDevice, contentType: String, token: CancellationToken): HttpURLConnection {
        token.throwIfCancellationRequested()
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            setRequestProperty("Content-Type", contentType)
            VapixGlobalConfig.configureConnection(this, device, token)
        }
    }

    /**
     * Writes the body and returns the response status. Cancelling [token] closes the connection.
     */
    private fun send(connection: HttpURLConnection, body: ByteArray, token: CancellationToken): Int {
        val registration = token.register { connection.disconnect() }
        try {
            connection.outputStream.use { it.write(body) }
            return connection.responseCode
        } catch (e: IOException) {
            if (token.isCancellationRequested) throw CancellationException("Request cancelled")
            throw NoContactVapixException("No contact with ${connection.url.host}: ${e.message}", e)
        } finally {
            registration.close()
        }
    }

    companion object {
        private const val CHARSET = "UTF-8"
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val READ_TIMEOUT_MS = 30_000
    }
}
