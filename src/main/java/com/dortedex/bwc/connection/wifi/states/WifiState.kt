package com.dortedex.bwc.connection.wifi.states

import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.statemachine.State
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStatus

/**
 * A state of the WifiStateMachine. It drives the Wi-Fi through [wifiController], reports through
 * [callback] and moves the machine on with [transition].
 */
abstract class WifiState(
        protected val wifiController: WifiController,
        protected val callback: ((WifiStatus) -> Unit),
        val stateName: StateName,
        protected val transition: ((StateName, Message?) -> Unit)) : State() {
    /** Queues a message to the machine, for callbacks that run on other threads. */
    lateinit var queue: (Message) -> Unit
}
