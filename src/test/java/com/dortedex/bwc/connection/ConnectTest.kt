package com.dortedex.bwc.connection

import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.users.MultiUserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class ConnectTest {
    private val session = AppSession()
    private val camera get() = session.camera
    private val activity get() = session.activity

    @After
    fun tearDown() = session.close()

    @Test
    fun connectPairsWithActivationCodeRollsCertificatesAndEntersRecordings() {
        val user = session.startOnConnect()
        val roll = camera.rollServerCertificate()
        session.tapConnect()
        session.waitFor("the activation code keypad") { session.visible(R.id.activation_code_input) }
        session.enterCode(camera.activationPin(user))
        session.waitFor("Recordings") { session.destination() == R.id.recordingsListFragment }

        assertTrue(camera.users.getValue(user).paired)
        assertTrue(MultiUserManager.isCurrentUserPairingCompleted())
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
        val wrong = if (camera.activationPin(user) == "111111") "222222" else "111111"
        session.enterCode(wrong)
        session.waitFor("the wrong code's title") { session.title() == activity.getString(R.string.activation_code_error_title) }
        assertTrue(session.visible(R.id.activation_code_input))

        session.enterCode(wrong)
        session.waitFor("the second wrong code") { camera.users.getValue(user).pinAttempts == 2 }
        session.enterCode(wrong)
        session.clickOk(activity.getString(R.string.pairing_too_many_pin_attempts))
        session.waitFor("Welcome") { session.destination() == R.id.welcomeFragment }
        assertFalse(MultiUserManager.userExists(user))
    }

    @Test
    fun keepAliveKeepsTheStatusAndALostCameraLeadsBackToConnect() {
        session.connectAndEnter()
        var battery = -1
        ConnectionManager.setCameraStatsListener { metadata, _ -> battery = metadata.data?.batteryLevel ?: -1 }
        camera.status.put("batteryLevel", 42)
        session.waitFor("the next status", 12_000) { battery == 42 }

        camera.close()
        session.clickOk(activity.getString(R.string.wifi_connection_lost_message), 45_000)
        session.waitFor("Connect") { session.destination() == R.id.connectFragment }
        assertNull(ConnectionManager.getSessionData())
    }

    @Test
    fun backOnLiveDisconnects() {
        session.connectAndEnter(accessLevel = 1)
        assertEquals(R.id.liveFragment, session.destination())

        activity.onBackPressed()
        session.waitFor("the Wi-Fi left") { session.wifi().configuredNetworks.isEmpty() }
        assertNull(ConnectionManager.getSessionData())
        assertFalse(ConnectionManager.isConnectedToCamera())
    }

    @Test
    fun serverFingerprintThatDoesNotMatchIsRefused() {
        val qr = camera.pairingQrContent("other")
        session.startOnConnect(qr.replace(Regex("!f[^!]*"), "!f" + "A".repeat(43) + "="))
        session.tapConnect()
        session.clickOk(activity.getString(R.string.pairing_error_message), 45_000)
        assertFalse(session.visible(R.id.activation_code_input))
        assertTrue(camera.sessionTokens.isEmpty())
    }
}
