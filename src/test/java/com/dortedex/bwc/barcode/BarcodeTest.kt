/*
 * Drives the pairing flow from the Barcode screen under Robolectric. Each UI test grants
 * permissions, opens the app, presses pair, then writes a QR picture to a temporary PNG named by a
 * system property and idles the main looper until the navigation destination changes or a timeout
 * ends. Pairing content is built field by field, so a test can drop one field and see the content
 * rejected. After every test, cleanUp clears the property and deletes all users. Two tests need no
 * activity: one parses content directly, and the other gives the analyzer a frame without an
 * image.
 */
package com.dortedex.bwc.barcode

import android.Manifest
import android.media.Image
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageProxy
import androidx.navigation.findNavController
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.security.CredentialsPreferences
import com.dortedex.bwc.users.MultiUserManager
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(BwcTestRunner::class)
class BarcodeTest {
    /**
     * A Base64 SHA-256 digest of a fixed phrase, so it is the same in every test and in the key
     * store alias looked up below.
     */
    private val fingerprint = b64(MessageDigest.getInstance("SHA-256").digest("camera TLS certificate".toByteArray()))

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    /** Pairing content in the format CameraCredentials parses: hex version, then '!'-separated fields. */
    private fun content(userId: String, vararg drop: Char) = listOf("s" + "BWC-$userId", "t" + "token-$userId", "i$userId",
            "p" + b64("secret-$userId".toByteArray()), "f$fingerprint", "n" + b64("Officer $userId".toByteArray()), "e20301231")
            .filter { it[0] !in drop }.joinToString("!", prefix = "1!")

