// Stand-in for a device reached by remote access (a camera known to the access web service by its serial
// number). Its signal channel (TCP on 127.0.0.1, port chosen at start) is where the relay connects it to a
// client: it sends a nonce line, checks the client's answer (a line with the Base64 of the application
// certificate's PEM, a line with the Base64 SHA512withRSA signature over nonce and PEM), answers with its direct
// address in 8 bytes (0, 1, port, IPv4), then serves TLS with its own certificate on that connection, requiring
// the application certificate. When reachable directly it also serves TLS at that address; otherwise the
// address refuses connections, as behind a NAT. Over TLS it answers each line with "<serial>: <line>".

package com.dortedex.stub.remoteaccess

import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread

class DeviceStandIn(val serialNumber: String, private val applicationCertificate: X509Certificate, reachableDirectly: Boolean) {

    val identity = StandInIdentity.create(serialNumber)
    private val tls = identity.sslContext(object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            if (chain[0] != applicationCertificate) throw CertificateException("Not the application certificate")
        }
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = throw CertificateException()
        override fun getAcceptedIssuers() = arrayOf(applicationCertificate)
    })
    private val signal = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val direct = if (reachableDirectly) ServerSocket(0, 50, InetAddress.getLoopbackAddress()) else null
    private val directPort = direct?.localPort ?: ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val signalPort: Int get() = signal.localPort

    init {
        accept(signal) { if (checkClient(it)) serve(it) }
        direct?.let { server -> accept(server) { serve(it) } }
    }

    fun close() {
        signal.close()
        direct?.close()
    }

    private fun accept(server: ServerSocket, handle: (Socket) -> Unit) = thread(isDaemon = true) {
        while (true) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            thread(isDaemon = true) { socket.use { runCatching { handle(it) } } }
        }
    }

    private fun checkClient(socket: Socket): Boolean {
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        socket.getOutputStream().write("$nonce\n".toByteArray(Charsets.US_ASCII))
        val pem = Base64.getDecoder().decode(readLine(socket.getInputStream()) ?: return false)
        val signature = Base64.getDecoder().decode(readLine(socket.getInputStream()) ?: return false)
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem.inputStream())
        val signed = Signature.getInstance("SHA512withRSA").run {
            initVerify(certificate.publicKey)
            update(nonce.toByteArray(Charsets.US_ASCII))
            update(pem)
            verify(signature)
        }
        if (certificate != applicationCertificate || !signed) return false
        socket.getOutputStream().write(byteArrayOf(0, 1, (directPort shr 8).toByte(), directPort.toByte(), 127, 0, 0, 1))
        return true
    }

    private fun serve(socket: Socket) {
        val tlsSocket = tls.socketFactory.createSocket(socket, null, socket.port, true) as SSLSocket
        tlsSocket.useClientMode = false
        tlsSocket.needClientAuth = true
        tlsSocket.use {
            val input = it.inputStream
            while (true) {
                val line = readLine(input) ?: break
                it.outputStream.write("$serialNumber: $line\n".toByteArray())
                it.outputStream.flush()
            }
        }
    }

    /** A line without its '\n', read byte by byte so nothing after it is taken; null at the end of the stream. */
    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return null
            if (c == '\n'.code) return line.toString()
            line.append(c.toChar())
        }
    }
}
