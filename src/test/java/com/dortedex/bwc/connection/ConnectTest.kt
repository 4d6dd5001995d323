package com.dortedex.bwc.connection

import android.Manifest
import android.app.Service
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.arch.core.internal.SafeIterableMap
import androidx.navigation.Navigation
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.customviews.NumericKeyboardView
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class ConnectTest {
    private val app get() = RuntimeEnvironment.getApplication() as TestBWAApplication
    private val camera get() = app.camera
    private lateinit var controller: ActivityController<BWAActivity>
    private lateinit var activity: BWAActivity
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var wifiJoined = false

    /**
     * A new process for the app, as on a device. Robolectric keeps statics across tests: earlier tests'
     * activities left resumed would still observe ConnectionManager's events.
     */
    @Before
    fun newProcess() {
        listOf(ConnectionManager.connectedToCamera, ConnectionManager.connectionAttemptCanceledByUser, ConnectionManager.lostConnectionEvent)
            .forEach { ReflectionHelpers.setField(it, "mObservers", SafeIterableMap<Any, Any>()); ReflectionHelpers.setField(it, "mActiveCount", 0) }
    }

    @After
    fun tearDown() {
        ConnectionManager.disconnectFromCamera()
        controller.pause().stop().destroy()
        services.values.forEach { it.destroy() }
        camera.close()
    }

    @Test
    fun connectPairsWithActivationCodeRollsCertificatesAndEntersRecordings() {
        val user = startOnConnect()
        val roll = camera.rollServerCertificate()
        tapConnect()
        waitFor("the activation code keypad") { visible(R.id.activation_code_input) }
        enterCode(camera.activationPin(user))
        waitFor("Recordings") { destination() == R.id.recordingsListFragment }

        assertTrue(camera.users.getValue(user).paired)
        assertTrue(MultiUserManager.isCurrentUserPairingCompleted())
        assertEquals(ConnectionManager.getSessionData()?.sessionToken, camera.sessionTokens.single())
        // the client certificate made for the rolled server certificate is uploaded
        waitFor("the new client certificate") { camera.users.getValue(user).clientCertificates.size == 2 }
        assertTrue(roll in camera.serverCertificates)
    }

    @Test
    fun wrongActivationCodeShowsItsErrorAndTheThirdDeletesTheUser() {
        val user = startOnConnect()
        tapConnect()
        waitFor("the activation code keypad") { visible(R.id.activation_code_input) }
        val wrong = if (camera.activationPin(user) == "111111") "222222" else "111111"
        enterCode(wrong)
        waitFor("the wrong code's title") { title() == activity.getString(R.string.activation_code_error_title) }
        assertTrue(visible(R.id.activation_code_input))

        enterCode(wrong)
        waitFor("the second wrong code") { camera.users.getValue(user).pinAttempts == 2 }
        enterCode(wrong)
        clickOk(activity.getString(R.string.pairing_too_many_pin_attempts))
        waitFor("Welcome") { destination() == R.id.welcomeFragment }
        assertFalse(MultiUserManager.userExists(user))
    }

    @Test
    fun keepAliveKeepsTheStatusAndALostCameraLeadsBackToConnect() {
        connectAndEnter()
        var battery = -1
        ConnectionManager.setCameraStatsListener { metadata, _ -> battery = metadata.data?.batteryLevel ?: -1 }
        camera.status.put("batteryLevel", 42)
        waitFor("the next status", 12_000) { battery == 42 }

        camera.close()
        clickOk(activity.getString(R.string.wifi_connection_lost_message), 45_000)
        waitFor("Connect") { destination() == R.id.connectFragment }
        assertNull(ConnectionManager.getSessionData())
    }

    @Test
    fun backOnLiveDisconnects() {
        connectAndEnter(accessLevel = 1)
        assertEquals(R.id.liveFragment, destination())

        activity.onBackPressed()
        waitFor("the Wi-Fi left") { wifi().configuredNetworks.isEmpty() }
        assertNull(ConnectionManager.getSessionData())
        assertFalse(ConnectionManager.isConnectedToCamera())
    }

    @Test
    fun serverFingerprintThatDoesNotMatchIsRefused() {
        val qr = camera.pairingQrContent("other")
        startOnConnect(qr.replace(Regex("!f[^!]*"), "!f" + "A".repeat(43) + "="))
        tapConnect()
        clickOk(activity.getString(R.string.pairing_error_message), 45_000)
        assertFalse(visible(R.id.activation_code_input))
        assertTrue(camera.sessionTokens.isEmpty())
    }

    /** The app from its start with a user added from the camera's pairing QR code, then Pair to Connect. */
    private fun startOnConnect(qr: String = camera.pairingQrContent("user${System.nanoTime()}")): String {
        val credentials = CameraCredentials().apply { parseRawCredentials(qr) }
        runBlocking { MultiUserManager.addUser(credentials, false) }
        // The platform's part: the phone has a name, and the user gave the permissions
        android.provider.Settings.Global.putString(app.contentResolver, android.provider.Settings.Global.DEVICE_NAME, "Test phone")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                       Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(BWAActivity::class.java).setup()
        activity = controller.get()
        // The platform's part: the window is shown (Robolectric leaves it hidden, and hidden animations wait)
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
                                                  ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        idle()
        activity.findViewById<View>(R.id.pair_button).performClick()
        waitFor("Connect") { visible(R.id.connect_button) }
        return credentials.userID
    }

    private fun connectAndEnter(accessLevel: Int = 2) {
        val user = startOnConnect()
        camera.users.getValue(user).accessLevel = accessLevel
        tapConnect()
        waitFor("the activation code keypad") { visible(R.id.activation_code_input) }
        enterCode(camera.activationPin(user))
        waitFor("Recordings or Live") { destination() in listOf(R.id.recordingsListFragment, R.id.liveFragment) }
    }

    private fun tapConnect() = activity.findViewById<View>(R.id.connect_button).performClick()

    private fun enterCode(code: String) {
        val keyboard = activity.findViewById<View>(R.id.numeric_keyboard)
        code.forEach { digit -> keyboard.findViewById<View>(NumericKeyboardView.Key.values().first { it.entry == digit }.viewId).performClick() }
        idle()
    }

    private fun clickOk(message: String, timeoutMs: Long = 5000) {
        lateinit var dialog: AlertDialog
        waitFor("the dialog \"$message\"", timeoutMs) {
            (activity.supportFragmentManager.fragments + activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
                .filterIsInstance<OkDialogSupportFragment>().mapNotNull { it.dialog as? AlertDialog }
                .firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }?.also { dialog = it } != null
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun visible(id: Int) = activity.findViewById<View>(id)?.isShown == true
    private fun title() = activity.findViewById<TextView>(R.id.connection_title)?.text?.toString()
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id
    private fun wifi() = app.getSystemService(WifiManager::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the app's main looper (and the host's part) until [condition] holds. */
    private fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what: destination ${destination()}, title ${title()}" }
            host()
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * The platform's part: starts the services the app asks for, and joins the Wi-Fi the app
     * connects to (Robolectric's Wi-Fi joins it on reconnect), reporting it available.
     */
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
