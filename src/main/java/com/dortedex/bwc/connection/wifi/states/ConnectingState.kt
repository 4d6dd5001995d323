/*
 * Drives an attempt to join a given wifi network and decides when it has succeeded. Entry accepts
 * only a CONNECT carrying Credentials, stores them as the target, resets the retry count and asks
 * the controller to connect. Progress updates are mirrored to the status callback, and
 * failure-like updates trigger another connect call. Success is decided in attemptProceed when the
 * platform reports an available network: it must be wifi and its SSID must equal the quoted target
 * SSID before the network is bound and the machine moves to CONNECTED. retries and
 * targetCredentials are set again on each valid entry.
 */
package com.dortedex.bwc.connection.wifi.states

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build
import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.wifi.Credentials
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.Status
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStateMachine
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.lib.log.AxisLog

class ConnectingState(
        wifiController: WifiController,
        callback: ((WifiStatus) -> Unit),
        stateName: StateName,
        transition: ((StateName, Message?) -> Unit),
        private val checkPermission: ((String) -> Boolean)
) : WifiState(wifiController, callback, stateName, transition) {

    /**
     * Counts connect calls since entry; it is not reset when process switches to a new target.
     */
    private var retries: Int = 0
    private val RETRY_SLEEP_MS: Long = 500
    /**
     * Starts as the empty sentinel, which connect refuses, so a connect made before a valid entry
     * reports an error instead of reaching the controller.
     */
    private var targetCredentials: Credentials = WifiStateMachine.EMPTY_CREDENTIALS

    override fun enter(message: Message?) {
        val sourceCredentials = message?.misc
        if ((message?.code != Command.CONNECT) || (sourceCredentials !is Credentials)) {
            AxisLog.e("Entered connecting state without any credentials")
            callback(WifiStatus(Status.ERROR, "Attempting to connect without credentials"))
            transition(StateName.DISCONNECTING, null)
            return
        }
        targetCredentials = sourceCredentials
        retries = 0
        if (wifiController.isConnected()) {
            // From API 27 (O_MR1) on, an existing connection is always re-joined; below that
            // level, being already on the quoted target SSID skips straight to CONNECTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 || wifiController.currentSSID != "\"${sourceCredentials.ssid}\"") {
                connect(sourceCredentials, reconnect = true)
            } else {
                transition(StateName.CONNECTED, Message(misc = sourceCredentials))
            }
        } else {
            connect(sourceCredentials)
        }
        callback(WifiStatus(Status.CONNECTING))
    }

    override fun process(message: Message): Boolean {
        when (message.code) {
            Command.CONNECT -> {
                val sourceCredentials = message.misc
                if (sourceCredentials is Credentials) {
                    // Credentials equality decides here; an identical CONNECT is a no-op that
                    // still counts as handled.
                    if (sourceCredentials != targetCredentials) {
                        AxisLog.e("Instructed to connect to a wifi different from the one we are" +
                                "attempting to connect to already.")
                        targetCredentials = sourceCredentials
                        connect(targetCredentials, reconnect = true)
                    }
                    // We're already connecting to the wifi network we have been asked to connect to
                    return true
                }
            }
            Command.DISCONNECT -> {
                AxisLog.d("Got message to disconnect")
                // The target SSID is sent quoted so DISCONNECTING watches that network instead of
                // falling back to whatever is current.
                transition(StateName.DISCONNECTING, Message(misc = "\"${targetCredentials.ssid}\""))
                return true
            }
            Command.NETWORK_AVAILABLE -> {
                val network = message.misc
                if (network is Network) {
                    attemptProceed(network)
                    return true
                } else {
                    // The message then counts as unhandled.
                    AxisLog.e("Entered NETWORK_AVAILABLE with an invalid network")
                }
            }
            Command.WIFI_UPDATE -> {
                val networkInfo = message.misc
                if (networkInfo is NetworkInfo) {
                    if (networkInfo.detailedState != null) {
                        when (networkInfo.detailedState) {
                            NetworkInfo.DetailedState.IDLE -> {
                                connect(targetCredentials)
                                return true
                            }
                            NetworkInfo.DetailedState.CONNECTING -> {
                                AxisLog.d("Connecting...")
                                callback(WifiStatus(Status.CONNECTING, "Connecting"))
                                return true
                            }
                            NetworkInfo.DetailedState.SCANNING -> {
                                AxisLog.d("Scanning while in Connecting state....")
                                return true
                            }
                            NetworkInfo.DetailedState.AUTHENTICATING -> {
                                AxisLog.d("Authenticating...")
                                callback(WifiStatus(Status.CONNECTING, "Authenticating"))
                                return true
                            }
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                                AxisLog.d("Obtaining IP Address...")
                                callback(WifiStatus(Status.CONNECTING, "Obtaining IP Address"))
                                return true
                            }
                            NetworkInfo.DetailedState.CONNECTED -> {
                                // A CONNECTED update is not acted on. In this state, only
                                // attemptProceed (driven by NETWORK_AVAILABLE) and the shortcut in
                                // enter move the machine to CONNECTED.
                                return false
                            }
                            NetworkInfo.DetailedState.SUSPENDED,
                            NetworkInfo.DetailedState.VERIFYING_POOR_LINK -> {
                                AxisLog.e("WifiUpdate: ${networkInfo.detailedState.name}")
                                // A weakened or suspended link restarts the attempt, each time
                                // adding to retries.
                                connect(targetCredentials)
                                return true
                            }
                            NetworkInfo.DetailedState.BLOCKED,
                            NetworkInfo.DetailedState.DISCONNECTED,
                            NetworkInfo.DetailedState.DISCONNECTING,
                            NetworkInfo.DetailedState.FAILED -> {
                                AxisLog.e("Error connecting, reason: '${networkInfo.reason}'")
                                connect(targetCredentials)
                                return true
                            }
                            NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK -> {
                                AxisLog.e("Discovered to be inside a captive portal, this is out of " +
                                        "scope!")
                                disconnect()
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    private fun disconnect() {
        AxisLog.d("Issued disconnect")
        process(Message(Command.DISCONNECT))
    }

    /**
     * Non-wifi networks and missing info are ignored without retrying; only a wifi network on the
     * wrong SSID triggers a reconnect.
     */
    private fun attemptProceed(network: Network) {
        val networkInfo = wifiController.getNetworkInfo(network)
        if (networkInfo != null) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                if (wifiController.currentSSID == "\"${targetCredentials.ssid}\"") {
                    // Binding comes before the transition, so the network is already bound when
                    // CONNECTED is requested.
                    wifiController.bindNetwork(network)
                    transition(StateName.CONNECTED, Message(misc = targetCredentials))
                } else {
                    AxisLog.d("Connected to wrong SSID (${networkInfo.extraInfo}), reconnecting...")
                    connect(targetCredentials, reconnect = true)
                }
            } else {
                AxisLog.d("Connected network is not WiFi, ignore")
            }
        } else {
            AxisLog.d("Received a null network info")
        }
    }

    /**
     * Every call blocks the calling thread for RETRY_SLEEP_MS (500 ms) before asking the
     * controller. retries is bumped first, so the flag passed to the controller is false for the
     * first two calls after entry (retries 1 and 2) and true from the third (retries 3) on. The
     * log shows the count before the bump, so attempt #0 is the first.
     */
    private fun connect(credentials: Credentials, reconnect: Boolean = false) {
        // Empty credentials report an error and go through the DISCONNECT path rather than
        // reaching the controller.
        if (credentials == WifiStateMachine.EMPTY_CREDENTIALS) {
            AxisLog.e("Attempting to connect with unset credentials")
            callback(WifiStatus(Status.ERROR, "Invalid credentials"))
            disconnect()
            return
        }
        AxisLog.e("Connecting to ${credentials.ssid}, attempt #${retries}...")
        ++retries
        Thread.sleep(RETRY_SLEEP_MS)
        wifiController.connect(credentials, retries > 2)
    }
}
