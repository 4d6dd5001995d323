/*
 * Tests the Welcome screen's permission step under the app's host runner. The app opens on
 * Welcome, Pair is pressed with location and camera both missing, and the test answers the app's
 * permission request itself. Granting both must lead to the barcode screen. Refusing both must
 * keep the rows; a second Pair press must then show a dialog that opens this app's details in
 * Settings, while Welcome stays the destination. After each action the main looper is idled so the
 * app's posted work runs before the asserts.
 */
package com.dortedex.bwc.pairing

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.firstTimeAppUseOccurred
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(BwcTestRunner::class)
class WelcomePermissionsTest {
    /**
     * The exact array and order the app must request, since answer compares the request with it;
     * only coarse location is expected, not fine.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)

    /** A second start (the first use is over) on Welcome, pair button pressed with both permissions missing. */
    private fun startAndPressPair(): BWAActivity {
        RuntimeEnvironment.getApplication().firstTimeAppUseOccurred()
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        // Runs the work posted while the activity was set up, before Pair is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.pair_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun answer(activity: BWAActivity, result: Int) {
        // The last request the activity made; its request code is sent back so the activity takes
        // the result as the answer to its own request.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        // Robolectric delivers no result itself, so the callback is invoked with one result per
        // requested permission, two here.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun missingPermissionsListedRequestedAndOnceGrantedMoveOn() {
        val activity = startAndPressPair()
        val rows = activity.findViewById<RelativeLayout>(R.id.permissions_container)
        assertEquals(View.VISIBLE, rows.visibility)
        assertEquals(listOf(R.string.permission_to_access_location_text, R.string.permission_to_access_camera_text).map { activity.getString(it) },
                (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.permission_description).text.toString() })

        // The grant is also set on the application, so a later check of the granted state agrees
        // with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        answer(activity, PackageManager.PERMISSION_GRANTED)

        assertEquals(R.id.barcodeFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun refusalShowsDialogThatOpensAppSettings() {
        val activity = startAndPressPair()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*permissions)
        answer(activity, PackageManager.PERMISSION_DENIED)
        // After the refusal, a row still stands for each of the two missing permissions.
        assertEquals(2, activity.findViewById<RelativeLayout>(R.id.permissions_container).childCount)

        // With both permissions refused, pressing Pair again shows the go-to-settings dialog.
        activity.findViewById<View>(R.id.pair_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.permissions_go_to_settings_dialog_text), dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Takes the intent that the dialog's positive button started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), intent.data)
        // Opening Settings does not navigate, so Welcome stays the current destination.
        assertEquals(R.id.welcomeFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }
}
