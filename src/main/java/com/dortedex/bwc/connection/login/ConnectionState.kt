/*
 * Three connection stages: not connected, initiated, connected.
 */
package com.dortedex.bwc.connection.login

internal enum class ConnectionState {
    NOT_CONNECTED,
    CONNECTION_INITIATED,
    CONNECTED
}