    /** Puts a 640x480 picture in front of the camera stand-in: white, with the QR code of the content at x, y. */
    private fun showPicture(content: String, size: Int = 300, x: Int = 170, y: Int = 90) {
        // The BitMatrix is exactly size by size pixels, quiet zone included, and qr[x, y] is true
        // where the pixel is dark.
        val qr = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val picture = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        for (px in 0 until 640) for (py in 0 until 480) {
            // A pixel is black only inside the square at x, y where the matrix is set. With the
            // defaults the code spans columns 170 to 469 and rows 90 to 389, centred because 170 +
            // 300 + 170 = 640 and 90 + 300 + 90 = 480.
            val black = px - x in 0 until size && py - y in 0 until size && qr[px - x, py - y]
            picture.setRGB(px, py, if (black) 0 else 0xffffff)
        }
        // deleteOnExit keeps the file until the JVM ends, so the path left in the property stays
        // readable for frames read after this method returns.
        val file = File.createTempFile("pairing", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        // Each call replaces the property, so a later showPicture in the same test swaps what the
        // next frames see.
        System.setProperty("bwc.camera.image", file.path)
    }

    /** No picture, no users: the app's credential store is a singleton that outlives a test's application in the sandbox. */
    @After
    fun cleanUp() = runBlocking {
        // Cleared so that the next test shows nothing until its own startOnBarcode has run.
        System.clearProperty("bwc.camera.image")
        MultiUserManager.deleteAllUsers()
    }

    /** Idles the main looper until the condition holds or the time is up; gives whether it held. */
    private fun idleUntil(millis: Long, condition: () -> Boolean): Boolean {
        // The condition is checked after each idle, so a change posted by the messages just run is
        // seen at once; the sleep lets the app's background threads run between rounds.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        // Reached only when the deadline passed without the condition ever holding; there is no
        // last check after the final sleep.
        return false
    }

    /**
     * Null when the controller has no current destination, and null never equals a fragment id in
     * the assertions.
     */
    private fun BWAActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    /**
     * The app started with its permissions granted and the pair button pressed: the Barcode screen. A picture is
     * shown only then, as a Barcode screen of an earlier test (whose activity the sandbox never ends) stays bound
     * to the camera stand-in until this one binds.
     */
    private fun startOnBarcode(): BWAActivity {
        // Granted before the activity is built, so its setup already sees both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.pair_button).performClick()
        // Runs the navigation posted by the click before the destination is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.barcodeFragment, activity.destination())
        return activity
    }

    /** Waits long, as two cores shared by several builds may take many seconds for the user's RSA key. */
    private fun scansTo(activity: BWAActivity, destination: Int) = idleUntil(60000) { activity.destination() == destination }

    /** Two seconds of frames (twenty) leave the app on the Barcode screen. */
    private fun staysOnBarcode(activity: BWAActivity) =
            assertFalse(idleUntil(2000) { activity.destination() != R.id.barcodeFragment })

    @Test
    fun scannedQrAddsUserWithClientCertificateAndMovesToConnect() {
        val activity = startOnBarcode()
        showPicture(content("u1"))

        // Uses the long wait, as reaching Connect includes making the user's key.
        assertTrue(scansTo(activity, R.id.connectFragment))
        assertTrue(MultiUserManager.userExists("u1"))
        assertTrue(CredentialsPreferences.getInstance().getCredential(Credential.USERS_JSON).contains("u1"))
        // load(null) is required before any lookup in this key store.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The alias joins the user id and the server fingerprint from the pairing content.
        val certificate = keyStore.getCertificate("CERTIFICATE_TAG_u1_$fingerprint") as X509Certificate
        // verify with the certificate's own public key passes only for a self-signed certificate
        // whose key matches the stored one.
        certificate.verify(certificate.publicKey)
        assertTrue(keyStore.getKey("CERTIFICATE_TAG_u1_$fingerprint", null) is PrivateKey)
    }

    @Test
    fun qrOffCentreOrInvalidIsNotAcceptedAndScanningGoesOn() {
        val activity = startOnBarcode()
        // A 240 px code at 10, 10 sits in the top-left corner rather than the centre, and the app
        // must ignore it.
        showPicture(content("u2"), size = 240, x = 10, y = 10)
        staysOnBarcode(activity)
        // Without the 'e' field the content still parses but is not valid.
        showPicture(content("u2", 'e'))
        staysOnBarcode(activity)
        assertFalse(MultiUserManager.userExists("u2"))

        // The same content, now centred, is accepted, which shows scanning went on after both
        // rejections.
        showPicture(content("u2"))
        assertTrue(scansTo(activity, R.id.connectFragment))
    }

    @Test
    fun knownUserRefusedAndComingBackScansAgain() {
        val activity = startOnBarcode()
        showPicture(content("u3"))
        assertTrue(scansTo(activity, R.id.connectFragment))

        // Back leads to Barcode with the u3 picture still shown; as a known user it must not move
        // on, and the count stays 1.
        activity.onBackPressedDispatcher.onBackPressed()
        staysOnBarcode(activity)
        assertEquals(1, MultiUserManager.numberOfUsers())

        showPicture(content("u4"))
        assertTrue(scansTo(activity, R.id.connectFragment))
        assertTrue(MultiUserManager.userExists("u4"))
        assertEquals(2, MultiUserManager.numberOfUsers())
    }

    @Test
    fun qrFieldsParsedAndChecked() {
        // Appends x, b and r fields after the standard ones; the "1" prefix parses as hex to
        // version 1L.
        val credentials = CameraCredentials().apply { parseRawCredentials(content("u5") + "!x" + "second!b5f5e1000!r5f5e1001") }
        with(credentials) {
            assertEquals(listOf<Any?>(1L, "BWC-u5", "token-u5", "u5", "secret-u5", fingerprint, "Officer u5", "20301231", "second", "5f5e1000", "5f5e1001"),
                    listOf(version, ssid, pairingToken, userID, passPhrase, userCertFingerPrint, niceName, tokenExpiry,
                            secondaryUserCertFingerPrint, notValidBefore, secondaryUserCertNotValidBefore))
            assertTrue(isValid())
        }
        // Dropping any one of s, t, i, p, f or e in turn must make the content invalid.
        for (field in "stipfe") {
            assertFalse("without $field", CameraCredentials().apply { parseRawCredentials(content("u5", field)) }.isValid())
        }
        // A p field whose value is not Base64 makes the content invalid.
        assertFalse(CameraCredentials().apply { parseRawCredentials(content("u5", 'p') + "!p%%") }.isValid())
        // A leading "z" makes the hex version unparseable, which gives -1.
        assertEquals(-1L, CameraCredentials().apply { parseRawCredentials("z" + content("u5")) }.version)
    }

    @Test
    fun frameWithoutImageIsClosed() {
        // The result callback is empty, as a frame without an image yields nothing.
        val analyzer = BarcodeAnalyzer(BarcodeScanning.getClient(BarcodeScannerOptions.Builder().build())) {}
        var closed = false
        analyzer.analyze(object : ImageProxy {
            override val image: Image? = null
            override fun close() { closed = true }
        })
        // The frame must be closed even without an image; CameraX image analysis delivers no
        // further frames until the current one is closed.
        assertTrue(closed)
    }
}
