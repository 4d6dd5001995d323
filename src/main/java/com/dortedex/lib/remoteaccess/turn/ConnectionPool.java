package com.dortedex.lib.remoteaccess.turn;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one idle data channel per device serial number for the next connect. A channel taken out
 * belongs to its taker until it is put back.
 */
public class ConnectionPool {

  private static final ConnectionPool instance = new ConnectionPool();

  private final Map<String, DataChannel> channels = new HashMap<>();

  public static ConnectionPool getInstance() {
    return instance;
  }

  /**
   * Takes the idle channel of the device, or null; an expired one is closed instead.
   */
  public synchronized DataChannel get(String serialNumber) {
    DataChannel channel = channels.remove(serialNumber);
    if (channel != null && channel.isExpired()) {
      channel.close();
      return null;
    }
    return channel;
  }

  /**
   * @param replace whether the channel takes the place of one already idle for the device; the
   *                channel that is not kept is closed
   */
  public synchronized void put(String serialNumber, DataChannel channel, boolean replace) {
    DataChannel idle = channels.get(serialNumber);
    if (idle != null && idle != channel && !replace) {
      channel.close();
      return;
    }
    channels.put(serialNumber, channel);
    if (idle != null && idle != channel) {
      idle.close();
    }
  }
}
