// Stand-in for the remote-access web service (the cloud service the library calls AccWs): HTTPS on 127.0.0.1,
// port chosen at start, its certificate made trusted in this process (javax.net.ssl.trustStore), as a phone
// trusts the real service. It issues the application certificate and knows the devices added to it.
// - GET /siteresources: {"AccWsHost": this host, "OAuthHost": this host};
// - GET /blob: {"Version": 1, "Certificates": the JSON text {"ApplicationCertificate": Base64 of a PKCS#12 with
//   password "axis", "DeviceCertificates": {serial: hex SHA-256 fingerprint}}};
// - POST /turncredentials {"SerialNumber", "ClientPublicKey": Base64 of the application certificate's PEM}: a new
//   user on the relay stand-in and the device's signal channel, as {"Username", "Password", "SignalServerAddress",
//   "SignalServerPort", "DeviceSignalChannelAddress", "DeviceSignalChannelport"}.
// A request without Authorization gets 401, an unknown serial 404, another public key 403. Paths served are
// listed in [requests].

package com.dortedex.stub.remoteaccess

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject

class AccessWebServiceStandIn(private val relay: RelayStandIn) {

    private val application = StandInIdentity.create("remote-access application")
    private val identity = StandInIdentity.create("127.0.0.1")
    private val devices = ConcurrentHashMap<String, DeviceStandIn>()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val host: String get() = "https://127.0.0.1:${server.address.port}"
    val requests: MutableList<String> = CopyOnWriteArrayList()

    init {
        trustInThisProcess()
        server.httpsConfigurator = HttpsConfigurator(identity.sslContext(null))
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/siteresources") { serve(it, "GET") { 200 to JSONObject().put("AccWsHost", host).put("OAuthHost", host) } }
        server.createContext("/blob") { serve(it, "GET") { 200 to JSONObject().put("Version", 1L).put("Certificates", certificates()) } }
        server.createContext("/turncredentials") { serve(it, "POST") { turnCredentials(JSONObject(String(it.requestBody.readBytes()))) } }
        server.start()
    }

    /** A device with this serial number that trusts the application certificate. */
    fun addDevice(serialNumber: String, reachableDirectly: Boolean): DeviceStandIn =
        DeviceStandIn(serialNumber, application.certificate, reachableDirectly).also { devices[serialNumber] = it }

    fun stop() {
        server.stop(0)
        relay.close()
        devices.values.forEach { it.close() }
    }

    private fun certificates(): String {
        val pkcs12 = java.io.ByteArrayOutputStream().also { application.keyStore("axis").store(it, "axis".toCharArray()) }.toByteArray()
        return JSONObject().put("ApplicationCertificate", Base64.getEncoder().encodeToString(pkcs12))
            .put("DeviceCertificates", JSONObject(devices.mapValues { it.value.identity.fingerprint })).toString()
    }

    private fun turnCredentials(body: JSONObject): Pair<Int, JSONObject> {
        val device = devices[body.optString("SerialNumber")] ?: return 404 to JSONObject().put("Error", "Unknown device")
        val publicKey = runCatching {
            CertificateFactory.getInstance("X.509").generateCertificate(Base64.getDecoder().decode(body.getString("ClientPublicKey")).inputStream())
        }.getOrNull()
        if (publicKey != application.certificate) return 403 to JSONObject().put("Error", "Not the application certificate")
        val random = SecureRandom()
        val username = "user-" + random.nextInt(Int.MAX_VALUE)
        val password = ByteArray(12).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        relay.addUser(username, password)
        return 200 to JSONObject().put("Username", username).put("Password", password)
            .put("SignalServerAddress", "127.0.0.1").put("SignalServerPort", relay.port)
            .put("DeviceSignalChannelAddress", "127.0.0.1").put("DeviceSignalChannelport", device.signalPort)
    }

    private fun serve(exchange: HttpExchange, method: String, answer: () -> Pair<Int, JSONObject>) {
        requests += exchange.requestURI.path
        val (status, body) = when {
            exchange.requestMethod != method -> 405 to JSONObject().put("Error", "Method not allowed")
            exchange.requestHeaders.getFirst("Authorization").isNullOrEmpty() -> 401 to JSONObject().put("Error", "Unauthorized")
            else -> runCatching(answer).getOrElse { 400 to JSONObject().put("Error", it.toString()) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun trustInThisProcess() {
        val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("accws", identity.certificate) }
        val file = File.createTempFile("accws-stand-in", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trusted.store(it, "stand-in".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in")
    }
}
