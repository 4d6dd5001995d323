package com.dortedex.bwc.connection

import android.Manifest
import android.app.Service
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.internal.SafeIterableMap
import androidx.navigation.Navigation
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.bwc.customviews.NumericKeyboardView
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.dortedex.stub.camera.CameraStandIn
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The app with its camera at the camera stand-in, which it starts; the phone's clock shows the time of day.
 * Kept out of the app's package, where Robolectric would take a TestBWAApplication for every test.
 */
class TestBWAApplication : BWAApplication() {
    val camera by lazy { CameraStandIn() }

    override val device: Device
        get() = Device(address = camera.address, port = camera.port)

    override fun onCreate() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        super.onCreate()
    }
}

/**
 * The app from its start as a user and the platform drive it: a user added from the camera's pairing QR code,
 * Pair, Connect, the activation code typed. The platform's part: services started, the camera's Wi-Fi joined,
 * the window shown, the main looper's clock kept with real time.
 */
class AppSession {
    val app get() = RuntimeEnvironment.getApplication() as TestBWAApplication
    val camera get() = app.camera
    lateinit var controller: ActivityController<BWAActivity>
    lateinit var activity: BWAActivity
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var wifiJoined = false

    init {
        // A new process for the app, as on a device: statics outlive a test, and earlier tests' activities would still observe.
        listOf(ConnectionManager.connectedToCamera, ConnectionManager.connectionAttemptCanceledByUser, ConnectionManager.lostConnectionEvent)
            .forEach { ReflectionHelpers.setField(it, "mObservers", SafeIterableMap<Any, Any>()); ReflectionHelpers.setField(it, "mActiveCount", 0) }
    }

    /** The app from its start with a user added from the camera's pairing QR code, then Pair to Connect. */
    fun startOnConnect(qr: String = camera.pairingQrContent("user${System.nanoTime()}")): String {
        val credentials = CameraCredentials().apply { parseRawCredentials(qr) }
        runBlocking { MultiUserManager.addUser(credentials, false) }
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, "Test phone")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                       Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(BWAActivity::class.java).setup()
        activity = controller.get()
        // Robolectric leaves the window hidden, and hidden animations wait.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
                                                  ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        idle()
        activity.findViewById<View>(R.id.pair_button).performClick()
        waitFor("Connect") { visible(R.id.connect_button) }
        return credentials.userID
    }

    /** Connects as [userId] with [accessLevel], and waits for the screen that Connect opens. */
    fun connectAndEnter(accessLevel: Int = 2, userId: String = "user${System.nanoTime()}"): String {
        val user = startOnConnect(camera.pairingQrContent(userId))
        camera.users.getValue(user).accessLevel = accessLevel
        tapConnect()
        waitFor("the activation code keypad") { visible(R.id.activation_code_input) }
        enterCode(camera.activationPin(user))
        waitFor("Recordings or Live") { destination() in listOf(R.id.recordingsListFragment, R.id.liveFragment) }
        return user
    }

    fun tapConnect() = activity.findViewById<View>(R.id.connect_button).performClick()

    fun enterCode(code: String) {
        val keyboard = activity.findViewById<View>(R.id.numeric_keyboard)
        code.forEach { digit -> keyboard.findViewById<View>(NumericKeyboardView.Key.values().first { it.entry == digit }.viewId).performClick() }
        idle()
    }

    fun clickOk(message: String, timeoutMs: Long = 5000) {
        lateinit var dialog: AlertDialog
        waitFor("the dialog \"$message\"", timeoutMs) {
            (activity.supportFragmentManager.fragments + activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
                .filterIsInstance<OkDialogSupportFragment>().mapNotNull { it.dialog as? AlertDialog }
                .firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }?.also { dialog = it } != null
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun visible(id: Int) = activity.findViewById<View>(id)?.isShown == true
    fun title() = activity.findViewById<TextView>(R.id.connection_title)?.text?.toString()
    fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id
    fun wifi(): WifiManager = app.getSystemService(WifiManager::class.java)

    /** Lets the app's threads, the platform and the main looper (its clock kept with real time) run for [millis]. */
    fun idle(millis: Long = 50) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        do {
            host()
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        } while (now < end)
    }

    /** Runs the app until [condition] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what: destination ${destination()}, title ${title()}" }
            idle(20)
        }
    }

    /** Ends the app's connection, activity, services and camera, and the users that would outlive the test in this JVM. */
    fun close() {
        ConnectionManager.disconnectFromCamera()
        if (::controller.isInitialized) controller.pause().stop().destroy()
        services.values.forEach { it.destroy() }
        camera.close()
        runBlocking { MultiUserManager.deleteAllUsers() }
    }

    /** Starts the services the app asks for, and joins the Wi-Fi the app connects to, reporting it available. */
    private fun host() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(intent.component!!.className) {
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
            }
            service.get().onStartCommand(intent, 0, 0)
        }
        if (!wifiJoined && wifi().connectionInfo?.ssid == "\"${camera.ssid}\"") {
            wifiJoined = true
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)) }
        }
    }
}
