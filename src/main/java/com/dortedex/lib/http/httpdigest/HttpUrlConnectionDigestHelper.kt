/*
 * Implements Digest authentication in two steps: a 401 response is checked for a Digest challenge
 * and parsed into an AuthenticationSession, then each new connection is signed from that session
 * before it is sent. The session is the only shared state; when the server offered qop auth, its
 * nonce counter rises with each signed request, so one session can sign many requests in turn,
 * even from several threads. The request method and URL must be final before signing, since both
 * enter the hash.
 */
package com.dortedex.lib.http.httpdigest

import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger

/**
 * HTTP Digest access authentication (RFC 2617 / RFC 7616) with MD5, for HttpURLConnection: read a
 * 401 challenge from one connection, then sign a fresh, not yet sent connection with it.
 */
object HttpUrlConnectionDigestHelper {
    private const val CHALLENGE_HEADER = "WWW-Authenticate"
    private const val DIGEST = "Digest"
    private const val QOP_AUTH = "auth"
    /**
     * Matches name=value pairs: group 2 is a quoted value that may hold backslash escapes, and
     * group 3 is a bare token that ends at whitespace or a comma.
     */
    private val PARAMETER = Regex("""(\w+)\s*=\s*(?:"((?:[^"\\]|\\.)*)"|([^\s,]*))""")

    /**
     * The server's Digest challenge. [nonceCount] counts the requests signed with it.
     */
    class AuthenticationSession internal constructor(
        val realm: String,
        val nonce: String,
        val opaque: String?,
        val algorithm: String?,
        val qop: String?
    ) {
        internal val nonceCount = AtomicInteger(0)
    }

    /**
     * True when the response is a 401 that carries a Digest challenge.
     */
    @JvmStatic
    fun <T : HttpURLConnection> isResponseContainingChallenge(connection: T): Boolean =
        connection.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && digestChallenge(connection) != null

    /**
     * Parses the Digest challenge of a 401 response (realm, nonce, opaque, algorithm, qop).
     */
    @JvmStatic
    fun <T : HttpURLConnection> createAuthenticationSessionFromChallenge(connection: T): AuthenticationSession {
        val challenge = digestChallenge(connection) ?: throw IllegalArgumentException("No Digest challenge in response")
        val parameters = PARAMETER.findAll(challenge.substring(DIGEST.length)).associate {
            // Names are lowercased, so Realm and realm are one key, and a repeated name keeps its
            // last value; backslash escapes in quoted values are undone.
            it.groupValues[1].lowercase() to (it.groups[2]?.value?.replace(Regex("""\\(.)"""), "$1") ?: it.groupValues[3])
        }
        // A list such as auth,auth-int yields auth; a challenge offering only auth-int gets no
        // qop, and the response is then hashed without nc and cnonce.
        val qops = parameters["qop"]?.split(',')?.map { it.trim() }
        return AuthenticationSession(
            realm = parameters["realm"].orEmpty(),
            nonce = parameters["nonce"] ?: throw IllegalArgumentException("Digest challenge without nonce"),
            opaque = parameters["opaque"],
            algorithm = parameters["algorithm"],
            qop = if (qops?.contains(QOP_AUTH) == true) QOP_AUTH else null
        )
    }

    /**
     * Sets the Authorization header on a connection that has not been sent yet, for its request
     * method and URL.
     */
    @JvmStatic
    fun <T : HttpURLConnection> addAuthorizationHeaderToRequest(connection: T,
                                                                username: String,
                                                                password: String,
                                                                session: AuthenticationSession) {
        val uri = connection.url.file.ifEmpty { "/" }
        val ha1 = md5("$username:${session.realm}:$password")
        val ha2 = md5("${connection.requestMethod}:$uri")
        val header = StringBuilder("$DIGEST username=\"${quote(username)}\", realm=\"${quote(session.realm)}\", " +
                                   "nonce=\"${quote(session.nonce)}\", uri=\"${quote(uri)}\"")
        if (session.qop != null) {
            // Eight hex digits, so the first request sends 00000001 and the tenth 0000000a.
            val nc = String.format("%08x", session.nonceCount.incrementAndGet())
            val cnonce = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
            header.append(", qop=${session.qop}, nc=$nc, cnonce=\"$cnonce\", ")
                .append("response=\"${md5("$ha1:${session.nonce}:$nc:$cnonce:${session.qop}:$ha2")}\"")
        } else {
            header.append(", response=\"${md5("$ha1:${session.nonce}:$ha2")}\"")
        }
        session.opaque?.let { header.append(", opaque=\"${quote(it)}\"") }
        session.algorithm?.let { header.append(", algorithm=$it") }
        connection.setRequestProperty("Authorization", header.toString())
    }

    /**
     * Header names are compared ignoring case, and the status line's null key is skipped. Among
     * several challenges, say Basic then Digest, the first Digest one wins.
     */
    private fun digestChallenge(connection: HttpURLConnection): String? =
        connection.headerFields.entries
            .filter { it.key?.equals(CHALLENGE_HEADER, ignoreCase = true) == true }
            .flatMap { it.value }
            .firstOrNull { it.trimStart().startsWith(DIGEST, ignoreCase = true) }
            ?.trimStart()

    /**
     * Backslashes are escaped first; otherwise the ones added before quotes would be doubled.
     */
    private fun quote(value: String) = value.replace("\\", "\\\\").replace("\"", "\\\"")

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
