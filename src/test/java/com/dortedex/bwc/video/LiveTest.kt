package com.dortedex.bwc.video

import android.view.ViewGroup
import android.widget.ImageView
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.video.VideoTestApp.Companion.idle
import com.dortedex.bwc.video.VideoTestApp.Companion.media
import com.dortedex.bwc.video.VideoTestApp.Companion.player
import com.dortedex.bwc.video.VideoTestApp.Companion.playerSetting
import com.dortedex.bwc.video.VideoTestApp.Companion.waitFor
import com.dortedex.lib.streaming.player.VideoPlayerState
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import androidx.fragment.app.Fragment
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(BwcTestRunner::class)
@Config(application = VideoTestApp::class)
class LiveTest {
    private var fragment: Fragment? = null

    @After
    fun tearDown() = VideoTestApp.tearDown(fragment)

    @Test
    fun liveStreamsWithTheSessionTokenAndTheAudioToggleSwitchesIconAndPlayer() {
        media.requests.clear()
        val activity = VideoTestApp.startConnected()
        VideoTestApp.navigate(activity, R.id.toLive)
        fragment = VideoTestApp.currentFragment(activity)
        waitFor("the live stream") { player(fragment!!).state == VideoPlayerState.PLAYING }
        // The stand-in serves media.cgi only for a session token it gave out.
        assertEquals("/axis-cgi/media.cgi", media.requests.single().path)
        idle(500)
        assertEquals(VideoPlayerState.PLAYING, player(fragment!!).state)

        val audio = activity.findViewById<ViewGroup>(R.id.audio_button_frame).getChildAt(0) as ImageView
        assertEquals(R.drawable.ic_audio_off, shadowOf(audio.drawable).createdFromResId)
        audio.performClick()
        idle(200)
        assertEquals(R.drawable.ic_audio_on, shadowOf(audio.drawable).createdFromResId)
        assertEquals(true, playerSetting(player(fragment!!), "audioOn"))
        audio.performClick()
        idle(200)
        assertEquals(R.drawable.ic_audio_off, shadowOf(audio.drawable).createdFromResId)
        assertEquals(false, playerSetting(player(fragment!!), "audioOn"))
    }
}
