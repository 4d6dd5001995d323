/*
 * Runs pairing and connecting end to end against the camera that TestBWAApplication starts, with
 * the app's device pointed at that camera's address and port. Each test works through its own
 * AppSession. startOnConnect adds a user from the camera's QR content and reaches Connect, and
 * waitFor pumps services, Wi-Fi and the main looper until a screen condition holds. tearDown
 * closes the session. Assertions compare the camera's recorded users, tokens and certificates with
 * ConnectionManager's state. One test drives ConnectionService and a DisconnectingState directly,
 * without the UI.
 */
package com.dortedex.bwc.connection

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.login.ConnectionService
import com.dortedex.bwc.connection.statemachine.Message
import com.dortedex.bwc.connection.wifi.Credentials
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.connection.wifi.WifiController
import com.dortedex.bwc.connection.wifi.states.Command
import com.dortedex.bwc.connection.wifi.states.DisconnectingState
import com.dortedex.bwc.users.MultiUserManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class ConnectTest {
    /**
     * One session per test instance; its init clears the LiveData observers left by earlier tests.
     */
    private val session = AppSession()
    /**
     * Getters, so they follow the activity that the session's latest startOnConnect built.
     */
    private val camera get() = session.camera
    private val activity get() = session.activity

    @After
    fun tearDown() = session.close()

    @Test
    fun connectPairsWithActivationCodeRollsCertificatesAndEntersRecordings() {
        val user = session.startOnConnect()
        // Rolled before connecting, so the app meets a new server certificate during this
        // connection.
        val roll = camera.rollServerCertificate()
        session.tapConnect()
        session.waitFor("the activation code keypad") { session.visible(R.id.activation_code_input) }
        // the blurred snapshot behind the keypad is made from a bitmap that the U8_4 blur takes
        assertEquals(Bitmap.Config.ARGB_8888, (activity.findViewById<ImageView>(R.id.connect_in_progress).drawable as BitmapDrawable).bitmap.config)
        // the intro animation's end is heard once, not once per frame
        val intro = activity.findViewById<LottieAnimationView>(R.id.camera_image_zoom_out)
        // Reaches lottieDrawable.animator.listeners by reflection; a set of size one means the end
        // listener was added once.
        assertEquals(1, ReflectionHelpers.getField<Set<*>>(ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(intro, "lottieDrawable"), "animator"), "listeners").size)
        session.enterCode(camera.activationPin(user))
        session.waitFor("Recordings") { session.destination() == R.id.recordingsListFragment }

        assertTrue(camera.users.getValue(user).paired)
        assertTrue(MultiUserManager.isCurrentUserPairingCompleted())
        // The app's token is the only one the camera issued, so exactly one session was made.
        assertEquals(ConnectionManager.getSessionData()?.sessionToken, camera.sessionTokens.single())
        // the client certificate made for the rolled server certificate is uploaded
        session.waitFor("the new client certificate") { camera.users.getValue(user).clientCertificates.size == 2 }
        assertTrue(roll in camera.serverCertificates)
    }

    @Test
    fun wrongActivationCodeShowsItsErrorAndTheThirdDeletesTheUser() {
        val user = session.startOnConnect()
        session.tapConnect()
        session.waitFor("the activation code keypad") { session.visible(R.id.activation_code_input) }
        // Either fixed value is wrong unless it equals the real PIN, which this choice rules out.
        val wrong = if (camera.activationPin(user) == "111111") "222222" else "111111"
        session.enterCode(wrong)
        session.waitFor("the wrong code's title") { session.title() == activity.getString(R.string.activation_code_error_title) }
        assertTrue(session.visible(R.id.activation_code_input))

        session.enterCode(wrong)
        // The second wrong code changes no title, so the camera's attempt counter is watched
        // instead.
        session.waitFor("the second wrong code") { camera.users.getValue(user).pinAttempts == 2 }
        session.enterCode(wrong)
        session.clickOk(activity.getString(R.string.pairing_too_many_pin_attempts))
        session.waitFor("Welcome") { session.destination() == R.id.welcomeFragment }
        assertFalse(MultiUserManager.userExists(user))
    }

    @Test
    fun pairingAnswerWithAnUnknownCodeShowsTheError() {
        val user = session.startOnConnect()
        session.tapConnect()
        session.waitFor("the activation code keypad") { session.visible(R.id.activation_code_input) }
        // Makes the camera answer the pair call with FAILED and code 42, for which the app shows
        // its general pairing error.
        camera.method("pairing.cgi", "pair") { JSONObject().put("status", "FAILED").put("code", 42) }
        session.enterCode(camera.activationPin(user))
        session.clickOk(activity.getString(R.string.pairing_error_message))
        assertFalse(camera.users.getValue(user).paired)
    }

    @Test
    fun keepAliveKeepsTheStatusAndALostCameraLeadsBackToConnect() {
        session.connectAndEnter()
        var battery = -1
        // -1 means no level yet, and also stands in when the status has no data.
        ConnectionManager.setCameraStatsListener { metadata, _ -> battery = metadata.data?.batteryLevel ?: -1 }
        camera.status.put("batteryLevel", 42)
        // The 12-second timeout covers the wait for the next keep-alive status.
        session.waitFor("the next status", 12_000) { battery == 42 }

        camera.close()
        // With the camera closed, the long timeout leaves room for the app to notice the lost
        // connection.
        session.clickOk(activity.getString(R.string.wifi_connection_lost_message), 45_000)
        session.waitFor("Connect") { session.destination() == R.id.connectFragment }
        assertNull(ConnectionManager.getSessionData())
    }

    @Test
    fun backOnLiveDisconnects() {
        // Access level 1 makes Connect open Live rather than Recordings.
        session.connectAndEnter(accessLevel = 1)
        assertEquals(R.id.liveFragment, session.destination())

        activity.onBackPressed()
        // Leaving the camera's Wi-Fi shows up as no configured networks.
        session.waitFor("the Wi-Fi left") { session.wifi().configuredNetworks.isEmpty() }
        assertNull(ConnectionManager.getSessionData())
        assertFalse(ConnectionManager.isConnectedToCamera())
    }

    @Test
    fun wifiServiceAndStatesLetGoOfTheNetwork() {
        val connectivity = session.app.getSystemService(ConnectivityManager::class.java)
        // Creating and destroying the service must leave no network callback registered.
        Robolectric.buildService(ConnectionService::class.java).create().destroy()
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())

        // A CONNECT to another camera goes on to CONNECTING without dropping the network first
        val network = ShadowNetwork.newInstance(7)
        // Bound first, so the check below shows the state kept the binding while handling CONNECT.
        connectivity.bindProcessToNetwork(network)
        val next = mutableListOf<StateName>()
        // The last lambda records each next state that the state asks for.
        DisconnectingState(WifiController(session.app.getSystemService(WifiManager::class.java), connectivity), {}, StateName.DISCONNECTING,
                           { name, _ -> next += name }).enter(Message(Command.CONNECT, misc = Credentials("other", "pass")))
        assertEquals(listOf(StateName.CONNECTING), next)
        assertEquals(network, connectivity.boundNetworkForProcess)
    }

    @Test
    fun serverFingerprintThatDoesNotMatchIsRefused() {
        val qr = camera.pairingQrContent("other")
        // Replaces the f field with another Base64 value, so the server's certificate cannot match
        // it.
        session.startOnConnect(qr.replace(Regex("!f[^!]*"), "!f" + "A".repeat(43) + "="))
        session.tapConnect()
        session.clickOk(activity.getString(R.string.pairing_error_message), 45_000)
        assertFalse(session.visible(R.id.activation_code_input))
        // The refusal comes before any session is made, so the camera issued no token.
        assertTrue(camera.sessionTokens.isEmpty())
    }
}
