/*
 * Base fragment that owns one VideoPlayer per view and reacts to its state changes on the UI
 * thread. onCreate takes the activity-scoped BWAViewModel, then onCreateView asks the subclass's
 * fragmentView for a layout and wraps its video_view in a player that has audio on and this
 * fragment registered as its listener. STARTING and STOPPING call screenSleepMode with false and
 * true, PLAYING and STOPPED go to overridable hooks, and onDestroy calls screenSleepMode(true)
 * once more.
 */
package com.dortedex.bwc.video.fragments

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.screenSleepMode
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView

/**
 * Base fragment holding the common video player functionality.
 */
abstract class BaseVideoFragment : Fragment(), VideoPlayer.StateChangedListener {
    protected lateinit var viewModel: BWAViewModel
    protected lateinit var videoPlayer: VideoPlayer
    /**
     * Read once, on first access, from the secure settings of the host activity.
     */
    protected val androidId by lazy {
        Settings.Secure.getString(activity?.contentResolver,
                Settings.Secure.ANDROID_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an activity, viewModel stays unset and any later read of it throws.
        activity?.let {
            // Scoped to the activity, so fragments of the same activity get the same instance.
            viewModel = ViewModelProviders.of(it).get(BWAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return fragmentView(inflater, container, savedInstanceState).also {
            // videoPlayer exists only from here on; the layout from fragmentView must contain
            // R.id.video_view.
            videoPlayer = VideoPlayer(it.findViewById<VideoView>(R.id.video_view))
            videoPlayer.setAudioOn(true)
            videoPlayer.addStateChangedListener(this)
        }
    }

    override fun onDestroy() {
        activity?.let {
            it.screenSleepMode(true)
        }
        super.onDestroy()
    }

    override fun onStateChanged(newState: VideoPlayerState?) {
        AxisLog.d("State changed to $newState")

        // Listener calls may come from any thread; with no activity the change is dropped, and a
        // null state falls into the else branch.
        activity?.runOnUiThread {
            when (newState) {
                VideoPlayerState.STARTING -> activity?.let { it.screenSleepMode(false) }
                VideoPlayerState.PLAYING -> videoPlayerStartsPlaying()
                VideoPlayerState.STOPPING -> activity?.let { it.screenSleepMode(true) }
                VideoPlayerState.STOPPED -> videoPlayerStopped()
                else -> {}
            }
        }
    }

    /**
     * Inflates and returns the fragment's view, which must contain the video view.
     */
    abstract fun fragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Executed when videoPlayer start playing.
     */
    open fun videoPlayerStartsPlaying() {
        view?.run {
            // Safe calls let layouts without these views, or a fragment whose view is gone, skip
            // the hiding.
            findViewById<ProgressBar>(R.id.loading_progress_bar)?.visibility = View.GONE
            findViewById<View>(R.id.no_video)?.visibility = View.GONE
        }
    }

    /**
     * Executed when videoPlayer is stopped.
     */
    open fun videoPlayerStopped() {
        AxisLog.d("StreamStopReason ${videoPlayer.streamStopReason}")
    }
}
