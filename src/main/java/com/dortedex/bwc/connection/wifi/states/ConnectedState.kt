/*
 * Handles the connected phase of the wifi state machine: it reports CONNECTED on entry and keeps
 * the credentials that led here, then reacts to commands and network updates. A CONNECT for the
 * same network is absorbed, while a CONNECT for another network or a DISCONNECT hands off to
 * DISCONNECTING. A dropped link sends the kept credentials back to CONNECTING. Each handled
 * message returns true from process; anything else returns false.
 */
package com.dortedex.bwc.connection.wifi.states

import android.net.NetworkInfo
import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.wifi.Credentials
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.Status
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.lib.log.AxisLog

class ConnectedState(
        wifiController: WifiController,
        callback: ((WifiStatus) -> Unit),
        stateName: StateName,
        transition: ((StateName, Message?) -> Unit)) : WifiState(wifiController, callback, stateName, transition) {

    /**
     * Set only on entry; it stays null when entry carried no Credentials, in which case the state
     * disconnects right away.
     */
    private var credentials: Credentials? = null

    override fun enter(message: Message?) {
        val savedCredentials = message?.misc
        if (savedCredentials is Credentials) {
            callback(WifiStatus(Status.CONNECTED))
            credentials = savedCredentials
        } else {
            AxisLog.e("Entered connected state without credentials")
            disconnect()
        }
    }

    override fun process(message: Message): Boolean {
        when (message.code) {
            Command.CONNECT -> {
                val sourceCredentials = message.misc
                if (sourceCredentials is Credentials) {
                    // currentSSID comes back quoted, so "\"Home\"" is stripped to Home before it
                    // is compared with the plain ssid in the credentials.
                    if (wifiController.currentSSID?.removeSurrounding("\"") == sourceCredentials.ssid) {
                        AxisLog.d("Already connected to ${sourceCredentials.ssid}")
                    } else {
                        AxisLog.d("Told to connect to new ssid: ${sourceCredentials.ssid}")
                        // The original CONNECT message is forwarded, so DISCONNECTING can pass it
                        // straight on to CONNECTING.
                        transition(StateName.DISCONNECTING, message)
                    }
                    return true
                }
            }
            Command.DISCONNECT -> {
                AxisLog.d("Told to disconnect")
                // DISCONNECTING watches the quoted SSID string it is given. If credentials are null,
                // misc is null and it falls back to the current SSID.
                transition(StateName.DISCONNECTING, Message(misc = credentials?.ssid?.let { "\"$it\"" }))
                return true
            }

            Command.WIFI_UPDATE -> {
                val networkInfo = message.misc
                if (networkInfo is NetworkInfo) {
                    if (networkInfo.detailedState != null) {
                        when (networkInfo.detailedState) {
                            NetworkInfo.DetailedState.FAILED,
                            NetworkInfo.DetailedState.IDLE,
                            NetworkInfo.DetailedState.DISCONNECTING,
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                // A lost link retries with the kept credentials rather than giving
                                // up; if they are null, CONNECTING rejects the message and moves
                                // to DISCONNECTING.
                                transition(StateName.CONNECTING, Message(Command.CONNECT, misc = credentials))
                                return true
                            }
                            NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK -> {
                                AxisLog.e("Encountered a captive portal")
                                callback(WifiStatus(Status.ERROR, "Captive portal"))
                                disconnect()
                                return true
                            }
                            else -> {
                                // Other detailed states, and a null one, are left unhandled.
                                return false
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
}
