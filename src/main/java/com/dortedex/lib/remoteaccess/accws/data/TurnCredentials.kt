/*
 * Holds TURN credentials and their age; isValid holds for one hour (60 * 60 * 1000 = 3,600,000 ms)
 * after setCreationTime.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentials(
  val Username: String,
  val Password: String,
  val SignalServerAddress: String,
  val SignalServerPort: Int,
  val DeviceSignalChannelAddress: String,
  val DeviceSignalChannelport: Int
) {
  companion object {
    private const val CACHE_TIMEOUT_MILLIS: Int = 60 * 60 * 1000
  }

  /**
   * Stays 0 until setCreationTime runs, so unstamped credentials are never valid.
   */
  var creationTimeMillis: Long = 0


  fun isValid(): Boolean {
    return System.currentTimeMillis() - creationTimeMillis < CACHE_TIMEOUT_MILLIS
  }

  fun setCreationTime() {
    creationTimeMillis = System.currentTimeMillis()
  }
}
