/*
 * Records playback and live-view analytics: time spent in each view, how long a stream takes to
 * start, and playback user inputs. Entering a view starts DurationLogger measurements keyed by
 * DurationKey. The matching streaming-started and exit calls stop those measurements and send the
 * returned bundle to DataAnalyticsManager. The entered method must therefore run first, because
 * when stopMeasurement returns null nothing is logged. Every playback input goes through
 * logPlaybackInputEvent as a playback user-input event.
 */
package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.bwc.video.PlaybackViewModel
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.DurationLogger
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsVideoPlayer {

    /**
     * Lets the playback stream startup be reported at most once per playback view;
     * playbackViewEntered resets it.
     */
    private var playbackStreamingTriggered = false

    /**
     * Starts two timers: the view duration, which also tracks portrait-mode active time starting
     * from isPortrait, and the stream startup timer.
     */
    fun playbackViewEntered(isPortrait: Boolean) {
        playbackStreamingTriggered = false
        DurationLogger.startActiveTimeMeasurement(
            DurationKey.PLAYBACK,
            subKey = DurationKey.PORTRAIT_MODE,
            isActive = isPortrait
        )
        DurationLogger.startAbsoluteMeasurement(DurationKey.PLAYBACK_STREAM)
    }

    /**
     * Only the first call after playbackViewEntered does anything. The flag is set even when no
     * bundle came back, so later calls stay silent until the view is entered again.
     */
    fun logPlaybackViewStreamingStarted() {
        if (playbackStreamingTriggered.not()) {
            val eventBundle = DurationLogger.stopMeasurement(DurationKey.PLAYBACK_STREAM, "startup_time")
            eventBundle?.run {
                DataAnalyticsManager.getInstance()
                    .logEvent(
                        EventBuilder.getEvent("playback", "stream"),
                        this,
                        EventType.INFO
                    )
            }
            playbackStreamingTriggered = true
        }
    }

    fun logPlaybackViewExit() {
        viewingStopped("playback", DurationKey.PLAYBACK)
    }

    fun liveViewEntered() {
        DurationLogger.startAbsoluteMeasurement(DurationKey.LIVE)
        DurationLogger.startAbsoluteMeasurement(DurationKey.LIVE_STREAM)
    }

    /**
     * There is no once-only flag here, and no event type is passed, unlike the playback version.
     */
    fun logLiveViewStreamingStarted() {
        DurationLogger.stopMeasurement(DurationKey.LIVE_STREAM, "startup_time")?.run {
            DataAnalyticsManager.getInstance().logEvent(
                EventBuilder.getEvent("liveview", "stream"),
                this
            )
        }
    }

    fun logLiveViewExit() {
        viewingStopped("liveview", DurationKey.LIVE)
    }

    /**
     * eventSubTag is stored under TYPE only when it is non-null.
     */
    fun logPlaybackInputEvent(
        eventTag: String,
        eventSubTag: String? = null
    ) {
        DataAnalyticsManager.getInstance().logEvent(
            EventBuilder.getEvent("playback", BwaEvent.USER_INPUT),
            Bundle().apply {
                putString(BwaParam.INPUT, eventTag)
                eventSubTag?.run {
                    putString(BwaParam.TYPE, eventSubTag)
                }
            }
        )
    }

    /**
     * Matches the interval exactly against the four PlaybackViewModel constants. For example,
     * QUICK_JUMP_FORWARD_INTERVAL gives quick_jump/forward, and any other value gives
     * unknown/unknown.
     */
    fun logJumpEvent(jumpFrameTime: Long) {
        val (tag, subTag) = when (jumpFrameTime) {
            PlaybackViewModel.FRAME_JUMP_BACK_INTERVAL -> PlaybackUserInput.FRAME_JUMP to PlaybackUserInput.BACK
            PlaybackViewModel.FRAME_JUMP_FORWARD_INTERVAL -> PlaybackUserInput.FRAME_JUMP to PlaybackUserInput.FORWARD
            PlaybackViewModel.QUICK_JUMP_BACK_INTERVAL -> PlaybackUserInput.QUICK_JUMP to PlaybackUserInput.BACK
            PlaybackViewModel.QUICK_JUMP_FORWARD_INTERVAL -> PlaybackUserInput.QUICK_JUMP to PlaybackUserInput.FORWARD
            else -> PlaybackUserInput.UNKNOWN to PlaybackUserInput.UNKNOWN
        }

        logPlaybackInputEvent(tag, subTag)
    }

    /**
     * Logged as slow_motion with play or pause as the sub-tag, depending on isPlaying.
     */
    fun logSlowMotion(isPlaying: Boolean) {
        logPlaybackInputEvent(
            PlaybackUserInput.SLOW_MOTION,
            if (isPlaying) PlaybackUserInput.PLAY else PlaybackUserInput.PAUSE
        )
    }

    /**
     * Shared by both exit methods: it stops the view timer and logs category/exit with the
     * returned bundle. Nothing is logged when no bundle comes back.
     */
    private fun viewingStopped(category: String, viewingKey: String) {
        DurationLogger.stopMeasurement(viewingKey)?.let {
            DataAnalyticsManager.getInstance().logEvent(
                EventBuilder.getEvent(category, BwaEvent.EXIT),
                it,
                EventType.INFO
            )
        }
    }

    /**
     * Updates the portrait-mode active state of the playback measurement started in
     * playbackViewEntered.
     */
    fun playbackPortraitMode(isPortraitMode: Boolean) {
        DurationLogger.setActiveTimeState(DurationKey.PLAYBACK, isPortraitMode)
    }
}
