/*
 * Starts the app with no users and checks the first-time Welcome screen: a help action in the
 * toolbar, the first-time title, the pair button, and no bottom navigation bar.
 */
package com.dortedex.bwc

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(BwcTestRunner::class)
class WelcomeTest {
    @Test
    fun appStartsOnWelcome() {
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        // Runs the posted main-looper work so Welcome is shown before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.toolbar_help_button), activity.findViewById<TextView>(R.id.tool_bar_action_button).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tool_bar_action_button).visibility)
        assertEquals(activity.getString(R.string.welcome_first_time_title), activity.findViewById<TextView>(R.id.welcome_title).text.toString())
        assertEquals(activity.getString(R.string.connect_button_pair), activity.findViewById<TextView>(R.id.pair_button).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.navigation_bar).visibility)
    }
}
