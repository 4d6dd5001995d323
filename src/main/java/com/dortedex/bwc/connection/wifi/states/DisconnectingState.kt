/*
 * Tears down the current wifi connection and waits for a sign that it is gone before moving to
 * IDLE. Entry resolves which SSID to watch, registers a controller callback that queues
 * SSID_DISCONNECTED for it, and calls disconnect. Either that matching message or a WIFI_UPDATE of
 * IDLE or DISCONNECTED finishes the state. A CONNECT arriving meanwhile is kept and replayed
 * toward CONNECTING in leave, and repeated disconnect calls are capped through loops.
 */
package com.dortedex.bwc.connection.wifi.states

import android.net.NetworkInfo
import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.wifi.Credentials
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.Status
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStateMachine
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.lib.log.AxisLog

class DisconnectingState(
        wifiController: WifiController,
        callback: ((WifiStatus) -> Unit),
        stateName: StateName,
        transition: ((StateName, Message?) -> Unit)
) : WifiState(wifiController, callback, stateName, transition) {

    /**
     * Counts controller disconnect calls during this stay; reset on every entry.
     */
    private var loops = 0
    private var storedMessage: Message? = null

    private val EMPTY = ""
    private var ssid = EMPTY

    /**
     * Allows five disconnect calls per entry; the sixth request moves to IDLE instead.
     */
    private val MAX_LOOPS = 5

    override fun enter(message: Message?) {
        loops = 0
        storedMessage = null
        val sourceCredentials = message?.misc
        // A CONNECT with Credentials needs no teardown here and is forwarded to CONNECTING
        // unchanged.
        if (message?.code == Command.CONNECT && sourceCredentials is Credentials) {
            ssid = EMPTY
            transition(StateName.CONNECTING, message)
            return
        } else {
            // A String payload is taken as the SSID to watch, as passed by the sender; otherwise
            // the controller's current SSID is used, or EMPTY if there is none.
            ssid = when (sourceCredentials) {
                is String -> sourceCredentials
                else -> wifiController.currentSSID ?: EMPTY
            }
        }
        // No watcher is registered for an empty or UNKNOWN_SSID value; in that case only
        // WIFI_UPDATE messages or the loop cap lead to IDLE.
        if (ssid != EMPTY && ssid != WifiStateMachine.UNKNOWN_SSID) {
            // Capture the SSID now so that late responses from an older poller can be told apart
            val watchedSsid = ssid
            wifiController.onSsidDisconnected(
                    watchedSsid,
                    // Queued to the machine: the poller runs on another thread
                    { queue(Message(Command.SSID_DISCONNECTED, misc = watchedSsid)) },
                    { AxisLog.e("Could not disconnect from $watchedSsid") }
            )
        }
        doDisconnect()
    }

    override fun process(message: Message): Boolean {
        if (message.code == Command.DISCONNECT) {
            doDisconnect()
            return true
        }

        if (message.code == Command.CONNECT) {
            AxisLog.d("Received command to connect while in disconnect state, saving command")
            // Only the latest CONNECT is kept; an earlier stored one is replaced.
            storedMessage = message
            return true
        }

        if (message.code == Command.SSID_DISCONNECTED) {
            val disconnectedSsid = when (val msgSsid = message.misc) {
                is String -> msgSsid
                else -> EMPTY
            }
            // Only a reply naming the SSID watched in this entry counts; for example, a reply for
            // "\"Home\"" after re-entering for "\"Work\"" is ignored.
            if (disconnectedSsid != EMPTY && disconnectedSsid == ssid) {
                AxisLog.d("Disconnected from $disconnectedSsid")
                callback(WifiStatus(Status.DISCONNECTED))
                transition(StateName.IDLE, null)
            } else {
                AxisLog.d("Received response from old poller to disconnect from $disconnectedSsid")
            }
            return true
        }

        val networkInfo = message.misc
        if (message.code == Command.WIFI_UPDATE && networkInfo is NetworkInfo) {
            when (networkInfo.detailedState) {
                NetworkInfo.DetailedState.IDLE,
                NetworkInfo.DetailedState.DISCONNECTED -> {
                    AxisLog.d("Disconnecting and going to idle")
                    callback(WifiStatus(Status.DISCONNECTED))
                    transition(StateName.IDLE, null)
                    return true
                }
                NetworkInfo.DetailedState.DISCONNECTING -> {
                    AxisLog.d("Disconnecting...")
                    return true
                }
                else -> {
                    // Any other state, including null, retries the disconnect and counts toward
                    // MAX_LOOPS.
                    AxisLog.d("Received ${networkInfo.detailedState}")
                    doDisconnect()
                    return true
                }
            }
        }
        return false
    }

    override fun leave() {
        storedMessage?.let {
            AxisLog.d("Sending stored connect command")
            transition(StateName.CONNECTING, it)
        }
        storedMessage = null
    }

    private fun doDisconnect() {
        if (loops < MAX_LOOPS) {
            ++loops
            AxisLog.d("Disconnect state calling disconnect")
            wifiController.disconnect()
        } else {
            AxisLog.e("Detected disconnect loop, resetting to idle.")
            transition(StateName.IDLE, null)
        }
    }
}
