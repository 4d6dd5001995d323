/*
 * setupDataChannel carries out every step in order on the calling thread, and the private helpers
 * each do one step. connect and connectDirect add each socket they open to a list shared with a
 * cancel listener and the finally block, so a cancel or any failure closes all of them, while a
 * returned channel keeps its sockets. transact sends one STUN request on a socket and reads its
 * answer. LongTermCredential signs every request after the first Allocate. nextId is the only
 * mutable state kept between calls.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.SocketTlsEnabler;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.tls.AxisRemoteAccessTrustManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.AttributeFactory;
import org.ice4j.attribute.ErrorCodeAttribute;
import org.ice4j.attribute.MessageIntegrityAttribute;
import org.ice4j.message.Message;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.message.Response;
import org.ice4j.stack.TransactionID;

/**
 * Sets up a data channel to a device with its TURN credentials (TURN over TCP, RFC 6062):
 * 1. Control connection to the signal server: Allocate, answered with 401, REALM and NONCE, then
 *    again with the long-term credential; CreatePermission and Connect for the device signal
 *    channel; the Connect answer carries the CONNECTION-ID.
 * 2. Second connection: ConnectionBind with that id; from then on it is a pipe to the device.
 * 3. ACAP over the pipe: the device sends a nonce line; the client answers with two lines, its
 *    certificate (Base64 of the PEM) and its signature over nonce and PEM; the device answers with
 *    8 bytes giving its direct address (see ResponseHelper.parseMappedAddress).
 * 4. A direct connection to that address is tried; if it works the relay is let go (P2P), else
 *    the pipe is the channel (RELAYED).
 * 5. TLS over it with the application key, pinned to the device's fingerprint from the blob (keyed
 *    by serial number).
 */
public final class DataChannelFactory {

  /**
   * Requested transport for both Allocate requests; 6 is the IP protocol number of TCP.
   */
  private static final byte TRANSPORT_TCP = 6;
  /**
   * Every STUN message starts with a 20-byte header whose bytes 2 and 3 hold the length of the
   * attributes that follow.
   */
  private static final int STUN_HEADER_LENGTH = 20;
  /**
   * The MESSAGE-INTEGRITY attribute takes 4 bytes of type and length plus a 20-byte HMAC-SHA1.
   */
  private static final int MESSAGE_INTEGRITY_LENGTH = 24;
  private static final int CONNECT_TIMEOUT_MILLIS = 10000;
  /**
   * Shorter than the relay connect timeout, so an unreachable device delays setup by at most 3 s
   * before the relay is used instead.
   */
  private static final int P2P_CONNECT_TIMEOUT_MILLIS = 3000;
  /**
   * Applies to the raw sockets during setup; the TLS socket's timeout is set back to 0 once the
   * handshake is done.
   */
  private static final int READ_TIMEOUT_MILLIS = 15000;
  /**
   * Caps the ACAP nonce line, so a device that never sends a newline cannot make the buffer grow
   * without bound.
   */
  private static final int MAX_NONCE_LENGTH = 1024;
  /**
   * Shared by all setups; each new channel takes the next number for its log id.
   */
  private static final AtomicInteger nextId = new AtomicInteger(1);

  private DataChannelFactory() {
  }

