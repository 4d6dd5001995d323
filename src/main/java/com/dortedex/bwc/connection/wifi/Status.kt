/*
 * Lists the connection outcomes that are reported to callers inside WifiStatus.
 */
package com.dortedex.bwc.connection.wifi

enum class Status {
    IDLE, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED, ERROR
}
