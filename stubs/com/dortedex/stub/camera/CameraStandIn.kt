// Stand-in for the body-worn camera, a device: an HTTPS server on this machine with its own server
// certificate, wanting the app's client certificate, answering the JSON-CGI methods that the app sends
// (pairing.cgi, access.cgi, status.cgi, certmgmt.cgi; further handlers are added with `handle` and
// `method`), and keeping its state in memory. It gives the pairing QR content for a user.
package com.dortedex.stub.camera

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import org.spongycastle.asn1.x500.X500Name
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

class CameraStandIn(val ssid: String = "BWC-standin", val passphrase: String = "standin-pass") : AutoCloseable {

    /** A method's failure, answered as the envelope's `error`. */
    class CgiError(val code: Int, message: String) : Exception(message)

    /** A call of a JSON-CGI method: its params and the client certificate presented on the connection. */
    class Call(val params: JSONObject?, val clientCertificate: X509Certificate?)

    class User(val userId: String, val pairingToken: String, val activationPin: String, val tokenExpiry: Long) {
        var paired = false
        var pinAttempts = 0
        var accessLevel = 2
        val clientCertificates = mutableListOf<X509Certificate>()
    }

    val address = "127.0.0.1"
    val users = mutableMapOf<String, User>()
    val sessionTokens = mutableSetOf<String>()
    var apiVersion = "1.2"
    var locationData = true
    val status = JSONObject()
        .put("batteryLevel", 80).put("storageAvailable", 60)
        .put("holsterBatteryLevel", JSONObject.NULL).put("holsterConnectionStatus", JSONObject.NULL)
        .put("lastKnownLocation", JSONObject.NULL).put("hardwareModel", "BWC stand-in")