  /**
   * Returns a channel whose TLS handshake has completed. If the cancellation is set, an
   * IOException becomes CancelException; otherwise it is wrapped in a StunException. Every socket
   * opened so far is closed on any failure.
   */
  public static DataChannel setupDataChannel(TurnCredentials credentials, TaskCancellation cancellation, String serialNumber)
      throws StunException, CancelException {
    if (credentials == null) {
      throw new StunException("No turn credentials");
    }
    // Every socket opened during setup, the TLS wrapper included. It is copy-on-write, so the
    // cancel listener can walk it on the cancelling thread while this thread keeps adding to it.
    final List<Socket> sockets = new CopyOnWriteArrayList<>();
    // Cancelling closes the connections, which ends any blocking connect or read.
    TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {
      @Override
      public void onCancel() {
        for (Socket socket : sockets) {
          DataChannel.closeQuietly(socket);
        }
      }
    };
    // If the cancel has already happened, addListener runs the listener at once on the still empty
    // list, and the first connect then throws CancelException.
    cancellation.addListener(cancelListener);
    // Set only once the channel is built; until then the finally block closes every listed socket.
    boolean done = false;
    try {
      InetSocketAddress relay = new InetSocketAddress(credentials.getSignalServerAddress(), credentials.getSignalServerPort());
      Socket control = connect(relay, sockets, cancellation);
      // The first Allocate goes unsigned. With no credential, transact accepts an error answer, so
      // the relay's refusal carrying REALM and NONCE can come back here.
      Response challenge = transact(control, MessageFactory.createAllocateRequest(TRANSPORT_TCP, false), null);
      if (!challenge.containsAttribute(Attribute.REALM) || !challenge.containsAttribute(Attribute.NONCE)) {
        throw new StunException("The relay sent no credential challenge: " + errorText(challenge));
      }
      LongTermCredential credential = new LongTermCredential(credentials.getUsername(), credentials.getPassword(),
          ResponseHelper.parseRealmAttribute(challenge), ResponseHelper.parseNonceAttribute(challenge));
      Response allocation = transact(control, MessageFactory.createAllocateRequest(TRANSPORT_TCP, false), credential);
      // The lifetime is in seconds: 600, for example, gives an expiry 600000 ms from now.
      long expiresAtMillis = System.currentTimeMillis() + ResponseHelper.parseLifetime(allocation) * 1000L;

      TransportAddress device = new TransportAddress(credentials.getDeviceSignalChannelAddress(),
          credentials.getDeviceSignalChannelport(), Transport.TCP);
      // CreatePermission and Connect are built with this id and then have it set again; transact
      // adds a fresh id only to requests that have none.
      byte[] transactionId = TransactionID.createNewTransactionID().getBytes();
      transact(control, withTransactionId(MessageFactory.createCreatePermissionRequest(device, transactionId), transactionId), credential);
      transactionId = TransactionID.createNewTransactionID().getBytes();
      Response connection = transact(control, withTransactionId(MessageFactory.createConnectRequest(device, transactionId), transactionId), credential);
      // Opened only after Connect has succeeded, because the ConnectionBind needs the
      // CONNECTION-ID from that answer.
      Socket pipe = connect(relay, sockets, cancellation);
      transact(pipe, MessageFactory.createConnectionBindRequest(ResponseHelper.parseConnectionId(connection)), credential);

      Socket channelSocket = pipe;
      Socket relayControl = control;
      DataChannel.ConnectionType type = DataChannel.ConnectionType.RELAYED;
      // The ACAP exchange over the pipe always runs first, since the direct address to try comes
      // from its answer.
      Socket direct = connectDirect(exchangeAcap(pipe), serialNumber, sockets);
      if (direct != null) {
        // Both relay sockets stay in the list, so they are closed again on cancel or failure; a
        // second Socket.close does nothing.
        DataChannel.closeQuietly(pipe);
        DataChannel.closeQuietly(control);
        channelSocket = direct;
        relayControl = null;
        type = DataChannel.ConnectionType.P2P;
        // A direct channel has no relay allocation to run out, so it never expires.
        expiresAtMillis = Long.MAX_VALUE;
      }

      String fingerprint = RemoteAccessManager.getCertificateManager().getDeviceFingerprint(serialNumber);
      SSLSocket tlsSocket = (SSLSocket) new SocketTlsEnabler(new AxisRemoteAccessTrustManager(fingerprint))
          .enableTlsOnSocket(channelSocket, cancellation);
      // Listed so that a cancel or a failure also closes the TLS layer, not only the socket
      // beneath it.
      sockets.add(tlsSocket);
      tlsSocket.startHandshake();
      // The setup read timeout is lifted for the channel's users; CleanThread sets its own timeout
      // while cleaning.
      tlsSocket.setSoTimeout(0);
      // A cancel that arrives during the handshake need not cause an exception, so it is checked
      // here; if it is set, the finally block closes the sockets.
      checkCancelled(cancellation);
      DataChannel dataChannel = new DataChannel(nextId.getAndIncrement(), type, tlsSocket, relayControl, expiresAtMillis);
      done = true;
      AxisLog.d("Data channel set up." + dataChannel.getFormattedId());
      return dataChannel;
    } catch (IOException e) {
      // A cancel closes the sockets, which shows up as an IOException; if the cancellation is set,
      // this reports a cancel instead of a relay failure.
      checkCancelled(cancellation);
      throw new StunException(e);
    } finally {
      // The listener is removed in every case, so a cancel after success cannot close the sockets
      // of a channel already handed to the caller.
      cancellation.removeListener(cancelListener);
      if (!done) {
        for (Socket socket : sockets) {
          DataChannel.closeQuietly(socket);
        }
      }
    }
  }

