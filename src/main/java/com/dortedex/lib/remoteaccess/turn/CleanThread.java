package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Cleans a dirty channel: reads and drops what the device still sends for an abandoned request
 * until it has been quiet for a while, then closes the client with OK (back to the pool), or with
 * BROKEN when the channel fails or the device closes it.
 */
public class CleanThread extends Thread {

  private static final int QUIET_MILLIS = 2000;

  private final DataChannel dataChannel;
  private final RemoteAccessClient client;

  public CleanThread(DataChannel dataChannel, RemoteAccessClient client) {
    this.dataChannel = dataChannel;
    this.client = client;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[4096];
    try {
      dataChannel.setReadTimeout(QUIET_MILLIS);
      InputStream in = dataChannel.getDataInputStream();
      while (in.read(buffer) != -1) {
        // Dropped.
      }
      AxisLog.d("Channel closed by the device while cleaning." + dataChannel.getFormattedId());
    } catch (SocketTimeoutException e) {
      try {
        dataChannel.setReadTimeout(0);
        client.close(DataChannel.Status.OK);
        return;
      } catch (IOException ignored) {
        // Falls through to BROKEN.
      }
    } catch (IOException e) {
      AxisLog.exception(e);
    }
    client.close(DataChannel.Status.BROKEN);
  }
}
