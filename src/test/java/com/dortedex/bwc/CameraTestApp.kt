package com.dortedex.bwc

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.dortedex.bwc.certificates.CertificateManager
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.extensions.navigateTo
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.stub.camera.CameraStandIn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app with its camera pointed at the camera stand-in that the test made. */
class CameraTestApp : BWAApplication() {
    override val device: Device get() = Device(address = camera.address, port = camera.port)

    override fun onCreate() {
        // The phone's clock shows the time of day (Robolectric's starts near 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        super.onCreate()
    }

    companion object {
        lateinit var camera: CameraStandIn
    }
}

/** Runs the main looper until [condition] holds. */
fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(20)
    }
}

/**
 * Until the connect flow runs in the tests: the QR code is taken as the Barcode screen does, the camera
 * is paired and the session opened with the calls the Connect screen makes, the connection service's
 * "Wi-Fi joined" broadcast is handed to ConnectionManager, and [entry] is opened as Connect does.
 */
fun BWAActivity.connectToStandIn(camera: CameraStandIn, userId: String = "officer1", entry: Int? = R.id.toRecordingsList) {
    val device = (application as BWAApplication).device.vapixDevice
    val session = runBlocking {
        MultiUserManager.addUser(CameraCredentials().apply { parseRawCredentials(camera.pairingQrContent(userId)) }, false)
        CertificateManager.initManager()
        val pin = camera.activationPin(userId)
        val certificate = CertificateManager.getPEMCertificate(MultiUserManager.selectedClientCertificateAlias(), true)!!
        val paired = CompletableDeferred<Unit>()
        VapixConnection.pairDeviceAsync(device, MultiUserManager.selectedUserCredentials(Credential.PAIRING_TOKEN),
            pin, "phone", certificate) { paired.complete(Unit) }
        paired.await()
        MultiUserManager.selectedUserPairingCompleted(pin)
        val session = CompletableDeferred<SessionData?>()
        VapixConnection.requestSessionToken(device, 1) { session.complete(it) }
        session.await()!!
    }
    ConnectionManager.setSessionData(session)
    ConnectionManager.onReceive(this, Intent("CONNECTION_SERVICE_WIFI").putExtra("STATE", StateName.CONNECTED))
    entry?.let { navigateTo(it) }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Ends the test's camera, and the users and session that would otherwise outlive the test in this JVM. */
fun leaveStandIn(camera: CameraStandIn) {
    camera.close()
    ConnectionManager.disconnectFromCamera()
    runBlocking { MultiUserManager.deleteAllUsers() }
}