  private static void checkCancelled(TaskCancellation cancellation) throws CancelException {
    if (cancellation.isCancelled()) {
      throw new CancelException();
    }
  }

  private static Socket connect(InetSocketAddress address, List<Socket> sockets, TaskCancellation cancellation)
      throws IOException, CancelException {
    Socket socket = new Socket();
    // The socket is listed before the cancel check and the blocking connect, so a cancel during
    // the connect closes it and ends the wait.
    sockets.add(socket);
    checkCancelled(cancellation);
    socket.connect(address, CONNECT_TIMEOUT_MILLIS);
    socket.setSoTimeout(READ_TIMEOUT_MILLIS);
    return socket;
  }

  /**
   * Step 4. The outcome counts for PeerToPeerUnstableHelper; null when the device is not reachable.
   */
  private static Socket connectDirect(TransportAddress address, String serialNumber, List<Socket> sockets) {
    // Every IOException here, a timeout included, counts as a failed P2P attempt, and the caller
    // then keeps the relayed pipe.
    Socket socket = new Socket();
    sockets.add(socket);
    try {
      socket.connect(address, P2P_CONNECT_TIMEOUT_MILLIS);
      socket.setSoTimeout(READ_TIMEOUT_MILLIS);
      PeerToPeerUnstableHelper.onConnectAttempt(serialNumber, true);
      return socket;
    } catch (IOException e) {
      AxisLog.d("No direct connection to " + address + ": " + e.getMessage());
      PeerToPeerUnstableHelper.onConnectAttempt(serialNumber, false);
      DataChannel.closeQuietly(socket);
      return null;
    }
  }

  /**
   * Step 3; returns the device's direct address.
   */
  private static TransportAddress exchangeAcap(Socket pipe) throws IOException, StunException {
    SHA512WithRSAHelper signer = RemoteAccessManager.getSHA512WithRSAHelper();
    String pemBase64 = RemoteAccessManager.getCertificateManager().getPemDataBase64();
    // Without the signer and the PEM no answer can be built, so setup stops before anything is
    // read from the device.
    if (signer == null || pemBase64 == null) {
      throw new StunException("No application certificate loaded");
    }
    DataInputStream in = new DataInputStream(pipe.getInputStream());
    StringBuilder nonce = new StringBuilder();
    // The DataInputStream has no buffer, so reading one byte at a time consumes nothing past the
    // newline, and the 8-byte answer stays in the stream for later.
    for (int c = in.read(); c != '\n'; c = in.read()) {
      // End of stream, or 1024 characters with no newline, ends the exchange. Each byte becomes
      // one char, so only single-byte text passes through unchanged.
      if (c == -1 || nonce.length() >= MAX_NONCE_LENGTH) {
        throw new StunException("No ACAP nonce from the device");
      }
      nonce.append((char) c);
    }
    OutputStream out = pipe.getOutputStream();
    // Both lines go out in one write and are flushed before the wait for the device's answer
    // starts.
    out.write((pemBase64 + "\n" + signer.getClientSignature(nonce.toString()) + "\n").getBytes(StandardCharsets.US_ASCII));
    out.flush();
    byte[] answer = new byte[8];
    // readFully blocks until all 8 bytes have arrived, subject to the 15 s read timeout, and
    // throws EOFException if the pipe closes first.
    in.readFully(answer);
    return ResponseHelper.parseMappedAddress(answer);
  }

  /**
   * Returns the same request, so the call can be written inline as transact's argument.
   */
  private static Request withTransactionId(Request request, byte[] transactionId) throws StunException {
    request.setTransactionID(transactionId);
    return request;
  }