    private val random = SecureRandom()
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    val serverCertificate: X509Certificate = selfSigned("CN=$address")
    /** The server certificates listed to the app: the one served, then any the camera will roll to. */
    val serverCertificates = mutableListOf(serverCertificate)
    private val handlers = sortedMapOf<String, (HttpExchange) -> Unit>(compareByDescending { it })
    private val methods = mutableMapOf<String, (Call) -> Any?>()
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress(address, 0), 0)
    val port: Int get() = server.address.port

    init {
        val context = SSLContext.getInstance("TLS")
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("server", keyPair.private, KEY_PASSWORD, arrayOf(serverCertificate))
        }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, KEY_PASSWORD) }.keyManagers
        // Any client certificate is taken at the TLS level; the methods decide what it may do.
        val anyClient = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        context.init(keyManagers, arrayOf(anyClient), random)
        server.httpsConfigurator = object : HttpsConfigurator(context) {
            override fun configure(params: HttpsParameters) {
                params.setSSLParameters(context.defaultSSLParameters.apply { wantClientAuth = true })
            }
        }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handlers.entries.firstOrNull { exchange.requestURI.path.startsWith(it.key) }?.value?.invoke(exchange)
                    ?: respond(exchange, 404, "")
            } catch (e: Exception) {
                respond(exchange, 500, e.toString())
            } finally {
                exchange.close()
            }
        }
        handle("/axis-cgi/bwc/") { answerCgi(it) }
        method("pairing.cgi", "token") { call -> pairingAnswer(userByToken(call.params), 1) }
        method("pairing.cgi", "pair") { call -> pair(call) }
        method("access.cgi", "streaming") { call -> startSession(pairedUser(call)) }
        method("status.cgi", "getStatus") { call -> pairedUser(call).let { status } }
        method("certmgmt.cgi", "list") { call -> listCertificates(pairedUser(call)) }
        method("certmgmt.cgi", "upload") { call -> upload(pairedUser(call), call.params!!) }
        server.start()
    }

    /** Serves requests whose path starts with [pathPrefix] (the longest prefix wins). */
    fun handle(pathPrefix: String, handler: (HttpExchange) -> Unit) {
        handlers[pathPrefix] = handler
    }

    /** Answers the JSON-CGI [name] of `axis-cgi/bwc/[cgi]` with the handler's data, or its [CgiError]. */
    fun method(cgi: String, name: String, handler: (Call) -> Any?) {
        methods["$cgi/$name"] = handler
    }

    /** Makes a user that the camera will pair, and gives the content of its pairing QR code. */
    fun pairingQrContent(userId: String, expiresInSeconds: Long = 3600): String {
        val user = User(userId, newToken(), String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)),
            System.currentTimeMillis() / 1000 + expiresInSeconds)
        users[userId] = user
        val fingerprint = Base64.getEncoder().encodeToString(sha256(serverCertificate.encoded))
        return "1!s$ssid!p${base64(passphrase)}!t${user.pairingToken}!i$userId!f$fingerprint!e${user.tokenExpiry.toString(16)}"
    }

    fun activationPin(userId: String): String = users.getValue(userId).activationPin

    /** Makes a new server certificate that the camera will roll to; the app uploads a client certificate for it. */
    fun rollServerCertificate(): X509Certificate = selfSigned("CN=$address").also { serverCertificates += it }

    /** The session token's check on stream and export requests (header AXIS-BWS-SESSION). */
    fun hasSession(exchange: HttpExchange): Boolean = exchange.requestHeaders.getFirst(SESSION_HEADER) in sessionTokens

    fun respond(exchange: HttpExchange, code: Int, body: String, contentType: String = "application/json") =
        respond(exchange, code, body.toByteArray(), contentType)

    fun respond(exchange: HttpExchange, code: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        // No connection is kept open, so a closed camera is gone at once, as one that is switched off
        exchange.responseHeaders.set("Connection", "close")
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    private fun answerCgi(exchange: HttpExchange) {
        val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
        val cgi = exchange.requestURI.path.substringAfterLast('/')
        val methodName = request.optString("method")
        val handler = methods["$cgi/$methodName"] ?: return respond(exchange, 404, "")
        val answer = JSONObject().put("apiVersion", if (cgi == "status.cgi") apiVersion else "1.0")
            .put("context", request.optString("context")).put("method", methodName)
        try {
            answer.put("data", handler(Call(request.optJSONObject("params"), clientCertificate(exchange))) ?: JSONObject.NULL)
        } catch (e: CgiError) {
            answer.put("error", JSONObject().put("code", e.code).put("message", e.message))
        }
        respond(exchange, 200, answer.toString())
    }

    private fun userByToken(params: JSONObject?): User? =
        users.values.firstOrNull { it.pairingToken == params?.optString("pairingToken") }

    private fun pairingAnswer(user: User?, okCode: Int): JSONObject {
        val code = when {
            user == null -> 4
            System.currentTimeMillis() / 1000 > user.tokenExpiry -> 3
            user.pinAttempts >= MAX_PIN_ATTEMPTS -> 9
            else -> okCode
        }
        return JSONObject().put("status", if (code == 1) "OK" else "FAILED").put("code", code)
            .put("userID", user?.userId ?: JSONObject.NULL)
    }

    private fun pair(call: Call): JSONObject {
        val params = call.params ?: throw CgiError(2, "no params")
        val user = userByToken(params)
        val answer = pairingAnswer(user, 1)
        if (user == null || answer.getInt("code") != 1) return answer
        if (params.optString("activationPIN") != user.activationPin) {
            user.pinAttempts++
            return pairingAnswer(user, 6).put("code", if (user.pinAttempts >= MAX_PIN_ATTEMPTS) 9 else 6)
        }
        val certificate = parseCertificate(params.optString("BWAClientCert")) ?: return answer.put("code", 7)
        user.clientCertificates += certificate
        user.paired = true
        return answer
    }

    /** The paired user whose client certificate was presented on the connection. */
    private fun pairedUser(call: Call): User =
        users.values.firstOrNull { user -> user.paired && user.clientCertificates.any { it == call.clientCertificate } }
            ?: throw CgiError(401, "Unknown client certificate")

    private fun startSession(user: User): JSONObject {
        val token = newToken()
        sessionTokens += token
        return JSONObject().put("sessionToken", token).put("accessLevel", user.accessLevel)
            .put("shownUserID", user.userId).put("locationData", locationData)
    }

    private fun listCertificates(user: User): JSONArray {
        return JSONArray(serverCertificates.map { certificate ->
            JSONObject().put("fingerprint", hex(sha256(certificate.encoded))).put("certType", "server")
                .put("notValidBefore", iso(certificate.notBefore)).put("notValidAfter", iso(certificate.notAfter))
        })
    }

    private fun upload(user: User, params: JSONObject): JSONObject {
        val certificate = parseCertificate(params.optString("BWAClientCert"))
        val code = when {
            certificate == null || serverCertificates.none { params.optString("serverCertificateFingerprint") == hex(sha256(it.encoded)) } -> 2
            certificate in user.clientCertificates -> 3
            else -> 1.also { user.clientCertificates += certificate }
        }
        return JSONObject().put("status", if (code == 2) "INVALID" else "OK").put("code", code)
    }

    private fun clientCertificate(exchange: HttpExchange): X509Certificate? =
        runCatching { (exchange as HttpsExchange).sslSession.peerCertificates.first() as X509Certificate }.getOrNull()

    private fun parseCertificate(base64Pem: String): X509Certificate? = runCatching {
        val pem = String(Base64.getMimeDecoder().decode(base64Pem))
        CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(pem.toByteArray())) as X509Certificate
    }.getOrNull()

    private fun selfSigned(name: String): X509Certificate {
        val now = System.currentTimeMillis()
        val builder = JcaX509v3CertificateBuilder(X500Name(name), BigInteger(64, random), Date(now - DAY), Date(now + 365 * DAY),
            X500Name(name), keyPair.public)
        return JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)))
    }

    private fun newToken() = hex(ByteArray(16).also { random.nextBytes(it) })
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    private fun iso(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    companion object {
        const val SESSION_HEADER = "AXIS-BWS-SESSION"
        const val MAX_PIN_ATTEMPTS = 3
        private const val DAY = 24 * 3600 * 1000L
        private val KEY_PASSWORD = "stand-in".toCharArray()
    }
}
