/*
 * Wraps one device connection's socket with buffered streams, an id for log lines and an expiry
 * time. ConnectionPool calls isExpired to drop stale idle channels. close also closes the relay
 * control socket, which setupDataChannel passes as null for a P2P channel.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TLS connection to a device, either direct (P2P) or through a TURN relay. A relayed channel
 * keeps the relay's control connection, which holds its allocation, and ends with the allocation's
 * lifetime.
 */
public class DataChannel {

  public enum Status { OK, DIRTY, BROKEN }

  public enum ConnectionType { P2P, RELAYED }

  private final int id;
  private final ConnectionType connectionType;
  private final Socket socket;
  private final Socket relayControl;
  /**
   * Long.MAX_VALUE for a P2P channel, so isExpired never turns true; for a relayed channel it is
   * the end of the allocation's lifetime.
   */
  private final long expiresAtMillis;
  private final InputStream inputStream;
  private final OutputStream outputStream;

  DataChannel(int id, ConnectionType connectionType, Socket socket, Socket relayControl, long expiresAtMillis) throws IOException {
    this.id = id;
    this.connectionType = connectionType;
    this.socket = socket;
    this.relayControl = relayControl;
    this.expiresAtMillis = expiresAtMillis;
    // The streams are wrapped once here so every caller shares the same buffers; a second wrapper
    // would miss bytes already read ahead into the first.
    inputStream = new BufferedInputStream(socket.getInputStream());
    outputStream = new BufferedOutputStream(socket.getOutputStream());
  }

  public int getId() {
    return id;
  }

  public String getFormattedId() {
    return " [" + connectionType + " channel " + id + "]";
  }

  public ConnectionType getConnectionType() {
    return connectionType;
  }

  public InputStream getDataInputStream() {
    return inputStream;
  }

  /**
   * Buffered: flush before waiting for an answer.
   */
  public OutputStream getDataOutputStream() {
    return outputStream;
  }

  boolean isExpired() {
    return System.currentTimeMillis() >= expiresAtMillis;
  }

  /**
   * CleanThread uses this: a nonzero value makes reads throw SocketTimeoutException after that
   * many quiet milliseconds, and zero waits forever.
   */
  void setReadTimeout(int millis) throws SocketException {
    socket.setSoTimeout(millis);
  }

  public void close() {
    closeQuietly(socket);
    closeQuietly(relayControl);
  }

  /**
   * A null socket is ignored, so a channel without a relay control socket closes the same way;
   * close errors are only logged.
   */
  static void closeQuietly(Socket socket) {
    if (socket == null) {
      return;
    }
    try {
      socket.close();
    } catch (IOException e) {
      AxisLog.exception(e);
    }
  }
}
