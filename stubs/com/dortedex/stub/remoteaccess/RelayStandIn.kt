// Stand-in for the remote-access relay: a TURN server over TCP (RFC 5766 and 6062) on 127.0.0.1, port chosen
// at start, answering only the requests the library sends. Allocate without credentials gets 401 with REALM and
// NONCE; requests signed with a user's long-term credential (MESSAGE-INTEGRITY keyed with
// MD5(user:realm:password)) get signed answers: Allocate, CreatePermission for a peer, Connect (opens a TCP
// connection to the permitted peer and answers its CONNECTION-ID) and, on a new connection, ConnectionBind,
// after which the relay carries bytes both ways between that connection and the peer. Closing the control
// connection ends its allocation and closes its peer connections. Users are added by the web service stand-in.

package com.dortedex.stub.remoteaccess

import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.ConnectionIdAttribute
import org.ice4j.attribute.MessageIntegrityAttribute
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.RealmAttribute
import org.ice4j.attribute.UsernameAttribute
import org.ice4j.attribute.XorPeerAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.message.Request
import org.ice4j.message.Response

/**
 * Keeps permissions and allocations with no timers and handles no Refresh, ChannelBind or Send,
 * which fall to the 400 branch, whereas a real TURN server expires permissions after five minutes
 * and an allocation after its lifetime.
 */
class RelayStandIn {

