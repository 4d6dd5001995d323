package com.dortedex.lib.remoteaccess.proxy

import java.util.concurrent.ConcurrentHashMap

/**
 * Counts failed direct (P2P) connection attempts per device in a row; a success starts over.
 */
object PeerToPeerUnstableHelper {
    private const val MAX_CONSECUTIVE_FAILURES = 3
    private val failures = ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun isUnstable(serialNumber: String): Boolean = (failures[serialNumber] ?: 0) >= MAX_CONSECUTIVE_FAILURES

    @JvmStatic
    fun onConnectAttempt(serialNumber: String, connected: Boolean) {
        if (connected) failures.remove(serialNumber) else failures.merge(serialNumber, 1, Int::plus)
    }
}
