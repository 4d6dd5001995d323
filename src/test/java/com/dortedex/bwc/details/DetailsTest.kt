package com.dortedex.bwc.details

import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.CameraTestApp
import com.dortedex.bwc.R
import com.dortedex.bwc.connectToStandIn
import com.dortedex.bwc.leaveStandIn
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.waitUntil
import com.dortedex.stub.camera.CameraRecordings
import com.dortedex.stub.camera.CameraStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId

@RunWith(BwcTestRunner::class)
@Config(application = CameraTestApp::class)
class DetailsTest {
    private val camera = CameraStandIn().also { CameraTestApp.camera = it }
    private val recordings = CameraRecordings(camera).apply { categories["1"] = "Traffic" }
    private val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @After
    fun close() = leaveStandIn(camera)

    private fun start(entry: Int?) = Robolectric.buildActivity(BWAActivity::class.java).setup().get().apply {
        Settings.System.putString(contentResolver, Settings.System.TIME_12_24, "24")
        connectToStandIn(camera, entry = entry)
    }

    private fun BWAActivity.openDetails() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.toDetails)
        waitUntil { findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.detailsFragment }
    }

    private fun BWAActivity.thumbnail() = (findViewById<ImageView>(R.id.thumbnail_image).drawable as? BitmapDrawable)?.bitmap

    @Test
    fun showsTheOpenedRecordingsDetails() {
        recordings.add(midnight + 3_600_000, 95_000, triggerOffsetMs = 30_000, categoryId = "1",
            description = "Stopped a car", gpsStart = 59.3293 to 18.0686, gpsStop = 59.33 to -18.07)
        val activity = start(R.id.toRecordingsList)
        val list = activity.findViewById<RecyclerView>(R.id.recording_list)
        waitUntil { (list.getChildAt(0)?.findViewById<ImageView>(R.id.recordings_thumbnail)?.drawable as? BitmapDrawable) != null }
        list.getChildAt(0).performClick()
        activity.openDetails()
        waitUntil { activity.thumbnail() != null }

        val texts = listOf(R.id.trigger_time, R.id.duration_time, R.id.trigger_type, R.id.category_name,
            R.id.location_start_value, R.id.location_end_value, R.id.notes).map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("${LocalDate.now()}, 01:00", "1 minute 35 seconds", "Holster", "Traffic",
            "59.329300, 18.068600", "59.330000, -18.070000", "Stopped a car"), texts)
        assertEquals(CameraRecordings.SCRUB_SIZE, activity.thumbnail()!!.run { width to height })
    }

    @Test
    fun detailsFetchAThumbnailNotYetCached() {
        recordings.add(midnight, 10_000)
        val activity = start(null)
        val viewModel = ViewModelProvider(activity)[BWAViewModel::class.java]
        VapixConnection.getRecordings(viewModel.device) { viewModel.currentRecording = it.single() }
        waitUntil { viewModel.currentRecording != null }
        activity.openDetails()
        waitUntil { activity.thumbnail() != null }
    }
}
