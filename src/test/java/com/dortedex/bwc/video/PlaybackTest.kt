/*
 * Exercises the playback screen against CameraRecordings holding one 60 s recording whose trigger
 * lies 20 s in. openPlayback connects, waits for the recording's row and category support, taps
 * the row and keeps the PlaybackFragment. The other helpers read views, icon resources and the
 * player's private fields by reflection. Positions are checked two ways: through the start times
 * of the camera's export requests for the main or scrub recording, and through the view model's
 * seekbarProgress in milliseconds from the recording's start. The last test only checks the export
 * URL built by VapixUrlBuilder.
 */
package com.dortedex.bwc.video

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.dortedex.bwc.util.VapixUrlBuilder
import com.dortedex.bwc.video.fragments.PlaybackFragment
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.stub.camera.CameraRecordings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.time.Instant

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class PlaybackTest {
    private val session = AppSession()
    /**
     * Registers one category with id "1", the categoryId the category test later expects to be
     * saved.
     */
    private val recordings by lazy { CameraRecordings(session.camera).apply { categories["1"] = "Traffic" } }
    /**
     * A 60 000 ms recording with its trigger 20 000 ms in, so playback opens 20 s in and the
     * export's stoptime is 60 s in; created on first use.
     */
    private val recording by lazy { recordings.add(Instant.parse("2024-03-05T10:00:00Z").toEpochMilli(), 60_000, triggerOffsetMs = 20_000) }
    /**
     * Id for exports of the main recording; scrubId below is the one scrub frames are exported
     * from.
     */
    private val trackId get() = recording.recordingId
    private val scrubId get() = recording.scrubberId
    private lateinit var fragment: PlaybackFragment

    @After
    fun tearDown() = session.close()

    /** From the app's start: connected, on the recordings list, the recording's row tapped. */
    private fun openPlayback() {
        // Touching the lazy recording adds it to the camera before the app connects, so the list
        // has its row.
        recording
        session.connectAndEnter(userId = "officer1")
        val list = view<RecyclerView>(R.id.recording_list)
        // Waits on both, so the row is tapped only once the view model reports category support.
        session.waitFor("the recording and categories") {
            list.childCount == 1 && ViewModelProvider(session.activity)[BWAViewModel::class.java].supportsCategories()
        }
        list.getChildAt(0).performClick()
        session.waitFor("Playback") { session.destination() == R.id.playbackFragment }
        session.idle()
        fragment = session.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first() as PlaybackFragment
    }

    /**
     * The trailing "&" keeps an id from matching a longer id that starts with it, for example "1"
     * against "recordingid=12&". The start time is cut out up to the next "&", in request order,
     * so the last element is the newest export.
     */
    private fun exportStarts(id: String) = recordings.requests.filter { it.rawQuery.contains("recordingid=$id&") }
        .map { it.rawQuery.substringAfter("starttime=").substringBefore('&') }

    private fun <T : View> view(id: Int): T = session.activity.findViewById(id)

    /**
     * The resource id the button's current drawable was created from, as recorded by Robolectric's
     * shadow.
     */
    private fun icon(id: Int) = shadowOf((view<ImageButton>(id)).drawable).createdFromResId

    /**
     * Read afresh on each call from the fragment's private videoPlayer field.
     */
    private fun player(): VideoPlayer = ReflectionHelpers.getField(fragment, "videoPlayer")
    private fun playerSetting(name: String): Any? = ReflectionHelpers.getField(player(), name)

    /**
     * Needs both conditions: the newest export of the main recording starts at the given time and
     * the player is PLAYING, so a player still playing an older export does not pass.
     */
    private fun playbackStarted(startTime: String) = session.waitFor("playback from $startTime") {
        exportStarts(trackId).lastOrNull() == startTime && player().state == VideoPlayerState.PLAYING
    }

    @Test
    fun opensAtTriggerPausedOnFirstFrameThenPlaysAndPauses() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        val request = recordings.requests.last { it.rawQuery.contains(trackId) }
        // The stop time is the recording's end, 60 s after its start.
        assertTrue(request.toString(), request.rawQuery.endsWith("&stoptime=2024-03-05T10:01:00.000000Z"))
        session.idle(500)
        // Half a second after opening, the player is still on its first frame, and the button
        // offers play.
        assertEquals(0L, player().presentationTimestampMicros)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
        // The watermark's last line ends with the user id passed to connectAndEnter.
        assertTrue(view<TextView>(R.id.watermark).text.endsWith("\nofficer1, BWC0001"))

        view<View>(R.id.play_pause_btn).performClick()
        session.idle(1000)
        assertEquals(R.drawable.ic_pause, icon(R.id.play_pause_btn))
        // Progress counts from the recording's start, so more than 20 500 means at least half a
        // second played past the 20 000 ms trigger.
        assertTrue(fragment.playbackViewModel.seekbarProgress > 20_500)

        view<View>(R.id.play_pause_btn).performClick()
        session.waitFor("the pause", 5_000) { icon(R.id.play_pause_btn) == R.drawable.ic_play }
        // Lets the pause settle; the position read next must then stay the same over the following
        // 500 ms.
        session.idle(300)
        val pausedAt = fragment.playbackViewModel.seekbarProgress
        session.idle(500)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
        assertEquals(pausedAt, fragment.playbackViewModel.seekbarProgress)
    }

    /**
     * An indicator counts as animating while its jumpAnimator is set.
     */
    private fun assertAnimating(id: Int) = view<JumpAnimationView>(id).let {
        assertTrue(it.jumpAnimator != null)
    }

    @Test
    fun jumpsFifteenSecondsWithAnimationsWithinTheRecording() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        session.idle(500)
        view<View>(R.id.jump_forward_btn).performClick()
        session.idle(100)
        assertAnimating(R.id.jump_forward_indicator)
        // One jump forward from the 20 s trigger: the export restarts at 35 s.
        playbackStarted("2024-03-05T10:00:35.000000Z")

        view<View>(R.id.jump_back_btn).performClick()
        view<View>(R.id.jump_back_btn).performClick()
        session.idle(100)
        assertAnimating(R.id.jump_back_indicator)
        // Taps within half a second are one jump of 30 s; one more, after a second played from 5 s, goes no further back than the start.
        playbackStarted("2024-03-05T10:00:05.000000Z")
        session.idle(500)
        view<View>(R.id.play_pause_btn).performClick()
        session.idle(1000)
        view<View>(R.id.jump_back_btn).performClick()
        playbackStarted("2024-03-05T10:00:00.000000Z")
        // Five taps are 75 s from 0 s, past the 60 s recording, so the seekbar stops at its end,
        // 60 000 ms.
        repeat(5) { view<View>(R.id.jump_forward_btn).performClick() }
        assertEquals(60_000L, fragment.playbackViewModel.seekbarProgress)
    }

    @Test
    fun stepsAFrameOnDoubleTapAndPlaysSlowlyWhileLongPressed() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        session.idle(300)
        val videoView = view<View>(R.id.video_view)
        // Touches land three quarters across the view's width and 50 px down.
        val x = videoView.layoutParams.width * 0.75f
        val t = SystemClock.uptimeMillis()
        // Two taps 120 ms apart, each held 50 ms, all with the same down time t, make the double
        // tap.
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L, MotionEvent.ACTION_DOWN to 120L, MotionEvent.ACTION_UP to 170L)
            .forEach { (action, at) -> videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, 50f, 0)) }
        // The step moves the position from 20 000 to 20 040 ms.
        session.waitFor("a frame step") { fragment.playbackViewModel.seekbarProgress == 20_040L }

        val down = SystemClock.uptimeMillis()
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50f, 0))
        // Held for 800 ms without lifting, which counts as a long press and switches the player to
        // speed 0.3.
        session.idle(800)
        assertEquals(0.3f, playerSetting("speed"))
        assertEquals(View.VISIBLE, view<View>(R.id.slowmotion_indicator).visibility)
        val slowFrom = fragment.playbackViewModel.seekbarProgress
        val since = System.currentTimeMillis()
        session.idle(1000)
        val advanced = fragment.playbackViewModel.seekbarProgress - slowFrom
        val elapsed = System.currentTimeMillis() - since
        // At speed 0.3 the position should gain about 30 % of wall time; the check allows 15 % to
        // 60 %, for example 150 to 600 ms over 1000 ms.
        assertTrue("advanced $advanced ms in $elapsed ms", advanced in elapsed * 15 / 100..elapsed * 60 / 100)
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 50f, 0))
        videoView.performClick() // the click that the lift makes
        session.idle(200)
        // Lifting restores normal speed, and playback stays paused.
        assertEquals(1f, playerSetting("speed"))
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
    }

    @Test
    fun seekBarShowsScrubFramesAndPlaysToTheEnd() {
        openPlayback()
        playbackStarted("2024-03-05T10:00:20.000000Z")
        val seekBar = view<SeekBar>(R.id.seek_bar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        // Cleared so exportStarts(scrubId) sees only scrub exports made during the drag.
        recordings.requests.clear()
        // Drags to 50, 52, 54, 56 and 58 s, pausing 300 ms at each.
        for (at in 50_000..58_000 step 2_000) {
            seekBar.progress = at
            session.idle(300)
        }
        // Frames of the scrub recording at the dragged-to seconds (one download at a time; a frame per second kept).
        session.waitFor("a scrub frame") { (view<ImageView>(R.id.scrub_view).drawable as? BitmapDrawable)?.bitmap?.width == CameraRecordings.SCRUB_SIZE.first }
        // At least one scrub export starts at one of the even seconds dragged to; on failure the
        // message lists every start.
        assertTrue(exportStarts(scrubId).toString(), exportStarts(scrubId).any { it.matches(Regex("2024-03-05T10:00:5[02468].000000Z")) })
        assertEquals(View.VISIBLE, view<View>(R.id.scrub_view).visibility)
        listener.onStopTrackingTouch(seekBar)
        // Releasing the seek bar at 58 000 ms restarts the main export at 58 s.
        playbackStarted("2024-03-05T10:00:58.000000Z")
        session.idle(500)

        view<View>(R.id.play_pause_btn).performClick()
        // Plays the last 2 s to the end of the recording, where the player stops.
        session.waitFor("the end") { player().state == VideoPlayerState.STOPPED }
        session.idle(100)
        assertEquals(60_000L, fragment.playbackViewModel.seekbarProgress)
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
    }

    @Test
    fun categoryAndDescriptionAreSavedToTheCameraAndAFailedSaveIsRetried() {
        openPlayback()
        // The camera fails the next update once, so the first save opens the retry dialog and the
        // retry succeeds.
        recordings.updateFailures = 1
        view<Spinner>(R.id.category_spinner).setSelection(1)
        lateinit var retry: TwoButtonsDialogSupportFragment
        session.waitFor("the retry dialog") {
            // Keeps the dialog it finds in retry, so the positive button can be clicked after the
            // wait.
            fragment.parentFragmentManager.fragments.filterIsInstance<TwoButtonsDialogSupportFragment>().firstOrNull()?.also { retry = it } != null
        }
        (retry.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        session.waitFor("the category saved") { recording.categoryId == "1" }

        view<View>(R.id.description_text).performClick()
        session.idle(300)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(view<View>(R.id.description_bottom_sheet)).state)
        view<EditText>(R.id.description_input).setText("Stopped a car")
        // The input has the focus and the window measures the keyboard as shown, but the keyboard is already hidden.
        shadowOf(session.activity).setCurrentFocus(view(R.id.description_input))
        session.activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(view<View>(R.id.description_input).windowToken, 0)
        fragment.softKeyboardVisible = true
        // Done must save the description and close the editor while the keyboard it would hide is
        // already gone.
        view<View>(R.id.done_button).performClick()
        session.waitFor("the description saved") { recording.description == "Stopped a car" }
        // Saving the description leaves the category saved earlier unchanged.
        assertEquals("1", recording.categoryId)
        session.waitFor("the editor closed") { !fragment.playbackViewModel.editDescriptionMode }
    }

    @Test
    fun exportUrlKeepsHostAndPortWhenTheCredentialsHoldReservedCharacters() {
        // The user name and password hold ":", "@", "/" and "#", which in a URL's user part could
        // end the host or start the path or fragment; the parsed host, port and path must still be
        // the device's.
        val url = URL(VapixUrlBuilder().getStream(VapixDevice("127.0.0.1", 8443, "ro:ot", "p@ss/#1", ""), "rec1", null, null).url)
        assertEquals(listOf("127.0.0.1", 8443, "/axis-cgi/record/export/exportrecording.cgi"), listOf(url.host, url.port, url.path))
    }
}
