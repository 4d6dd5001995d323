/*
 * Logs in with access level 1 and opens the recordings tab: the app shows the Unauthorized screen
 * and its message while keeping the navigation bar and toolbar visible.
 */
package com.dortedex.bwc.authentication

import android.view.View
import android.widget.TextView
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class UnauthorizedTest {
    private val session = AppSession()

    @After
    fun tearDown() = session.close()

    @Test
    fun recordingsTabWithoutRecordingsAccessShowsUnauthorized() {
        // Access level 1 does not grant recordings, as the expected Unauthorized destination
        // shows.
        session.connectAndEnter(accessLevel = 1)
        val activity = session.activity
        activity.findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId = R.id.toRecordingsList
        // The tab switch is followed by a wait for the message to become visible; only then are
        // the destination and texts checked.
        session.waitFor("Unauthorized") { session.visible(R.id.unauthorized_message) }
        assertEquals(R.id.unauthorizedFragment, session.destination())
        assertEquals(activity.getString(R.string.unauthorized_message), activity.findViewById<TextView>(R.id.unauthorized_message).text.toString())
        assertTrue(session.visible(R.id.navigation_bar) && session.visible(R.id.toolbar))
    }
}
