package com.dortedex.bwc.connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.connection.login.ConnectionService
import com.dortedex.bwc.connection.metadata.keepalive.KeepAliveMetadata
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.Status
import com.dortedex.bwc.connection.wifi.WifiStatus
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.bwc.util.Poller
import com.dortedex.bwc.util.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Connection to the camera: joins the selected user's camera Wi-Fi through ConnectionService,
 * holds the session, and polls the camera's status to notice a lost connection.
 *
 * Registered for the service's CONNECTION_SERVICE_WIFI broadcasts while the connect screen is
 * resumed; after that, a lost connection shows as failing keep-alive requests.
 */
object ConnectionManager : BroadcastReceiver() {
    private const val KEEP_ALIVE_INTERVAL_MS = 5000L
    /**
     * Longer than CgiClient's connect and read timeouts together.
     */
    private const val KEEP_ALIVE_TIMEOUT_MS = 45000L
    private const val MAX_KEEP_ALIVE_FAILURES = 3

    private val _connectedToCamera = SingleLiveEvent<Boolean>()
    val connectedToCamera: LiveData<Boolean> = _connectedToCamera

    private val _connectionAttemptCanceledByUser = SingleLiveEvent<Unit>()
    val connectionAttemptCanceledByUser: LiveData<Unit> = _connectionAttemptCanceledByUser

    private val _lostConnectionEvent = SingleLiveEvent<Unit>()
    val lostConnectionEvent: LiveData<Unit> = _lostConnectionEvent

    @Volatile
    private var connecting = false
    @Volatile
    private var connected = false
    @Volatile
    private var currentSessionData: SessionData? = null

    private val keepAliveExecutor = Executors.newSingleThreadExecutor { Thread(it, "keep-alive").apply { isDaemon = true } }
    @Volatile
    private var keepAlivePoller: Poller? = null
    @Volatile
    private var cameraStatsListener: ((KeepAliveMetadata, String?) -> Unit)? = null
    /**
     * The latest status and raw response, handed to a listener as soon as it registers.
     */
    @Volatile
    private var latestCameraStats: Pair<KeepAliveMetadata, String?>? = null

    /**
     * Both `sessionData` and `getSessionData()` are used by callers.
     */
    @get:JvmName("sessionData")
    val sessionData: SessionData?
        get() = currentSessionData

    fun getSessionData(): SessionData? = currentSessionData

    fun setSessionData(sessionData: SessionData?) {
        currentSessionData = sessionData
    }

    fun isConnectedToCamera() = connected

    fun isWifiEnabled() =
        (BWAApplication.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled

    /**
     * Joins the selected user's camera Wi-Fi. The result arrives as [connectedToCamera]. The state
     * is asked for too, so that a Wi-Fi that is already joined is reported as well.
     */
    fun connectToCamera(context: Context) {
        connecting = true
        ConnectionService.connect(context,
                                  MultiUserManager.selectedUserCredentials(Credential.SSID),
                                  MultiUserManager.selectedUserCredentials(Credential.KEY_PW))
        ConnectionService.getState(context)
    }

    /**
     * Ends the session and leaves the camera Wi-Fi (main thread). A connection attempt still under
     * way is reported as cancelled by the user, unless [cameraInitiated] (the camera ended it).
     */
    fun disconnectFromCamera(cameraInitiated: Boolean = false) {
        AxisLog.d("Disconnect from camera")
        stopKeepAlive()
        currentSessionData = null
        latestCameraStats = null
        if (connecting && !cameraInitiated) {
            _connectionAttemptCanceledByUser.value = Unit
        }
        connecting = false
        connected = false
        _connectedToCamera.value = false
        ConnectionService.disconnect(BWAApplication.appContext)
    }

    /**
     * Polls the camera's status every KEEP_ALIVE_INTERVAL_MS until the connection is lost or
     * ended; MAX_KEEP_ALIVE_FAILURES failures in a row count as lost.
     */
    fun sendKeepAliveRequest() {
        stopKeepAlive()
        val device = ((BWAApplication.appContext as? BWAApplication)?.device ?: Device()).vapixDevice
        var failures = 0
        lateinit var poller: Poller
        poller = Poller(
            condition = {
                failures = if (requestCameraStatus(device)) 0 else failures + 1
                failures >= MAX_KEEP_ALIVE_FAILURES
            },
            // A poller stopped while its request was under way must not report a loss
            onMet = { if (keepAlivePoller === poller) onConnectionLost() },
            timeoutMs = Long.MAX_VALUE,
            sleepMs = KEEP_ALIVE_INTERVAL_MS
        )
        keepAlivePoller = poller
        keepAliveExecutor.execute(poller)
    }

    fun setCameraStatsListener(listener: (KeepAliveMetadata, String?) -> Unit) {
        cameraStatsListener = listener
        latestCameraStats?.let { listener(it.first, it.second) }
    }

    fun removeCameraStatsListener() {
        cameraStatsListener = null
    }

    /**
     * Reads the service's status and state replies (main thread).
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        (intent?.getSerializableExtra(ConnectionService.STATUS) as? WifiStatus)?.let {
            AxisLog.d("Wifi status: $it")
            onWifiStatus(it.status)
        }
        if (intent?.getSerializableExtra(ConnectionService.STATE) == StateName.CONNECTED) {
            onWifiStatus(Status.CONNECTED)
        }
    }

    private fun onWifiStatus(status: Status) {
        when (status) {
            Status.CONNECTED -> {
                // Reported once per connection, and again to a new connection request
                if (!connected || connecting) {
                    _connectedToCamera.value = true
                }
                connected = true
                connecting = false
            }
            Status.DISCONNECTED, Status.IDLE, Status.ERROR -> when {
                connected && currentSessionData != null -> onConnectionLost()
                connected || (connecting && status == Status.ERROR) -> {
                    connected = false
                    connecting = false
                    _connectedToCamera.value = false
                }
                else -> {}
            }
            else -> {}
        }
    }

    /**
     * One status request; true when the camera answered with its status.
     */
    private fun requestCameraStatus(device: VapixDevice): Boolean {
        val done = CountDownLatch(1)
        var answered = false
        VapixConnection.keepAliveAsync(device) { metadata, response ->
            if (metadata?.data != null) {
                answered = true
                latestCameraStats = metadata to response
                cameraStatsListener?.invoke(metadata, response)
            }
            done.countDown()
        }
        return done.await(KEEP_ALIVE_TIMEOUT_MS, TimeUnit.MILLISECONDS) && answered
    }

    private fun onConnectionLost() {
        AxisLog.d("Connection to camera lost")
        stopKeepAlive()
        currentSessionData = null
        latestCameraStats = null
        connecting = false
        connected = false
        _connectedToCamera.postValue(false)
        _lostConnectionEvent.postValue(Unit)
    }

    private fun stopKeepAlive() {
        keepAlivePoller?.cancel()
        keepAlivePoller = null
    }
}
