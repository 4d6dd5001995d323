package com.dortedex.bwc.video

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.metadata.recordings.RecordingMetadata
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.video.VideoTestApp.Companion.camera
import com.dortedex.bwc.video.VideoTestApp.Companion.idle
import com.dortedex.bwc.video.VideoTestApp.Companion.media
import com.dortedex.bwc.video.VideoTestApp.Companion.player
import com.dortedex.bwc.video.VideoTestApp.Companion.playerSetting
import com.dortedex.bwc.video.VideoTestApp.Companion.waitFor
import com.dortedex.bwc.video.fragments.PlaybackFragment
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video
import com.dortedex.stub.camera.CameraMedia
import androidx.lifecycle.ViewModelProvider
import com.dortedex.bwc.BWAViewModel
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant

@RunWith(BwcTestRunner::class)
@Config(application = VideoTestApp::class)
class PlaybackTest {

    private val start = Instant.parse("2024-03-05T10:00:00Z")
    private val stop = start.plusSeconds(60)
    private val trackId = "20240305_100000_ABCD_B1234"
    private val scrubId = "20240305_100000_ABCD_S1234"
    private lateinit var activity: BWAActivity
    private lateinit var fragment: PlaybackFragment

    @After
    fun tearDown() = VideoTestApp.tearDown(if (::fragment.isInitialized) fragment else null)

    private fun recording(id: String, eventId: String) = Recording().apply {
        recordingId = id
        this.eventId = eventId
        diskId = "SD_DISK"
        startTime = camTime(start)
        stopTime = camTime(stop)
        startTimeLocal = "2024-03-05T11:00:00.000000+01:00"
        stopTimeLocal = "2024-03-05T11:01:00.000000+01:00"
        video = Video(320, 180)
    }

    private fun camTime(at: Instant) = at.toString().replace("Z", ".000000Z")

    /** From the app's start: connected, on the recordings list, the recording opened as a row's click does. */
    private fun openPlayback() {
        media.add(CameraMedia.Recording(trackId, start, stop))
        media.add(CameraMedia.Recording(scrubId, start, stop))
        media.requests.clear()
        activity = VideoTestApp.startConnected()
        VideoTestApp.navigate(activity, R.id.toRecordingsList)
        waitFor("the categories") { ViewModelProvider(activity).get(BWAViewModel::class.java).supportsCategories() }
        val metadata = RecordingMetadata("", "", "", "", "", "", "", "", "", "", "", 7, trackId, scrubId,
            camTime(start), camTime(stop), "", "Holster", "Button", camTime(start.plusSeconds(20)), null)
        ViewModelProvider(activity).get(BWAViewModel::class.java).currentRecording =
            RecordingInfo(recording(trackId, "triggered"), recording(scrubId, "scrubber"), metadata)
        VideoTestApp.navController(activity).navigate(R.id.toPlayback)
        idle()
        fragment = VideoTestApp.currentFragment(activity) as PlaybackFragment
    }

    private fun exportStarts(id: String) = media.requests.filter { it.rawQuery.contains("recordingid=$id&") }
        .map { it.rawQuery.substringAfter("starttime=").substringBefore('&') }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun icon(id: Int) = shadowOf((view<ImageButton>(id)).drawable).createdFromResId

    private fun playbackStarted(startTime: String) = waitFor("playback from $startTime") {
        exportStarts(trackId).lastOrNull() == startTime && player(fragment).state == VideoPlayerState.PLAYING
    }

    @Test
    fun opensAtTriggerPausedOnFirstFrameThenPlaysAndPauses() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        val request = media.requests.last { it.rawQuery.contains(trackId) }
        assertTrue(request.toString(), request.rawQuery.endsWith("&stoptime=2024-03-05T10:01:00.000000Z"))
        idle(500)
        assertEquals(0L, player(fragment).presentationTimestampMicros)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
        assertTrue(view<TextView>(R.id.watermark).text.endsWith("\nofficer1, B1234"))

        view<View>(R.id.play_pause_btn).performClick()
        idle(1000)
        assertEquals(R.drawable.ic_pause, icon(R.id.play_pause_btn))
        assertTrue(fragment.playbackViewModel.seekbarProgress > 20_500)

