/*
 * Tests the recording details screen against recordings served by the session's camera. start sets
 * 24-hour time, creates the recordings store before connecting, then connects and waits for the
 * first screen. openDetails navigates by the toDetails action and waits for the thumbnail view.
 * One test opens a recording from the list, and the other sets the view model's current recording
 * directly, so its thumbnail is in no cache.
 */
package com.dortedex.bwc.details

import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.stub.camera.CameraRecordings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class DetailsTest {
    private val session = AppSession()
    /**
     * Lazy, so the store is made on first use; category "1" is named Traffic, which the details
     * show.
     */
    private val recordings by lazy { CameraRecordings(session.camera).apply { categories["1"] = "Traffic" } }
    /**
     * Today's local midnight in milliseconds, so midnight + 3 600 000 shows as 01:00 today.
     */
    private val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @After
    fun close() = session.close()

    private fun start(): BWAActivity {
        // 24-hour time makes the trigger time read 01:00.
        Settings.System.putString(session.app.contentResolver, Settings.System.TIME_12_24, "24")
        // Touching the lazy value creates the store before the connection lists recordings.
        recordings // the camera serves recordings from the start
        session.connectAndEnter()
        return session.activity
    }

    private fun waitUntil(condition: () -> Boolean) = session.waitFor("the details", 20_000, condition)

    private fun BWAActivity.openDetails() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.toDetails)
        waitUntil { session.destination() == R.id.detailsFragment && findViewById<View>(R.id.thumbnail_image)?.isShown == true }
    }

    private fun BWAActivity.thumbnail() = (findViewById<ImageView>(R.id.thumbnail_image).drawable as? BitmapDrawable)?.bitmap

    @Test
    fun showsTheOpenedRecordingsDetails() {
        // Starts at 01:00 and lasts 95 000 ms, shown as 1 minute 35 seconds; the stop longitude is
        // negative to check that the sign is shown.
        recordings.add(midnight + 3_600_000, 95_000, triggerOffsetMs = 30_000, categoryId = "1",
            description = "Stopped a car", gpsStart = 59.3293 to 18.0686, gpsStop = 59.33 to -18.07)
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.recording_list)
        // Waits for the first row's thumbnail, so the list has loaded and fetched it before the
        // click.
        waitUntil { (list.getChildAt(0)?.findViewById<ImageView>(R.id.recordings_thumbnail)?.drawable as? BitmapDrawable) != null }
        list.getChildAt(0).performClick()
        activity.openDetails()
        waitUntil { activity.thumbnail() != null }

        val texts = listOf(R.id.trigger_time, R.id.duration_time, R.id.trigger_type, R.id.category_name,
            R.id.location_start_value, R.id.location_end_value, R.id.notes).map { activity.findViewById<TextView>(it).text.toString() }
        // Coordinates show six decimals, e.g. 59.33 as 59.330000.
        assertEquals(listOf("${LocalDate.now()}, 01:00", "1 minute 35 seconds", "Holster", "Traffic",
            "59.329300, 18.068600", "59.330000, -18.070000", "Stopped a car"), texts)
        // The thumbnail shown has the scrub size's width and height.
        assertEquals(CameraRecordings.SCRUB_SIZE, activity.thumbnail()!!.run { width to height })
    }

    @Test
    fun detailsFetchAThumbnailNotYetCached() {
        val activity = start()
        // Added once the list has loaded, so the list never fetched its thumbnail.
        waitUntil { activity.findViewById<View>(R.id.no_recordings_view).isShown }
        recordings.add(midnight, 10_000)
        val viewModel = ViewModelProvider(activity)[BWAViewModel::class.java]
        // single() requires exactly one recording, the one just added.
        VapixConnection.getRecordings(viewModel.device) { viewModel.currentRecording = it.single() }
        waitUntil { viewModel.currentRecording != null }
        activity.openDetails()
        waitUntil { activity.thumbnail() != null }
    }
}
