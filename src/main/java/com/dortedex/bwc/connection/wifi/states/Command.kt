package com.dortedex.bwc.connection.wifi.states

import com.dortedex.bwc.connection.wifi.WifiStateMachine

/**
 * The message codes the states switch on, as WifiStateMachine sends them.
 */
object Command {
    const val CONNECT = WifiStateMachine.CONNECT
    const val DISCONNECT = WifiStateMachine.DISCONNECT
    const val WIFI_UPDATE = WifiStateMachine.ON_WIFI_UPDATE
    const val SSID_DISCONNECTED = WifiStateMachine.POLLER_CALLBACK
    const val NETWORK_AVAILABLE = WifiStateMachine.NETWORK_AVAILABLE
}