    private val realm = "relay.stand-in".toByteArray()
    /**
     * One nonce serves for the relay's whole life, so no request is ever refused with 438 for a
     * stale nonce, as a real server does once its nonces expire.
     */
    private val nonce = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }.toByteArray()
    private val passwords = ConcurrentHashMap<String, String>()
    private val connected = ConcurrentHashMap<Int, Socket>()
    private val nextConnectionId = AtomicInteger(1)
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (true) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { serve(socket) } }
            }
        }
    }

    fun addUser(username: String, password: String) {
        passwords[username] = password
    }

    fun close() = server.close()

    private fun serve(client: Socket) {
        val peers = CopyOnWriteArrayList<Socket>()
        var allocated = false
        val permitted = HashSet<InetAddress>()
        try {
            while (true) {
                val raw = read(client) ?: return
                val request = Message.decode(raw, 0, raw.size) as? Request ?: return
                val key = key(request, raw)
                if (key == null) {
                    send(client, request, error(request.messageType, 401).apply {
                        putAttribute(AttributeFactory.createRealmAttribute(realm))
                        putAttribute(AttributeFactory.createNonceAttribute(nonce))
                    }, null)
                    continue
                }
                val answer: Response = when (request.messageType) {
                    Message.ALLOCATE_REQUEST -> if (allocated) error(request.messageType, 437) else {
                        allocated = true
                        MessageFactory.createAllocationResponse(request, TransportAddress(client.inetAddress, client.port, Transport.TCP),
                                                                TransportAddress(server.inetAddress, port, Transport.TCP), 600)
                    }
                    Message.CREATEPERMISSION_REQUEST -> if (!allocated) error(request.messageType, 437) else {
                        permitted += peer(request).address
                        MessageFactory.createCreatePermissionResponse()
                    }
                    Message.CONNECT_REQUEST -> {
                        val peer = peer(request)
                        if (!allocated || peer.address !in permitted) error(request.messageType, 403)
                        else runCatching { Socket().apply { connect(InetSocketAddress(peer.address, peer.port), 5000) } }.fold({
                            val id = nextConnectionId.getAndIncrement()
                            peers += it
                            // The peer connection waits here with no time limit, whereas a real
                            // TURN server closes it when no ConnectionBind arrives within 30
                            // seconds.
                            connected[id] = it
                            MessageFactory.createConnectResponse(id)
                        }, { error(request.messageType, 447) })
                    }
                    Message.CONNECTION_BIND_REQUEST -> {
                        val peer = connected.remove((request.getAttribute(Attribute.CONNECTION_ID) as ConnectionIdAttribute).connectionIdValue)
                        if (peer == null) error(request.messageType, 400) else {
                            send(client, request, MessageFactory.createConnectionBindResponse(), key)
                            carry(client, peer)
                            return
                        }
                    }
                    else -> error(request.messageType, 400)
                }
                send(client, request, answer, key)
            }
        } finally {
            client.close()
            peers.forEach { it.close() }
        }
    }

    /** Carries bytes both ways until either side ends, then closes both. */
    private fun carry(client: Socket, peer: Socket) {
        val back = thread(isDaemon = true) { runCatching { peer.getInputStream().copyTo(client.getOutputStream()) }; client.close(); peer.close() }
        runCatching { client.getInputStream().copyTo(peer.getOutputStream()) }
        client.close()
        peer.close()
        back.join()
    }

    private fun peer(request: Message): TransportAddress =
        (request.getAttribute(Attribute.XOR_PEER_ADDRESS) as XorPeerAddressAttribute).getAddress(request.transactionID)

    /** The long-term key when the request carries a known user, this relay's realm and nonce, and a MESSAGE-INTEGRITY that matches. */
    private fun key(request: Message, raw: ByteArray): ByteArray? {
        val username = (request.getAttribute(Attribute.USERNAME) as? UsernameAttribute)?.let { String(it.username) } ?: return null
        val password = passwords[username] ?: return null
        if ((request.getAttribute(Attribute.REALM) as? RealmAttribute)?.realm?.contentEquals(realm) != true ||
            (request.getAttribute(Attribute.NONCE) as? NonceAttribute)?.nonce?.contentEquals(nonce) != true) return null
        val key = MessageDigest.getInstance("MD5").digest("$username:${String(realm)}:$password".toByteArray())
        val at = raw.size - MESSAGE_INTEGRITY_LENGTH
        // Only a MESSAGE-INTEGRITY that is the message's last attribute is found, so a request
        // that adds FINGERPRINT after it, as TURN clients may, is taken as unsigned and gets 401.
        if (at < HEADER_LENGTH || raw[at].toInt() != 0 || raw[at + 1].toInt() != Attribute.MESSAGE_INTEGRITY.code) return null
        val expected = MessageIntegrityAttribute.calculateHmacSha1(raw, 0, at, key)
        return if (expected.contentEquals(raw.copyOfRange(at + 4, raw.size))) key else null
    }

    private fun error(requestType: Char, code: Int): Response = when (requestType) {
        Message.ALLOCATE_REQUEST -> MessageFactory.createAllocationErrorResponse(code.toChar())
        Message.CREATEPERMISSION_REQUEST -> MessageFactory.createCreatePermissionErrorResponse(code.toChar())
        Message.CONNECT_REQUEST -> MessageFactory.createConnectErrorResponse(code.toChar())
        else -> MessageFactory.createConnectionBindErrorResponse(code.toChar())
    }

    private fun read(socket: Socket): ByteArray? {
        val input = DataInputStream(socket.getInputStream())
        val header = ByteArray(HEADER_LENGTH)
        if (runCatching { input.readFully(header) }.isFailure) return null
        val message = header.copyOf(HEADER_LENGTH + (((header[2].toInt() and 0xff) shl 8) or (header[3].toInt() and 0xff)))
        input.readFully(message, HEADER_LENGTH, message.size - HEADER_LENGTH)
        return message
    }

    /** Sends the answer with the request's transaction id, signed with the key when there is one. */
    private fun send(socket: Socket, request: Message, answer: Response, key: ByteArray?) {
        answer.transactionID = request.transactionID
        var bytes = answer.encode(null)
        if (key != null) {
            val length = bytes.size - HEADER_LENGTH + MESSAGE_INTEGRITY_LENGTH
            bytes[2] = (length shr 8).toByte()
            bytes[3] = length.toByte()
            val hmac = MessageIntegrityAttribute.calculateHmacSha1(bytes, 0, bytes.size, key)
            bytes = ByteBuffer.allocate(bytes.size + MESSAGE_INTEGRITY_LENGTH).put(bytes)
                .putChar(Attribute.MESSAGE_INTEGRITY).putChar(hmac.size.toChar()).put(hmac).array()
        }
        socket.getOutputStream().write(bytes)
        socket.getOutputStream().flush()
    }

    private companion object {
        const val HEADER_LENGTH = 20
        const val MESSAGE_INTEGRITY_LENGTH = 24
    }
}
