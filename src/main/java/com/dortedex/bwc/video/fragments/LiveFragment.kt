/*
 * Live-stream screen built on BaseVideoFragment. onCreate registers the LIVE state, gets a
 * fragment-scoped LiveViewModel and feeds its audioOn values to the player. onResume tells
 * LiveViewModel whether a camera is connected, logs analytics, sets the speaker-button margins and
 * starts streaming; onPause reverses this by stopping the stream. Player states reach the base
 * handling first and then LiveViewModel.
 */
package com.dortedex.bwc.video.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsVideoPlayer
import com.dortedex.bwc.databinding.LiveFragmentBinding
import com.dortedex.bwc.extensions.isRunningTest
import com.dortedex.bwc.util.VapixUrlBuilder
import com.dortedex.bwc.video.LiveViewModel
import com.dortedex.lib.streaming.player.VideoPlayerState

class LiveFragment : BaseVideoFragment() {

    private lateinit var liveViewModel: LiveViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first, since the base onCreate is what assigns viewModel.
        super.onCreate(savedInstanceState)
        viewModel.newState(FragmentId.LIVE)
        liveViewModel = ViewModelProviders.of(this).get(LiveViewModel::class.java)
        // LiveData delivers only once the fragment is started, which is after onCreateView has
        // created videoPlayer.
        liveViewModel.audioOn.observe(this, Observer {
            videoPlayer.setAudioOn(it)
        })
    }

    override fun fragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return LiveFragmentBinding.inflate(inflater, parent, false).apply {
            lifecycleOwner = this@LiveFragment
            // Inside apply this is the binding's viewModel variable, not the fragment's
            // BWAViewModel.
            viewModel = liveViewModel
        }.root
    }

    override fun onResume() {
        super.onResume()
        liveViewModel.onResume(viewModel.isConnectedToCamera())
        AnalyticsVideoPlayer.liveViewEntered()
        updateLayout()
        playLive()
    }

    override fun onPause() {
        super.onPause()
        liveViewModel.onPause()
        videoPlayer.stopStreamAsync()
        AnalyticsVideoPlayer.logLiveViewExit()
    }

    override fun onStateChanged(newState: VideoPlayerState?) {
        // Base handling runs before LiveViewModel sees the state.
        super.onStateChanged(newState)
        liveViewModel.videoPlayerStateChanged(newState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    private fun updateLayout() {
        val marginEnd: Int
        val marginBottom: Int
        // Any orientation other than portrait uses the landscape dimensions.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // getDimension gives pixels as a float and toInt truncates, so 12.75 becomes 12.
            marginEnd = resources.getDimension(R.dimen.speaker_icon_margin_end).toInt()
            marginBottom = resources.getDimension(R.dimen.speaker_icon_margin_bottom).toInt()
        } else {
            marginEnd = resources.getDimension(R.dimen.speaker_icon_margin_end_land).toInt()
            marginBottom = resources.getDimension(R.dimen.speaker_icon_margin_bottom_land).toInt()
        }
        val layout = requireView().findViewById<FrameLayout>(R.id.audio_button_frame)
        (layout.layoutParams as RelativeLayout.LayoutParams).apply {
            // marginEnd is applied to the left, top and right sides; only the bottom margin
            // differs.
            setMargins(marginEnd, marginEnd, marginEnd, marginBottom)
        }
    }

    private fun playLive() {
        // While tests run no stream is started, so the player gets no URL.
        if (!isRunningTest()) {
            // The URL comes from the device held by the shared BWAViewModel.
            videoPlayer.startStreamAsync(VapixUrlBuilder().getLiveStream(viewModel.device))
        }
    }

    override fun videoPlayerStartsPlaying() {
        super.videoPlayerStartsPlaying()
        AnalyticsVideoPlayer.logLiveViewStreamingStarted()
    }
}
