/*
 * Resting state that reports IDLE and waits for a CONNECT, then picks the next state for it.
 */
package com.dortedex.bwc.connection.wifi.states

import android.os.Build
import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.statemachine.Startup
import com.dortedex.bwc.connection.wifi.Credentials
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.Status
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.lib.log.AxisLog

class IdleState(
        wifiController: WifiController,
        callback: ((WifiStatus) -> Unit),
        stateName: StateName,
        transition: ((StateName, Message?) -> Unit)) : WifiState(wifiController, callback, stateName, transition) {

    override fun enter(message: Message?) {
        // Entry with a Startup payload reports no IDLE status; any other entry, including a null
        // message, does.
        if (message?.misc !is Startup) {
            callback(WifiStatus(Status.IDLE))
        }
    }

    override fun process(message: Message): Boolean {
        when (message.code) {
            Command.CONNECT -> {
                val credentials = message.misc
                if (credentials is Credentials) {
                    // From API 27 (O_MR1) on, every CONNECT goes through CONNECTING. Below that
                    // level, an existing connection on the quoted SSID (for example "\"Home\"" for
                    // ssid Home) goes straight to CONNECTED with the credentials.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 || !(wifiController.isConnected() && wifiController.currentSSID == "\"${credentials.ssid}\"")) {
                        transition(StateName.CONNECTING, message)
                    } else {
                        transition(StateName.CONNECTED, Message(misc = credentials))
                    }
                    return true
                } else {
                    // A CONNECT without Credentials, like any other command, is left unhandled and
                    // returns false.
                    AxisLog.e("Instructed to connect, but credentials are missing")
                }
            }
        }
        return false
    }
}
