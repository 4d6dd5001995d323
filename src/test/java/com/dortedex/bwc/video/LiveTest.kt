/*
 * Checks Live end to end: at access level 1 the session connects and opens Live, the test takes
 * the player from the fragment in the navigation host and waits for PLAYING. The camera must have
 * had exactly one media request, and the player must still be playing half a second later. Two
 * taps on the audio button then flip its icon and the player's audioOn field together, on and back
 * off.
 */
package com.dortedex.bwc.video

import android.view.ViewGroup
import android.widget.ImageView
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.stub.camera.CameraMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class LiveTest {
    private val session = AppSession()
    private val media by lazy { CameraMedia(session.camera) }

    @After
    fun tearDown() = session.close()

    @Test
    fun liveStreamsWithTheSessionTokenAndTheAudioToggleSwitchesIconAndPlayer() {
        // Builds the lazy CameraMedia now, so it exists on the camera before the app connects and
        // asks for the stream.
        media
        // Access level 1 opens Live on connecting.
        session.connectAndEnter(accessLevel = 1)
        val fragment = session.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first()
        val player = ReflectionHelpers.getField<VideoPlayer>(fragment, "videoPlayer")
        session.waitFor("the live stream") { player.state == VideoPlayerState.PLAYING }
        // The stand-in serves media.cgi only for a session token it gave out.
        assertEquals("/axis-cgi/media.cgi", media.requests.single().path)
        // Half a second more, so a stream that stops soon after starting fails the next check.
        session.idle(500)
        assertEquals(VideoPlayerState.PLAYING, player.state)

        val audio = session.activity.findViewById<ViewGroup>(R.id.audio_button_frame).getChildAt(0) as ImageView
        assertEquals(R.drawable.ic_audio_off, shadowOf(audio.drawable).createdFromResId)
        // Each pair is the icon and audioOn value expected after one more tap, starting from audio
        // off.
        for ((icon, on) in listOf(R.drawable.ic_audio_on to true, R.drawable.ic_audio_off to false)) {
            audio.performClick()
            session.idle(200)
            assertEquals(icon, shadowOf(audio.drawable).createdFromResId)
            assertEquals(on, ReflectionHelpers.getField(player, "audioOn"))
        }
    }
}
