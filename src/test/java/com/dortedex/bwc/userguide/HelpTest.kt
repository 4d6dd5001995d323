package com.dortedex.bwc.userguide

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.util.TapActivation
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app on Welcome and taps the toolbar's Help button. */
fun openHelp(beforeStart: () -> Unit = {}): BWAActivity {
    beforeStart()
    val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
    idle()
    activity.findViewById<View>(R.id.tool_bar_action_button).performClick()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** Taps a Help topic, then comes back to Help. */
fun Activity.tapTopic(id: Int): Int? {
    findViewById<View>(id).performClick()
    idle()
    return destination().also { onBackPressed(); idle() }
}

@RunWith(BwcTestRunner::class)
class HelpTest {
    @After
    fun realTime() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun topicsOpenTheirScreensAndAboutShowsTheVersion() {
        val activity = openHelp()
        assertEquals(R.id.helpFragment, activity.destination())
        assertEquals(activity.getString(R.string.help_user_guide), activity.findViewById<View>(R.id.user_guide).findViewById<TextView>(R.id.help_title).text)
        assertEquals(R.id.userGuideFragment, activity.tapTopic(R.id.user_guide))
        assertEquals(R.id.dailyUseFragment, activity.tapTopic(R.id.daily_use))
        assertEquals(R.id.privacyFragment, activity.tapTopic(R.id.privacy_policy))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.debug).visibility)

        activity.findViewById<View>(R.id.about).performClick()
        idle()
        val about = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(about.isShowing)
        assertEquals(activity.getString(R.string.bwa_about_version, "1.6.4"), about.findViewById<TextView>(android.R.id.message)!!.text.toString())
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(about.isShowing)
        assertEquals(R.id.helpFragment, activity.destination())
        assertEquals(R.id.reportAProblemDialog, activity.tapTopic(R.id.report_a_problem))
    }

    @Test
    fun debugRowShowsOnlyWithDebugConfigurations() {
        val activity = openHelp {
            RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("DEBUG_CONFIGURATIONS", true).commit()
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.debug).visibility)
        assertEquals(R.id.debugFragment, activity.tapTopic(R.id.debug))
    }

    @Test
    fun tapActivationNeedsTheTapsWithinTheInterval() {
        val taps = TapActivation(3)
        fun tapAt(millis: Long): Boolean { DateTimeUtils.setCurrentMillisFixed(millis); return taps.activated() }
        assertFalse(tapAt(10_000))
        assertFalse(tapAt(10_399))
        assertFalse(tapAt(10_799)) // 400 ms after the last tap: the count starts over
        assertFalse(tapAt(11_000))
        assertTrue(tapAt(11_300))
        assertFalse(tapAt(11_400)) // the count starts over after activation
        assertFalse(tapAt(11_500))
        assertTrue(tapAt(11_600))
    }
}
