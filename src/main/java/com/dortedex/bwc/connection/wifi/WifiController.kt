/*
 * Drives the platform WifiManager and ConnectivityManager to join a WPA-PSK network, bind the
 * process to it, and later tear it down. connect first turns wifi on if needed and waits for it
 * with a Poller. connectTo then removes the previously added entry, adds a fresh configuration,
 * and either reconnects normally or zealously disables every other saved network until the target
 * SSID appears. currentNetwork keeps the id from addNetwork so destroySavedConfiguration removes
 * exactly that entry. All Pollers run on one single-thread executor.
 */
package com.dortedex.bwc.connection.wifi

import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

import com.dortedex.bwc.util.Poller
import com.dortedex.lib.log.AxisLog

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * This class contains the functionality for communicating with the wifi manager of the device.
 */
class WifiController(
    val wifiManager: WifiManager,
    val connectivityManager: ConnectivityManager
) {
    /**
     * Single worker thread, so queued Poller waits run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Holds the id from the last addNetwork call; a failed add returns -1, which leaves nothing to
     * remove.
     */
    private var currentNetwork: Int = NO_NETWORK_ID

    fun getConnectionInfo() = wifiManager.connectionInfo

    val currentSSID: String? get() = wifiManager.connectionInfo?.ssid

    /**
     * A null connection info counts as not connected.
     */
    fun isConnected(): Boolean {
        getConnectionInfo()?.let {
            return it.networkId != NO_NETWORK_ID
        }

        return false
    }

    /**
     * Attempt to read what network id a certain SSID has.
     */
    fun getNetIdForSSID(ssid: String): Int =
        wifiManager.configuredNetworks?.find {
            it.SSID == ssid
        }?.networkId ?: NO_NETWORK_ID

    /**
     * zealous selects zealousConnect. If wifi is off, it is switched on and the connect is
     * deferred. When wifi is still off after 5000 ms, only an error is logged.
     */
    internal fun connect(credentials: Credentials, zealous: Boolean = false) {
        AxisLog.d("Connect to $credentials")

        when (wifiManager.isWifiEnabled) {
            true -> connectTo(credentials, zealous)
            false -> {
                wifiManager.isWifiEnabled = true

                Poller(
                    condition = { wifiManager.isWifiEnabled },
                    onMet = { connectTo(credentials, zealous) },
                    onTimeout = { AxisLog.e("Could not enable wifi") },
                    timeoutMs = WIFI_ENABLE_TIMEOUT_MS
                ).run { executor.execute(this) }
            }
        }
    }

    fun getNetworkInfo(network: Network) = connectivityManager.getNetworkInfo(network)

    fun bindNetwork(network: Network) {
        try {
            // An IllegalStateException is logged, not rethrown, so the process stays unbound.
            connectivityManager.bindProcessToNetwork(network)
        } catch (e: IllegalStateException) {
            AxisLog.e("Could not bind process to network", e)
        }
    }

    fun unbindNetwork() {
        // Null clears the binding, so traffic follows the default network again.
        connectivityManager.bindProcessToNetwork(null)
    }

    private fun connectTo(credentials: Credentials, zealous: Boolean) {

        AxisLog.d("Instructing wifi manager to connect to $credentials")

        // Drops the entry added by an earlier connect, so repeated connects do not pile up
        // configurations.
        destroySavedConfiguration()

        val wifiConfig = WifiConfiguration().apply {
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            // The platform expects quoted strings; for example, ssid cam is stored as "cam" with
            // the quotes.
            SSID = "\"${credentials.ssid}\""
            preSharedKey = "\"${credentials.password}\""
        }

        currentNetwork = wifiManager.addNetwork(wifiConfig)

        val netId = currentNetwork

        when (zealous) {
            true -> {
                AxisLog.d("Attempting zealous connect")
                zealousConnect(wifiConfig)
            }
            false -> {
                AxisLog.d("Attempting connection")
                // disconnect, then enableNetwork with disableOthers true, then reconnect forces
                // association with the new entry.
                wifiManager.disconnect()
                wifiManager.enableNetwork(netId, true)
                wifiManager.reconnect()
            }
        }
    }

    private fun zealousConnect(wifiConfig: WifiConfiguration) {
        val disabledNetworks = mutableListOf<WifiConfiguration>()
        // Enables each entry whose quoted SSID matches and disables every other entry, remembering
        // those it disabled.
        wifiManager.configuredNetworks.forEach {
            when (it.SSID == wifiConfig.SSID) {
                true -> {
                    AxisLog.d("Enabling network ${it.SSID}")
                    wifiManager.enableNetwork(it.networkId, true)
                }
                false -> {
                    AxisLog.v("Disabling network ${it.SSID}")
                    disabledNetworks.add(it)
                    wifiManager.disableNetwork(it.networkId)
                }
            }
        }

        // Re-enables them with disableOthers false, so the target is not disabled in turn.
        val resetDisabledNetworks = {
            AxisLog.d("Re-enabling disabled networks")
            disabledNetworks.forEach {
                wifiManager.enableNetwork(it.networkId, false)
            }
        }

        // Restores the other networks whether the SSID appears or the wait times out.
        val waitForWifi = Poller(
            condition = { currentSSID == wifiConfig.SSID },
            onMet = resetDisabledNetworks,
            onTimeout = resetDisabledNetworks
        )

        AxisLog.d("Reconnecting")
        wifiManager.reconnect()

        executor.execute(waitForWifi)
    }

    fun onSsidDisconnected(ssid: String, onDisconnected: () -> Unit, onTimeout: () -> Unit) {
        // Fires onDisconnected once currentSSID differs from ssid, including when it becomes null.
        Poller(
            condition = { ssid != currentSSID },
            onMet = onDisconnected,
            onTimeout = onTimeout
        ).run { executor.execute(this) }
    }

    internal fun disconnect() {
        // Unbinds before dropping the link so process traffic is not left pinned to a vanished
        // network.
        unbindNetwork()
        wifiManager.disconnect()
        destroySavedConfiguration()
    }

    /**
     * Destroy the wifi configuration of the specified SSID.
     *
     * @param ssid - network ssid
     */
    fun destroyConfigurationForSSID(ssid: String) {
        // Nothing is removed when no entry matches. currentNetwork is left unchanged.
        val id = getNetIdForSSID(ssid)
        if (id != NO_NETWORK_ID) {
            wifiManager.removeNetwork(id)
        }
    }

    fun destroySavedConfiguration() {
        if (currentNetwork != NO_NETWORK_ID) {
            wifiManager.removeNetwork(currentNetwork)
            // Resetting makes a second call a no-op.
            currentNetwork = NO_NETWORK_ID
        }
    }

    companion object {
        const val NO_NETWORK_ID = -1
        private const val WIFI_ENABLE_TIMEOUT_MS = 5000L
    }
}
