package com.dortedex.bwc.connection.wifi

import android.net.Network
import android.net.NetworkInfo

import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.statemachine.StateMachine
import com.dortedex.bwc.connection.wifi.StateName.CONNECTED
import com.dortedex.bwc.connection.wifi.StateName.CONNECTING
import com.dortedex.bwc.connection.wifi.StateName.DISCONNECTING
import com.dortedex.bwc.connection.wifi.StateName.IDLE
import com.dortedex.bwc.connection.wifi.states.ConnectedState
import com.dortedex.bwc.connection.wifi.states.ConnectingState
import com.dortedex.bwc.connection.wifi.states.DisconnectingState
import com.dortedex.bwc.connection.wifi.states.IdleState
import com.dortedex.bwc.connection.wifi.states.WifiState
import com.dortedex.lib.log.AxisLog

/**
 * This class represents a state machine responsible for the communication with the Android wifi
 * manager, i.e. establishing wifi connections and releasing them.
 *
 * The state machine consists of the following states: IdleState, ConnectingState,
 * ConnectedState and DisconnectingState.
 */
class WifiStateMachine(wifiController: WifiController,
                       callback: (WifiStatus) -> Unit,
                       checkPermission: (String) -> Boolean
) : StateMachine() {
    /**
     * All the states contained in this state machine. Only one state is ever active, the state map
     * exists to avoid having to pass instances around when transitioning to another state.
     */
    private val states = mapOf<StateName, WifiState>(
            IDLE to IdleState(wifiController, callback, IDLE, ::transition),
            CONNECTING to ConnectingState(wifiController, callback, CONNECTING, ::transition, checkPermission),
            CONNECTED to ConnectedState(wifiController, callback, CONNECTED, ::transition),
            DISCONNECTING to DisconnectingState(wifiController, callback, DISCONNECTING, ::transition))

    init {
        // The machine always starts in IDLE.
        initialState = states[IDLE]
        states.values.forEach { state -> state.queue = { process(it) } }

        // Make sure every state name is present in the map
        if (!states.keys.containsAll(StateName.values().toList())) {
            throw IllegalStateException("All state names are not present in the state map!")
        }
    }

    /**
     * Request a wifi connection.
     *
     * @param ssid to connect to
     * @param password for the ssid
     */
    fun connect(ssid: String, password: String) = with(Credentials(ssid, password)) {
        // The credentials travel as the message extra for whichever state handles CONNECT.
        process(Message(CONNECT, misc = this))
    }

    /**
     * Transition to another state in this state machine.
     *
     * @param stateName of next state
     * @param message that should be delivered to next state
     */
    private fun transition(stateName: StateName, message: Message?): Unit =
            states[stateName]?.let {
                // The next state receives the message that caused the transition.
                transitionTo(it, message)
            } ?: throw IllegalStateException("State $stateName not added in state map!")

    /**
     * Allows the state machine to handle wifi connection updates by the Android system.
     *
     * @param networkInfo with the connection update
     */
    fun onWifiUpdate(networkInfo: NetworkInfo) {
        AxisLog.d("Received new wifi state: ${networkInfo.detailedState}")
        process(Message(ON_WIFI_UPDATE, misc = networkInfo))
    }

    /**
     * Emit which state this state machine is currently in.
     *
     * @return current state
     */
    fun emitState(): StateName {
        // Querying the state before the machine runs throws rather than returning IDLE.
        if (!running) {
            throw IllegalStateException("State machine not running")
        }

        // Every mapped state is a WifiState, so any other current state throws.
        return (currentState as? WifiState)?.stateName
                ?: throw IllegalStateException("State machine is in an illegal state")
    }

    fun onAvailable(network: Network) = process(Message(NETWORK_AVAILABLE, misc = network))

    fun disconnect() {
        AxisLog.d("Issued disconnect")
        process(Message(DISCONNECT))
    }

    override fun unhandledMessage(message: Message) {
        // Messages the current state does not handle are logged and dropped.
        AxisLog.d("Unhandled message: $message")
    }

    companion object {
        /**
         * These message codes must stay distinct, since states switch on them.
         */
        const val CONNECT = 1
        const val DISCONNECT = 2
        const val ON_WIFI_UPDATE = 3
        const val POLLER_CALLBACK = 4
        const val NETWORK_AVAILABLE = 5
        internal val EMPTY_CREDENTIALS = Credentials("", "")
        /**
         * This matches the text Android reports as the SSID when it cannot be read.
         */
        const val UNKNOWN_SSID = "<unknown ssid>"
    }
}