  /**
   * Sends the request (signed when a credential is given) and reads its answer. A request sent
   * with a credential must succeed, with a MESSAGE-INTEGRITY in the answer.
   */
  private static Response transact(Socket socket, Request request, LongTermCredential credential)
      throws IOException, StunException {
    // Requests built without an id, such as Allocate and ConnectionBind, get a fresh one here; the
    // answer must then carry the same id.
    if (request.getTransactionID() == null) {
      request.setTransactionID(TransactionID.createNewTransactionID().getBytes());
    }
    OutputStream out = socket.getOutputStream();
    // sign puts USERNAME, REALM and NONCE into the request object itself before encoding it.
    out.write(credential == null ? request.encode(null) : credential.sign(request));
    out.flush();

    DataInputStream in = new DataInputStream(socket.getInputStream());
    byte[] message = new byte[STUN_HEADER_LENGTH];
    in.readFully(message);
    // Big-endian length from header bytes 2 and 3: bytes 0x00 and 0x58 give 88 attribute bytes, so
    // 108 bytes are read in all.
    int length = ((message[2] & 0xff) << 8) | (message[3] & 0xff);
    message = Arrays.copyOf(message, STUN_HEADER_LENGTH + length);
    in.readFully(message, STUN_HEADER_LENGTH, length);
    Message answer = Message.decode(message, 0, message.length);
    // Only one request is in flight on a socket, so any other message or transaction id means the
    // stream is out of step.
    if (!(answer instanceof Response) || !Arrays.equals(answer.getTransactionID(), request.getTransactionID())) {
      throw new StunException("Unexpected message from the relay: " + answer.getName());
    }
    Response response = (Response) answer;
    // Unsigned requests may fail; the first Allocate's challenge has to come back through this
    // check.
    if (credential != null && !response.isSuccessResponse()) {
      throw new StunException(request.getName() + " refused: " + errorText(response));
    }
    if (credential != null && !ResponseHelper.containsMessageIntegrity(response)) {
      throw new StunException(request.getName() + " answer is not authenticated");
    }
    return response;
  }

  private static String errorText(Response response) {
    ErrorCodeAttribute error = (ErrorCodeAttribute) response.getAttribute(Attribute.ERROR_CODE);
    // Without an ERROR-CODE attribute the message name is used; otherwise the text is the numeric
    // code followed by its reason phrase.
    return error == null ? response.getName() : (int) error.getErrorCode() + " " + error.getReasonPhrase();
  }

  /**
   * RFC 5389 long-term credential: USERNAME, REALM and NONCE, and a MESSAGE-INTEGRITY keyed with
   * MD5(username:realm:password).
   */
  private static final class LongTermCredential {
    private final byte[] username;
    private final byte[] realm;
    private final byte[] nonce;
    private final byte[] key;

    /**
     * The key is the MD5 of username:realm:password as UTF-8 text. The realm and nonce bytes
     * themselves are sent back exactly as received.
     */
    LongTermCredential(String username, String password, byte[] realm, byte[] nonce) throws StunException {
      this.username = username.getBytes(StandardCharsets.UTF_8);
      this.realm = realm;
      this.nonce = nonce;
      try {
        key = MessageDigest.getInstance("MD5").digest(
            (username + ":" + new String(realm, StandardCharsets.UTF_8) + ":" + password).getBytes(StandardCharsets.UTF_8));
      } catch (NoSuchAlgorithmException e) {
        throw new StunException(e);
      }
    }

    byte[] sign(Request request) {
      request.putAttribute(AttributeFactory.createUsernameAttribute(username));
      request.putAttribute(AttributeFactory.createRealmAttribute(realm));
      request.putAttribute(AttributeFactory.createNonceAttribute(nonce));
      // Encoded without integrity, so the bytes hold everything that comes before
      // MESSAGE-INTEGRITY.
      byte[] unsigned = request.encode(null);
      // The HMAC covers a header whose length already counts the MESSAGE-INTEGRITY that follows.
      int length = unsigned.length - STUN_HEADER_LENGTH + MESSAGE_INTEGRITY_LENGTH;
      unsigned[2] = (byte) (length >> 8);
      unsigned[3] = (byte) length;
      // The HMAC covers all the adjusted bytes, header included.
      byte[] hmac = MessageIntegrityAttribute.calculateHmacSha1(unsigned, 0, unsigned.length, key);
      // Each putChar writes two big-endian bytes: here the attribute type, then the HMAC length of
      // 20.
      return ByteBuffer.allocate(unsigned.length + MESSAGE_INTEGRITY_LENGTH)
          .put(unsigned)
          .putChar(Attribute.MESSAGE_INTEGRITY)
          .putChar((char) hmac.length)
          .put(hmac)
          .array();
    }
  }
}
