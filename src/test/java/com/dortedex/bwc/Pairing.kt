package com.dortedex.bwc

import android.os.Looper
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.util.Base64

/** Users added as the app adds them: the camera's QR content parsed, the user added, the activation code accepted. */
object Pairing {
    const val DAY = 86_400_000L
    private val b64 = Base64.getEncoder()

    /** QR content: hex version, then `!`-separated fields; p and n Base64, b the client certificate's start (hex seconds). */
    fun qr(id: String, name: String, certificateExpiresIn: Long): String {
        val fingerprint = b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(id.toByteArray()))
        // The client certificate is valid for 365 days (the default) from b.
        val notBefore = (DateTime.now().millis + certificateExpiresIn - 365 * DAY) / 1000
        return "1!sBWC-$id!ttoken-$id!i$id!p${b64.encodeToString("pass-$id".toByteArray())}!f$fingerprint" +
            "!b${notBefore.toString(16)}!n${b64.encodeToString(name.toByteArray())}!e20991231"
    }

    fun pair(id: String, name: String = "User $id", certificateExpiresIn: Long = 300 * DAY, completed: Boolean = true) = runBlocking {
        val credentials = CameraCredentials().apply { parseRawCredentials(qr(id, name, certificateExpiresIn)) }
        check(credentials.isValid())
        MultiUserManager.addUser(credentials, false)
        if (completed) MultiUserManager.selectedUserPairingCompleted("123456")
    }

    /** Users outlive a test in the sandbox, unlike a device's process: they go as the app removes them all. */
    fun tearDown() {
        runBlocking { MultiUserManager.deleteAllUsers() }
    }

    /** Runs the main looper until [done], giving the app's background coroutines time to finish. */
    fun idleUntil(done: () -> Boolean = { false }) {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }
}
