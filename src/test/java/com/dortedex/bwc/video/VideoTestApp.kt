package com.dortedex.bwc.video

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.bwc.certificates.CertificateManager
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.login.ConnectionService
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.connection.wifi.StateName
import com.dortedex.bwc.extensions.navigateTo
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.bwc.video.fragments.BaseVideoFragment
import com.dortedex.stub.camera.CameraMedia
import com.dortedex.stub.camera.CameraStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The app with its camera at the stand-in. */
class VideoTestApp : BWAApplication() {
    override val device get() = Device(address = camera.address, port = camera.port)

    companion object {
        val camera by lazy { CameraStandIn() }
        val media by lazy { CameraMedia(camera) }
        const val USER = "officer1"

        /**
         * Starts the app, and leaves it connected as the connect screen does: the user added from the
         * camera's QR content and paired with its client certificate, Wi-Fi reported joined, the
         * session token asked of the camera (through the app's own TLS login).
         */
        fun startConnected(): BWAActivity {
            val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
            idle()
            val qr = camera.pairingQrContent(USER)
            runBlocking { MultiUserManager.addUser(CameraCredentials().apply { parseRawCredentials(qr) }) }
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            camera.users.getValue(USER).apply {
                clientCertificates += keyStore.getCertificate(MultiUserManager.selectedClientCertificateAlias()) as X509Certificate
                paired = true
            }
            MultiUserManager.selectedUserPairingCompleted(camera.activationPin(USER))
            runBlocking { CertificateManager.initManager() }
            ConnectionManager.onReceive(activity, Intent().putExtra(ConnectionService.STATE, StateName.CONNECTED))
            val session = CompletableFuture<SessionData?>()
            VapixConnection.requestSessionToken((activity.application as BWAApplication).device.vapixDevice, 1) { session.complete(it) }
            ConnectionManager.setSessionData(session.get(30, TimeUnit.SECONDS)!!)
            return activity
        }

        /** The users go as the app removes them all; a stream still open is stopped. */
        fun tearDown(fragment: Fragment?) {
            fragment?.let { player(it).stopStreamAsync() }
            runBlocking { MultiUserManager.deleteAllUsers() }
        }

        fun navigate(activity: BWAActivity, target: Int) {
            activity.navigateTo(target)
            idle()
        }

        fun navController(activity: BWAActivity) = Navigation.findNavController(activity, R.id.nav_host_fragment)

        fun currentFragment(activity: BWAActivity): Fragment =
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

        fun player(fragment: Fragment): VideoPlayer =
            BaseVideoFragment::class.java.getDeclaredField("videoPlayer").apply { isAccessible = true }.get(fragment) as VideoPlayer

        /** A private setting of the stand-in player, read as the renderer would apply it. */
        fun playerSetting(player: VideoPlayer, name: String): Any? =
            VideoPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(player)

        /** Lets the app's threads and the main looper (its clock kept with real time) run for [millis]. */
        fun idle(millis: Long = 0) {
            val end = System.currentTimeMillis() + millis
            var last = System.currentTimeMillis()
            do {
                Thread.sleep(10)
                val now = System.currentTimeMillis()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
                last = now
            } while (now < end)
        }

        fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!condition()) {
                assertTrue("Timed out waiting for $what", System.currentTimeMillis() < end)
                idle(20)
            }
        }
    }
}
