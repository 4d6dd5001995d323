/*
 * Drives the users screens through the activity: the single-user list with its remove-pairing
 * button, and the multi-user list behind HiddenFeature.MULTI_USER with selection and swipe to
 * remove. It also checks MultiUserManager's rules on removal, pairing the same id again, and
 * completion across restarts. The helpers start the activity, read the nav destination, lay out a
 * RecyclerView so its rows exist, confirm the latest dialog, and send a left swipe as raw touch
 * events. Pairing.tearDown removes all users after each test.
 */
package com.dortedex.bwc

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.bwc.Pairing.idleUntil
import com.dortedex.bwc.Pairing.pair
import com.dortedex.bwc.compatibility.HiddenFeature
import com.dortedex.bwc.connection.metadata.certificates.CertificateData
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.security.CredentialsPreferences
import com.dortedex.bwc.users.MultiUserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.KeyStore
import java.time.Duration

@RunWith(BwcTestRunner::class)
class UsersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Pairing.tearDown()

    /**
     * Idles after setup so the start destination and background loading have settled before any
     * click.
     */
    private fun start() = Robolectric.buildActivity(BWAActivity::class.java).setup().get().also { idleUntil() }

    private fun BWAActivity.destination() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    /**
     * Measures and lays out the list at 480x800 px; without a layout the RecyclerView creates no
     * rows, and getChildAt or findViewHolderForAdapterPosition would find nothing.
     */
    private fun BWAActivity.list(id: Int) = findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    private fun BWAActivity.confirmDialog(until: () -> Boolean) {
        // Idles first so the dialog posted by the click exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(until)
    }

    /**
     * The gesture starts at x=430 on the row's vertical middle and moves left in ten 40 px steps
     * 10 ms apart, 400 px in 110 ms; idling 2 s lets the swipe settle and any dialog appear.
     */
    private fun swipeLeft(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 430f, y, 0))
        for (i in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 430f - i * 40, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 30f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun usersListsThePairedUserAndRemovesItsPairing() {
        pair("u1", "Officer One")
        val activity = start()
        activity.findViewById<View>(R.id.user_info).performClick()
        idleUntil()
        val row = activity.list(R.id.users_list).getChildAt(0)
        assertEquals("Officer One", row.findViewById<TextView>(R.id.user_name).text.toString())

        // The alarm is captured before removal so its cancellation can be checked afterwards.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation
        row.findViewById<View>(R.id.remove_pairing_button).performClick()
        activity.confirmDialog { activity.destination() == R.id.welcomeFragment }

        assertEquals(R.id.welcomeFragment, activity.destination())
        assertEquals(0, MultiUserManager.numberOfUsers())
        // Removing the last user leaves the stored users JSON as an empty string.
        assertEquals("", CredentialsPreferences.getInstance().getCredential(Credential.USERS_JSON))
        // No AndroidKeyStore alias for u1's certificates may remain.
        assertTrue(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.aliases().toList().none { it.startsWith("CERTIFICATE_TAG_u1_") })
        // On a device the platform drops an alarm whose PendingIntent is cancelled.
        assertTrue(shadowOf(alarm).isCanceled)
    }

    @Test
    fun multiUsersSelectSwipeToRemoveAndNewPairing() {
        // The preference is committed before the activity starts, so the user button leads to the
        // multi-user list.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean(HiddenFeature.MULTI_USER.name, true).commit()
        pair("a", "Anna")
        pair("b", "Bo")
        val activity = start()
        activity.findViewById<View>(R.id.user_info).performClick()
        idleUntil()
        assertEquals(R.id.multiUsersFragment, activity.destination())

        activity.findViewById<View>(R.id.new_pairing_button).performClick()
        idleUntil()
        // New pairing opens the barcode scanner; back returns to the multi-user list.
        assertEquals(R.id.barcodeFragment, activity.destination())
        activity.onBackPressed()
        idleUntil()

        var list = activity.list(R.id.multi_users_list)
        // A local function reads the list variable at each call, so it sees the list again after
        // the reassignment below.
        fun marked(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.multi_user_selected_indicator).visibility
        assertEquals("Anna", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.multi_user_name).text.toString())
        // Anna is row 0 and unmarked; Bo, paired last, is the selected user.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(marked(0), marked(1)))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The list is laid out again so the rows are rebound with the new selection.
        list = activity.list(R.id.multi_users_list)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(marked(0), marked(1)))
        // Reloading from storage shows the selection was stored and not only shown.
        MultiUserManager.loadUsers() // as the app does when it starts again
        assertTrue(MultiUserManager.isUserSelected("a"))

        // The selected user cannot be swiped away while another user exists.
        swipeLeft(list, 0)
        // Swiping the selected row 0 opens no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // Bo in row 1 is not selected, so the swipe asks for confirmation and confirming removes
        // Bo.
        swipeLeft(list, 1)
        activity.confirmDialog { MultiUserManager.numberOfUsers() == 1 }
        assertEquals(listOf("a"), MultiUserManager.getAllUsers().map { it.userID })

        // Anna is now alone and can be swiped; removing the last user returns to Welcome.
        swipeLeft(activity.list(R.id.multi_users_list), 0)
        activity.confirmDialog { activity.destination() == R.id.welcomeFragment }
        assertEquals(R.id.welcomeFragment, activity.destination())
        assertEquals(0, MultiUserManager.numberOfUsers())
    }

    @Test
    fun selectedUserIsRemovableOnlyWhenAlone() = runBlocking {
        pair("a")
        pair("b")
        // "b", paired last, is selected, so it is not removable while "a" exists, and
        // deleteUser("b") leaves both users.
        assertFalse(MultiUserManager.isUserRemovable("b"))
        assertTrue(MultiUserManager.isUserRemovable("a"))
        MultiUserManager.deleteUser("b")
        assertEquals(2, MultiUserManager.numberOfUsers())
        MultiUserManager.deleteUser("a")
        // Once "a" is deleted, "b" is alone and becomes removable.
        assertTrue(MultiUserManager.isUserRemovable("b"))
        MultiUserManager.deleteUser("b")
        assertEquals(0, MultiUserManager.numberOfUsers())
    }

    @Test
    fun userScannedAgainReplacesTheStoredOne() {
        // The same id is paired twice, the first time without completing pairing.
        pair("u1", "Old name", completed = false)
        pair("u1", "New name")
        MultiUserManager.loadUsers()
        // One entry remains, with the second pairing's name and its completed state.
        assertEquals(listOf("New name"), MultiUserManager.getAllUsers().map { it.niceName })
        assertTrue(MultiUserManager.isCurrentUserPairingCompleted())
    }

    @Test
    fun pairingCompletedAfterARestartIsKeptWithTheGeneration() = runBlocking {
        pair("u1", completed = false)
        // This reload happens before the activation code, so completion must be written to storage
        // to survive the reload that follows.
        MultiUserManager.loadUsers() // the app restarts before the activation code is entered
        MultiUserManager.selectedUserPairingCompleted("123456")
        MultiUserManager.loadUsers()
        val fingerprint = MultiUserManager.selectedUserCertificateHexFingerprint()
        // A generation carrying the selected user's own fingerprint comes back with nothing left
        // to upload.
        val notUploaded = MultiUserManager.prepareGenerations(
            listOf(CertificateData(fingerprint, "server", "2026-01-01T00:00:00Z", "2028-01-01T00:00:00Z")))
        assertTrue(notUploaded.isEmpty())
    }
}
