/*
 * Runs a Wi-Fi state machine on its own thread inside a started service and turns intents into
 * commands for it. Callers use the companion functions, which start the service with a command
 * code in the extras. onStartCommand then routes that code to the machine. System connectivity
 * broadcasts and a Wi-Fi network callback feed the machine. Its status updates and state replies
 * leave as local broadcasts with action WIFI. onCreate registers the listeners before starting the
 * machine thread, and onDestroy reverses this.
 */
package com.dortedex.bwc.connection.login

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.IBinder

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.WifiStateMachine
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.lib.log.AxisLog

import java.io.Serializable

/**
 * Service containing the WifiStateMachine.
 * Any public methods are sent to this service as intents.
 */
internal class ConnectionService : Service() {

    companion object {

        private const val COMMAND = "INTENT_COMMAND"
        /**
         * None of the command codes is -1, which onStartCommand uses as the default. An intent
         * without a command therefore falls to the unknown-command branch.
         */
        private const val COMMAND_GET_STATE = 3
        private const val COMMAND_CONNECT: Int = 1
        private const val COMMAND_DISCONNECT = 2
        private const val EXTRA_SSID = "EXTRA_SSID"
        private const val EXTRA_PASSWORD = "EXTRA_PASSWORD"

        /**
         * Keys for listeners of the local broadcasts. WIFI is the action, STATUS carries a status
         * update and STATE carries the reply to getState.
         */
        const val STATUS = "STATUS"
        const val STATE = "STATE"
        const val WIFI = "CONNECTION_SERVICE_WIFI"

        /**
         * Delegate the action of connecting to a specific Wi-Fi by starting service with proper intent.
         *
         * @param ssid     The SSID of the target Wi-Fi.
         * @param password The key (password) for target Wi-Fi.
         */
        fun connect(context: Context, ssid: String, password: String) {
            val intent = Intent(context, ConnectionService::class.java)
            intent.putExtra(COMMAND, COMMAND_CONNECT)
            intent.putExtra(EXTRA_SSID, ssid)
            intent.putExtra(EXTRA_PASSWORD, password)
            // The first start creates the service, so onCreate runs before this intent reaches
            // onStartCommand.
            context.startService(intent)
        }

        fun disconnect(context: Context) {
            val intent = Intent(context, ConnectionService::class.java)
            intent.putExtra(COMMAND, COMMAND_DISCONNECT)
            context.startService(intent)
        }

        fun getState(context: Context) {
            val intent = Intent(context, ConnectionService::class.java)
            intent.putExtra(COMMAND, COMMAND_GET_STATE)
            context.startService(intent)
        }

    }

    /**
     * Lazy init also pulls in connectivityManager, which is itself lazy, on first access.
     */
    private val wifiController: WifiController by lazy {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        WifiController(wifiManager, connectivityManager)
    }

    /**
     * The machine gets the controller plus two callbacks: onWifiUpdate for outgoing status and
     * checkPermission for runtime permission checks.
     */
    private val stateMachine: WifiStateMachine by lazy { WifiStateMachine(wifiController, ::onWifiUpdate, ::checkPermission) }
    /**
     * A Thread can be started once only, and onCreate is the only place that starts it.
     */
    private val machineThread: Thread by lazy { Thread(stateMachine) }
    private val connectivityManager: ConnectivityManager by lazy {
        applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Assigned in listenForNetwork during onCreate. onDestroy needs the same instance to
     * unregister it.
     */
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(applicationContext) }
    /**
     * One receiver serves both registered actions. When there is no active network,
     * activeNetworkInfo is null and the event is dropped.
     */
    private val broadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                connectivityManager.activeNetworkInfo?.also {
                    stateMachine.onWifiUpdate(it)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        registerReceiver(broadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerReceiver(broadcastReceiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
        listenForNetwork()
        machineThread.start()
    }

    override fun onDestroy() {
        // Stop the machine and disconnect here: a disconnect queued to the machine would come
        // after its stop and never run. Then drop the saved configuration.
        stateMachine.stop()
        wifiController.disconnect()
        wifiController.destroySavedConfiguration()
        // One unregister call removes both filters registered for this receiver.
        unregisterReceiver(broadcastReceiver)
        connectivityManager.unregisterNetworkCallback(networkCallback)

        super.onDestroy()
    }

    private fun onWifiUpdate(wifiStatus: WifiStatus) {
        broadcastManager.sendBroadcast(Intent(WIFI).apply {
            // The cast makes putExtra pick its Serializable overload.
            putExtra(STATUS, wifiStatus as Serializable)
        })
    }

    /**
     * Returns true only when the permission is granted.
     */
    private fun checkPermission(permission: String) =
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Only onAvailable is overridden, so lost networks and capability changes never reach the
     * machine from this callback.
     */
    private fun listenForNetwork(type: Int = TRANSPORT_WIFI) {
        val builder = NetworkRequest.Builder()
        builder.addTransportType(type)

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                AxisLog.v("Network available: $network")
                stateMachine.onAvailable(network)
            }
        }
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
    }

    /**
     * The service only works when started, so any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder = throw IllegalStateException("Do not bind to this service")

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which a restart can deliver, sends no command.
        intent?.apply {
            when (getIntExtra(COMMAND, -1)) {
                COMMAND_CONNECT -> {
                    AxisLog.d("Received command to connect")
                    // Missing extras become empty strings, so the machine never gets null.
                    val ssid = getStringExtra(EXTRA_SSID).orEmpty()
                    val password = getStringExtra(EXTRA_PASSWORD).orEmpty()

                    stateMachine.connect(ssid, password)
                }
                COMMAND_DISCONNECT -> {
                    AxisLog.d("Received command to disconnect")
                    stateMachine.disconnect()
                }
                COMMAND_GET_STATE -> {
                    val intent = Intent(WIFI)
                    try {
                        intent.putExtra(STATE, stateMachine.emitState() as Serializable)
                    } catch (e: IllegalStateException) {
                        AxisLog.d("State machine not running", e)
                        intent.putExtra(STATE, "Not running")
                    }
                    broadcastManager.sendBroadcast(intent)
                }
                else -> {
                    AxisLog.e("Received unknown command ${getIntExtra(COMMAND, -1)}")
                }
            }
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId)
    }
}
