package com.dortedex.bwc.recordinglist

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.dortedex.stub.camera.CameraRecordings
import com.dortedex.stub.camera.CameraStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class, qualifiers = "h800dp")
class RecordingsListTest {
    private val session = AppSession()
    private val recordings by lazy { CameraRecordings(session.camera).apply { categories["1"] = "Traffic" } }
    private val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @After
    fun close() = session.close()

    private fun start(): BWAActivity {
        Settings.System.putString(session.app.contentResolver, Settings.System.TIME_12_24, "24")
        recordings // the camera serves recordings from the start
        session.connectAndEnter()
        return session.activity
    }

    private fun waitUntil(condition: () -> Boolean) = session.waitFor("the list", 20_000, condition)

    private fun BWAActivity.rows() = findViewById<RecyclerView>(R.id.recording_list)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.thumbnail() = (findViewById<ImageView>(R.id.recordings_thumbnail).drawable as? BitmapDrawable)?.bitmap

    @Test
    fun listsRecordingsByDayWithThumbnailsAndOpensOne() {
        val today = recordings.add(midnight + 3_600_000, 95_000, triggerOffsetMs = 30_000, categoryId = "1")
        recordings.add(midnight - DAY + 7_200_000, 60_000, startTrigger = "Button")
        recordings.add(midnight - 5 * DAY, 3_725_000, triggerOffsetMs = 2_000, startTrigger = "Fall detection")
        val activity = start()
        val list = activity.rows()
        waitUntil { list.childCount == 3 && (0..2).all { list.getChildAt(it).thumbnail() != null } }

        val expected = listOf(listOf("01:00", "1 minute 35 seconds", "Traffic", "Holster"),
            listOf("02:00", "1 minute ", "", null), listOf("00:00", "1 hour 2 minutes 5 seconds", "", "Fall detection"))
        expected.forEachIndexed { i, (title, duration, category, trigger) ->
            val row = list.getChildAt(i)
            assertEquals(listOf(title, duration, category), listOf(row.text(R.id.recording_title), row.text(R.id.recording_duration), row.text(R.id.recording_description)))
            assertEquals(trigger, row.text(R.id.trigger_type_name).takeIf { row.findViewById<View>(R.id.trigger_type_name).isShown })
            assertEquals(CameraRecordings.SCRUB_SIZE, row.thumbnail()!!.run { width to height })
        }
        val day = { ms: Long -> DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())) }
        val weekday = DateTimeFormatter.ofPattern("EEEE", Locale.US).format(LocalDate.now().minusDays(5))
        assertEquals(mapOf(0 to Section(R.string.today, null, day(midnight)), 1 to Section(R.string.yesterday, null, day(midnight - DAY)),
            2 to Section(R.string.older, weekday, day(midnight - 5 * DAY))), (list.getItemDecorationAt(0) as Header).sectionHolders)

        list.getChildAt(0).performClick()
        waitUntil { session.destination() == R.id.playbackFragment && activity.findViewById<View>(R.id.video_view)?.isShown == true }
        assertEquals(today.recordingId, ViewModelProvider(activity)[BWAViewModel::class.java].currentRecordingId)
    }

    @Test
    fun emptyCameraThenRefreshedThenNotAnswering() {
        val activity = start()
        val noRecordings = activity.findViewById<View>(R.id.no_recordings_view)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)
        waitUntil { !refresh.isRefreshing }
        assertEquals(listOf(0, View.VISIBLE), listOf(activity.rows().childCount, noRecordings.visibility))

        recordings.add(midnight, 10_000)
        pull(refresh)
        waitUntil { activity.rows().childCount == 1 && !refresh.isRefreshing }
        assertEquals(View.INVISIBLE, noRecordings.visibility)

        // The camera does not answer: the list is emptied, as VapixConnection.getRecordings says.
        session.camera.close()
        pull(refresh)
        waitUntil { activity.rows().childCount == 0 && !refresh.isRefreshing }
        assertEquals(View.VISIBLE, noRecordings.visibility)
    }

    @Test
    fun rowLosingItsMetadataDropsTheTrigger() {
        recordings.add(midnight, 10_000, triggerOffsetMs = 1_000)
        val activity = start()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)
        waitUntil { activity.rows().childCount == 1 && !refresh.isRefreshing }
        assertEquals(View.VISIBLE, activity.rows().getChildAt(0).findViewById<View>(R.id.trigger_type_name).visibility)

        session.camera.method("recordings.cgi", "getRecordings") { throw CameraStandIn.CgiError(500, "busy") }
        pull(refresh)
        waitUntil { !refresh.isRefreshing }
        assertEquals(View.GONE, activity.rows().getChildAt(0).findViewById<View>(R.id.trigger_type_name).visibility)
    }

    @Test
    fun aThumbnailAskedForAgainWhileItRendersReachesTheNewView() {
        recordings.add(midnight, 10_000)
        val activity = start()
        waitUntil { activity.rows().childCount == 1 }
        val viewModel = ViewModelProvider(activity)[BWAViewModel::class.java]
        val info = viewModel.recordingInfoList.value!!.single()
        val views = List(2) { ImageView(activity).apply { tag = info.track.recordingId; activity.addContentView(this, ViewGroup.LayoutParams(10, 10)) } }
        val model = ThumbnailModel(viewModel.device)
        views.forEach { model.setThumbnail(it, info) }
        waitUntil { (views[1].drawable as? BitmapDrawable)?.bitmap != null }
    }

    /**
     * A finger pulls the list down from its top. The layout calls its refresh listener when its spinner's
     * animation ends as it is drawn, which Robolectric does not do: the listener is called as it would be.
     */
    private fun pull(layout: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        (1..10).forEach { layout.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10, MotionEvent.ACTION_MOVE, 100f, 10f + it * 60, 0)) }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, 610f, 0))
        assertTrue(layout.isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    companion object {
        private const val DAY = 24 * 3600 * 1000L
    }
}