        view<View>(R.id.play_pause_btn).performClick()
        idle(100)
        val pausedAt = fragment.playbackViewModel.seekbarProgress
        idle(500)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
        assertEquals(pausedAt, fragment.playbackViewModel.seekbarProgress)
    }

    private fun assertAnimating(id: Int) = view<JumpAnimationView>(id).let {
        assertTrue(it.jumpAnimator != null)
    }

    @Test
    fun jumpsFifteenSecondsWithAnimationsWithinTheRecording() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        idle(500)
        view<View>(R.id.jump_forward_btn).performClick()
        idle(100)
        assertAnimating(R.id.jump_forward_indicator)
        playbackStarted("2024-03-05T10:00:35.000000Z")

        view<View>(R.id.jump_back_btn).performClick()
        view<View>(R.id.jump_back_btn).performClick()
        idle(100)
        assertAnimating(R.id.jump_back_indicator)
        // Taps within half a second are one jump of 30 s; one more goes no further back than the start.
        playbackStarted("2024-03-05T10:00:05.000000Z")
        view<View>(R.id.jump_back_btn).performClick()
        playbackStarted("2024-03-05T10:00:00.000000Z")
        repeat(5) { view<View>(R.id.jump_forward_btn).performClick() }
        assertEquals(60_000L, fragment.playbackViewModel.seekbarProgress)
    }

    @Test
    fun stepsAFrameOnDoubleTapAndPlaysSlowlyWhileLongPressed() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        idle(300)
        val videoView = view<View>(R.id.video_view)
        val x = videoView.layoutParams.width * 0.75f
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L, MotionEvent.ACTION_DOWN to 120L, MotionEvent.ACTION_UP to 170L)
            .forEach { (action, at) -> videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, 50f, 0)) }
        waitFor("a frame step") { fragment.playbackViewModel.seekbarProgress == 20_040L }

        val down = SystemClock.uptimeMillis()
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50f, 0))
        idle(800)
        assertEquals(0.3f, playerSetting(player(fragment), "speed"))
        assertEquals(View.VISIBLE, view<View>(R.id.slowmotion_indicator).visibility)
        val slowFrom = fragment.playbackViewModel.seekbarProgress
        val since = System.currentTimeMillis()
        idle(1000)
        val advanced = fragment.playbackViewModel.seekbarProgress - slowFrom
        val elapsed = System.currentTimeMillis() - since
        assertTrue("advanced $advanced ms in $elapsed ms", advanced in elapsed * 15 / 100..elapsed * 60 / 100)
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 50f, 0))
        videoView.performClick() // the click that the lift makes
        idle(200)
        assertEquals(1f, playerSetting(player(fragment), "speed"))
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
    }

    @Test
    fun seekBarShowsScrubFramesAndPlaysToTheEnd() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        val seekBar = view<SeekBar>(R.id.seek_bar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        media.requests.clear()
        for (at in 50_000..58_000 step 2_000) {
            seekBar.progress = at
            idle(300)
        }
        // Frames of the scrub recording at the dragged-to seconds (one download at a time; a frame per second kept).
        waitFor("a scrub frame") { (view<ImageView>(R.id.scrub_view).drawable as? BitmapDrawable)?.bitmap?.width == 320 }
        assertTrue(exportStarts(scrubId).toString(), exportStarts(scrubId).any { it.matches(Regex("2024-03-05T10:00:5[02468].000000Z")) })
        assertEquals(View.VISIBLE, view<View>(R.id.scrub_view).visibility)
        listener.onStopTrackingTouch(seekBar)
        playbackStarted("2024-03-05T10:00:58.000000Z")
        idle(500)

        view<View>(R.id.play_pause_btn).performClick()
        waitFor("the end") { player(fragment).state == VideoPlayerState.STOPPED }
        idle(100)
        assertEquals(60_000L, fragment.playbackViewModel.seekbarProgress)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
    }

    @Test
    fun categoryAndDescriptionAreSavedToTheCameraAndAFailedSaveIsRetried() {
        if (media.categories.length() == 0) media.categories.put(JSONObject().put("category_id", "1").put("category_name", "Traffic"))
        openPlayback()
        media.updateFailures = 1
        view<Spinner>(R.id.category_spinner).setSelection(1)
        lateinit var retry: TwoButtonsDialogSupportFragment
        waitFor("the retry dialog") {
            fragment.parentFragmentManager.fragments.filterIsInstance<TwoButtonsDialogSupportFragment>().firstOrNull()?.also { retry = it } != null
        }
        (retry.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the category saved") { media.details[7]?.optString("category_id") == "1" }

        view<View>(R.id.description_text).performClick()
        idle(300)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(view<View>(R.id.description_bottom_sheet)).state)
        view<EditText>(R.id.description_input).setText("Stopped a car")
        view<View>(R.id.done_button).performClick()
        waitFor("the description saved") { media.details[7]?.optString("description") == "Stopped a car" }
        assertEquals("1", media.details[7]?.optString("category_id"))
    }
}
