/*
 * Drives playback of one recorded camera clip for a data-bound video screen. setRecording loads
 * the recording's times. After that, touch, lifecycle and player callbacks update a position held
 * as offset (ms from recording start at the last stream request) plus currentDistance (ms the
 * player has advanced since then). Commands reach the player only by assigning a new PlayInfo to
 * the bindable playVideo, and notifyUI refreshes the bindable getters. playerState holds what the
 * user asked for, while videoPlayerState holds what the player last reported; delayed restarts and
 * pauses run as coroutines on the main dispatcher.
 */
package com.dortedex.bwc.video

import android.app.Application
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.MotionEvent
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dortedex.bwc.BR
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsVideoPlayer
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.details.DetailsViewModel
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.util.ExportPropertiesUtils
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.bwc.video.PlayerState.IDLE
import com.dortedex.bwc.video.PlayerState.SHOULD_BE_PAUSED
import com.dortedex.bwc.video.PlayerState.SHOULD_BE_PLAYING
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class PlaybackViewModel(application: Application) :
    DetailsViewModel(application), LifecycleObserver, CoroutineScope by CoroutineScope(Dispatchers.Main),
    VideoOverlayListener, VideoPlayer.TimeChangedListener {

    val bwaApplication: Application

    var playbackTitle = ""
        @Bindable get
        set(value) {
            field = value
            notifyPropertyChanged(BR.playbackTitle)
        }

    /**
     * Each assignment is a command to the player through data binding, and the setter notifies
     * even when an equal PlayInfo is assigned again.
     */
    var playVideo = PlayInfo()
        @Bindable get
        set(value) {
            field = value
            notifyPropertyChanged(BR.playVideo)
        }

    var jumpBackAnimationEvent: AnimationEvent = AnimationEvent.CANCEL_ANIM
        @Bindable get
        set(value) {
            field = value
            notifyPropertyChanged(BR.jumpBackAnimationEvent)
        }

    var jumpForwardAnimationEvent: AnimationEvent = AnimationEvent.CANCEL_ANIM
        @Bindable get
        set(value) {
            field = value
            notifyPropertyChanged(BR.jumpForwardAnimationEvent)
        }

    /**
     * Holds what the user asked for, not what the player is doing. SHOULD_BE_PLAYING with offset
     * below duration is what makes startPlayback send START instead of SNEAK_START.
     */
    val playerState: ObservableField<PlayerState> = ObservableField(IDLE)
    val playPauseIcon = ObservableField<Drawable>()
    val watermark = ObservableField<String>()
    val scrubViewActive = ObservableBoolean(false)
    val videoViewActive = ObservableBoolean(false)
    val progressTimeInfo = ObservableField<ProgressTime>()

    var endTime = ""
    /**
     * Length of the recording in ms, from local start to local stop; jumps are clamped to it.
     */
    var duration: Long = 0

    private var track = Recording()
    private var startTimeInMilliseconds: Long = 0
    private var startTime: String = ""
    /**
     * Position in ms from recording start where the current stream request began. It moves on
     * stream start, stop, jump, seek or end, not on each frame.
     */
    private var offset: Long = 0
    /**
     * Ms the player has advanced past offset, taken from presentation timestamps. startPlayback
     * folds it into offset, and videoStopped and endReached reset it.
     */
    private var currentDistance: Long = 0
    /**
     * Last dragged seekbar value, -1 until the first drag; mirrored into scrubViewProgress while
     * the scrub view is active.
     */
    private var seekbarActiveValue: Long = -1L
    /**
     * Pending delayed restart after a jump. While non-null, it suppresses timestamp updates and
     * the loading indicator until videoPlayerStartsPlaying clears it.
     */
    private var playAfterJumpJob: Job? = null
    private var videoPlayerState: VideoPlayerState = VideoPlayerState.STOPPED
    private var playbackEndReached = false
    private var longPressActivated = false
    private var timesFromCameraJob: Job? = null
    /**
     * When true, a left double tap requests a stream 1000 ms earlier instead of stepping through
     * buffered frames.
     */
    private var backFramesBufferEmpty = true

    init {
        bwaApplication = application
    }

    /**
     * startTimeInMilliseconds comes from the track's own start time and is the base for stream
     * requests, whereas duration uses the local start and stop strings. An empty local string
     * falls back to the current time. The initial offset is recordingInfo.triggerTimeOffset().
     */
    fun setRecording(recordingInfo: RecordingInfo) {
        this.recordingInfo = recordingInfo
        track = recordingInfo.track
        startTime = track.startTimeLocal

        var formatter = TimeFormattingUtils.getFormatter(track.startTime)
        startTimeInMilliseconds = formatter.parseMillis(track.startTime)

        val startDateTime = if (startTime.isNotEmpty()) {
            formatter = TimeFormattingUtils.getFormatter(startTime)
            DateTime.parse(startTime, formatter)
        } else {
            DateTime()
        }

        val stopTimeLocal = track.stopTimeLocal
        val stopDateTime = if (stopTimeLocal.isNotEmpty()) {
            formatter = TimeFormattingUtils.getFormatter(stopTimeLocal)
            DateTime.parse(stopTimeLocal, formatter)
        } else {
            DateTime()
        }

        playbackTitle = TimeFormattingUtils.formatDayAndTimeForUI(bwaApplication, recordingInfo.playbackStartTime())
        endTime = stopDateTime.toString()
        progressTimeInfo.set(ProgressTime(startTime))
        // For example, a local start of 10:00:00 and a stop of 10:01:30 give 90000 ms.
        duration = stopDateTime.millis - startDateTime.millis
        offset = recordingInfo.triggerTimeOffset()

        playPauseIconId(R.drawable.ic_play)
        setWatermark()
        notifyUI()
    }

    private fun playPauseIconId(drawableId: Int) {
        playPauseIcon.set(getApplication<Application>().applicationContext.getDrawable(drawableId))
    }

    /**
     * Reaching the end makes this false even after the user pressed play, so a restart there sends
     * SNEAK_START.
     */
    fun shouldBePlaying(): Boolean = playerState.get() == SHOULD_BE_PLAYING && offset < duration

    /**
     * Playback is requested even without a camera connection, and scrubViewProgress then shows the
     * restored offset.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResumed() {
        if (ConnectionManager.isConnectedToCamera()) {
            videoViewActive.set(true)
            notifyUI()
        }

        startPlayback()

        scrubViewProgress = offset
    }

    /**
     * The pending jump restart is cancelled before stopping, so it cannot request a stream
     * afterwards. State returns to IDLE, so the next resume sends SNEAK_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifecyclePaused() {
        playAfterJumpJob?.cancel()
        timesFromCameraJob?.cancel()
        stopPlayback()
        setPlayerState(IDLE)
        videoViewActive.set(false)
        notifyUI()
    }

    /**
     * The scrub view stays up when a jump restart is pending or the user is not playing. Clearing
     * the job reference afterwards lets timestamp updates through again.
     */
    fun videoPlayerStartsPlaying() {
        if (shouldBePlaying() && playAfterJumpJob == null) {
            scrubViewActive.set(false)
        }
        notifyUI()
        playAfterJumpJob = null
    }

    /**
     * A null state is stored as STOPPED. If the player reaches PLAYING while the user wants IDLE,
     * it is paused after DELAYED_STOP_TIME. Any PLAYING report also marks the back-frame buffer as
     * filled.
     */
    fun videoPlayerStateChanged(newState: VideoPlayerState?, endReached: Boolean) {
        notifyPropertyChanged(BR.loadingActive)
        videoPlayerState = newState ?: VideoPlayerState.STOPPED
        playbackEndReached = endReached

        AxisLog.d("Player state changed to $newState")

        when (newState) {
            VideoPlayerState.PLAYING -> {
                scrubViewActive.set(false)
                if (playerState.get() == IDLE) {
                    launch {
                        delay(DELAYED_STOP_TIME)
                        pausePlayback()
                        notifyUI()
                    }
                }
                backFramesBufferEmpty = false
            }
            else -> notifyUI()
        }
    }

    override fun seekbarTouchStart(currentProgress: Long) {
        scrubViewActive.set(true)
        notifyUI()
        stopPlayback()
    }

    override fun seekbarProgressChanged(progress: Long) {
        seekbarActiveValue = progress
        progressTimeInfo.set(ProgressTime(startTime, seekbarActiveValue))
        scrubViewProgress = seekbarActiveValue
    }

    /**
     * A drop exactly at the end is moved back 1 ms and forced to play, so shouldBePlaying holds
     * and START is sent. For example, a duration of 60000 gives an offset of 59999.
     */
    override fun seekbarTouchEnd(offset: Long) {
        AnalyticsVideoPlayer.logPlaybackInputEvent("seekbar")
        notifyUI()
        this.offset = offset
        if (offset == duration) {
            this.offset = offset - 1
            setPlayerState(SHOULD_BE_PLAYING)
        }
        startPlayback()
    }

    /**
     * SHOULD_BE_PAUSED, set during a long press, is ignored, so tapping while the press is held
     * does nothing.
     */
    override fun playPauseButtonTapped() {
        when (playerState.get()) {
            IDLE -> {
                AnalyticsVideoPlayer.logPlaybackInputEvent("play")
                setPlayerState(SHOULD_BE_PLAYING)
                resumePlayback()
            }
            SHOULD_BE_PLAYING -> {
                AnalyticsVideoPlayer.logPlaybackInputEvent("pause")
                setPlayerState(IDLE)
                pausePlayback()
            }
            else -> {
            }
        }
    }

    fun onConfigurationChanged() {
        // A fresh stream is requested only above API 28 (P), and only when idle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && playerState.get() == IDLE) {
            startPlayback()
        }
    }

    /**
     * playerCurrentTime is how far the stopped stream got past offset. For example, an offset of
     * 10000 with 4200 played gives 14200.
     */
    fun videoStopped(playerCurrentTime: Long) {
        offset += playerCurrentTime
        currentDistance = 0
        notifyUI()
        AxisLog.d("stopVideo newOffset offset $offset")
    }

    /**
     * Acts only before the end: ACTION_DOWN turns slow motion on and any other action turns it
     * off. If the user was already playing, only the speed binding changes. Otherwise the press
     * plays slowly under SHOULD_BE_PAUSED, and the release returns to IDLE and pauses.
     */
    fun longPress(action: Int) {
        if (offset < duration) {
            longPressActivated = action == MotionEvent.ACTION_DOWN
            if (longPressActivated) {
                AnalyticsVideoPlayer.logSlowMotion(shouldBePlaying())
            }
            if (!shouldBePlaying()) {
                if (longPressActivated) {
                    // Set directly rather than through setPlayerState, so the play/pause icon
                    // stays unchanged.
                    playerState.set(SHOULD_BE_PAUSED)
                    resumePlayback()
                } else {
                    setPlayerState(IDLE)
                    pausePlayback()
                }
            }
            notifyPropertyChanged(BR.playbackSpeed)
            notifyPropertyChanged(BR.slowMotionActive)
        }
    }

    /**
     * Taps are ignored while the player is starting or stopping. The right half steps forward
     * through the player. The left half steps back through buffered frames, or jumps 1000 ms back
     * without resuming when none are buffered. A tap exactly at the midpoint does nothing.
     */
    fun handleDoubleTapEvent(videoView: VideoView, event: MotionEvent) {
        if (listOf(VideoPlayerState.STARTING, VideoPlayerState.STOPPING).contains(videoPlayerState)) {
            AxisLog.d("Double tap event ignored")
            return
        }

        when {
            event.x > (videoView.layoutParams.width / 2) -> {
                playVideo = PlayInfo(VideoControlAction.FRAME_JUMP_FORWARD)
                setPlayerState(IDLE)
                AnalyticsVideoPlayer.logJumpEvent(FRAME_JUMP_FORWARD_INTERVAL)
            }
            event.x < (videoView.layoutParams.width / 2) -> {
                //there's no frames in back frames buffer so we need to perform a jump backward
                if (backFramesBufferEmpty) {
                    jump(FRAME_JUMP_BACK_INTERVAL, true)
                } else {
                    playVideo = PlayInfo(VideoControlAction.FRAME_JUMP_BACKWARD)
                    setPlayerState(IDLE)
                }
                AnalyticsVideoPlayer.logJumpEvent(FRAME_JUMP_BACK_INTERVAL)
            }
        }
    }

    /**
     * Marks the buffer empty and jumps 1000 ms back, leaving playback idle.
     */
    fun onFrameStepBackwardsStreamRequested(time: Long) {
        backFramesBufferEmpty = true
        jump(FRAME_JUMP_BACK_INTERVAL, true)
    }

    override fun jumpBackButtonTapped() {
        jumpBackAnimationEvent = AnimationEvent.SHOW_ANIM
        jump(QUICK_JUMP_BACK_INTERVAL)
        AnalyticsVideoPlayer.logJumpEvent(QUICK_JUMP_BACK_INTERVAL)
    }

    override fun jumpForwardButtonTapped() {
        jumpForwardAnimationEvent = AnimationEvent.SHOW_ANIM
        jump(QUICK_JUMP_FORWARD_INTERVAL)
        AnalyticsVideoPlayer.logJumpEvent(QUICK_JUMP_FORWARD_INTERVAL)
    }

    /**
     * distance arrives in microseconds, so 2500000 becomes 2500 ms. Updates are dropped while a
     * jump restart is pending, so the seekbar keeps the jump target.
     */
    override fun onPresentationTimestampChanged(distance: Long) {
        if (distance > 0 && playAfterJumpJob == null) {
            currentDistance = TimeUnit.MICROSECONDS.toMillis(distance)
            if (shouldDisplayTimeUpdates()) {
                notifyUI()
            }
        }
    }

    /**
     * Pins the position to the end. shouldBePlaying is now false, so later starts send SNEAK_START
     * until offset moves back.
     */
    fun endReached() {
        offset = duration
        currentDistance = 0
        setPlayerState(IDLE)
    }

    /**
     * The user id is cut to 12 characters, so a 20-character id keeps its first 12. The ", "
     * separator is added only when the id is not blank. The result has the formatted time on the
     * first line and the user and camera id on the second.
     */
    private fun setWatermark() {
        val sessionData = ConnectionManager.getSessionData()
        val userIdDisplayName = sessionData?.userIdDisplayName() ?: ""
        val maxUserIdLength = min(userIdDisplayName.length, WATERMARK_USER_ID_MAX_LENGTH)
        val cutUserId = userIdDisplayName.substring(0, maxUserIdLength)
        val delimiter = if (userIdDisplayName.isNotBlank()) ", " else ""

        watermark.set("${recordingInfo?.currentTimeFormattedForWatermark()}\n$cutUserId$delimiter${recordingInfo?.cameraId()}")
    }

    /**
     * SHOULD_BE_PAUSED keeps whichever icon is showing.
     */
    private fun setPlayerState(state: PlayerState) {
        AxisLog.d("player state set to $state")
        when (state) {
            IDLE -> playPauseIconId(R.drawable.ic_play)
            SHOULD_BE_PLAYING -> playPauseIconId(R.drawable.ic_pause)
            else -> {
            }
        }
        this.playerState.set(state)
    }

    fun onStreamRequested() {
        startPlayback()
    }

    /**
     * PAUSE, STOP and SNEAK_START are absent, so timestamps that arrive then update
     * currentDistance without refreshing the UI.
     */
    private fun shouldDisplayTimeUpdates(): Boolean {
        return listOf(
                VideoControlAction.START,
                VideoControlAction.RESUME,
                VideoControlAction.FRAME_JUMP_BACKWARD,
                VideoControlAction.FRAME_JUMP_FORWARD
        ).contains(playVideo.videoControlAction)
    }

    private fun resumePlayback() {
        playVideo = PlayInfo(VideoControlAction.RESUME, null)
    }

    private fun stopPlayback() {
        playVideo = PlayInfo(VideoControlAction.STOP)
    }

    private fun pausePlayback() {
        playVideo = PlayInfo(VideoControlAction.PAUSE)
    }

    /**
     * Requests a stream from the current position to the track's stop time. For example, an offset
     * of 10000 with a currentDistance of 2500 starts 12500 ms after the track start.
     * currentDistance is then folded into offset, so the position stays put while the new stream
     * counts from zero.
     */
    private fun startPlayback() {
        val startTime = TimeFormattingUtils.formatForCamera(startTimeInMilliseconds + offset + currentDistance)
        val stopTime = track.stopTime
        val playbackTimes = ExportPropertiesUtils.StartAndStopTimes(startTime, stopTime)

        val action = if (shouldBePlaying()) VideoControlAction.START else VideoControlAction.SNEAK_START
        playVideo = PlayInfo(action, playbackTimes)

        offset += currentDistance
        currentDistance = 0
    }

    /**
     * Clamps the target to 0..duration, so an offset of 5000 with -15000 gives 0. Taps within 500
     * ms cancel the pending restart and keep the scrub view up, so several jumps add up before one
     * stream is requested. No restart is scheduled when the clamp leaves offset unchanged, unless
     * the target is 0.
     */
    private fun jump(milliseconds: Long, doNotResume: Boolean = false) {
        // Stopping first folds the time played into offset, so the jump counts from that position.
        stopPlayback()
        var newOffset = offset + milliseconds

        // Prevents jumps after recording end
        if (newOffset > duration) {
            newOffset = duration
        }

        // Prevents jumps behind recording start
        if (newOffset < 0) {
            newOffset = 0
        }

        val previousOffset = offset
        offset = newOffset

        if (playAfterJumpJob?.isActive == true) {
            playAfterJumpJob?.cancel()
            scrubViewActive.set(true)
        }

        notifyUI()
        if (doNotResume) {
            setPlayerState(IDLE)
        }

        if (previousOffset != offset || newOffset == 0L) {
            playAfterJumpJob = launch {
                delay(QUICK_JUMP_THRESHOLD)
                if (isActive) {
                    startPlayback()
                }
            }
        }
    }

    /**
     * While scrubbing, the scrub view follows the dragged seekbar value rather than offset.
     */
    private fun notifyUI() {
        notifyPropertyChanged(BR.playPauseEnabled)
        notifyPropertyChanged(BR.jumpForwardEnabled)
        notifyPropertyChanged(BR.seekbarProgress)

        if (scrubViewActive.get()) {
            scrubViewProgress = seekbarActiveValue
        }
    }

    @get:Bindable
    val playbackSpeed: Float
        get() = if (longPressActivated) SLOW_MOTION_SPEED_FACTOR else 1.0f

    /**
     * Current position in ms from recording start.
     */
    @get:Bindable
    val seekbarProgress: Long
        get() = offset + currentDistance

    @get:Bindable
    var scrubViewProgress: Long = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.scrubViewProgress)
        }

    /**
     * Stays false while a jump restart is pending, even if the player is starting.
     */
    @get:Bindable
    val isLoadingActive: Boolean
        get() = videoPlayerState == VideoPlayerState.STARTING && playAfterJumpJob == null

    @get:Bindable
    val isSlowMotionActive: Boolean
        get() = longPressActivated && !playbackEndReached

    /**
     * Disabled during a long press, after the end is reached and while scrubbing.
     */
    @get:Bindable
    val isPlayPauseEnabled: Boolean
        get() = !longPressActivated && !playbackEndReached && !scrubViewActive.get()

    /**
     * Enabled only when a full 15000 ms forward jump still fits, e.g. below 45000 for a 60000 ms
     * recording.
     */
    @get:Bindable
    val isJumpForwardEnabled: Boolean
        get() = seekbarProgress < duration.minus(QUICK_JUMP_FORWARD_INTERVAL)

    companion object {
        // The intervals below are in milliseconds. Back jumps are negative because jump adds them
        // to offset.
        const val SLOW_MOTION_SPEED_FACTOR = 0.3f
        const val FRAME_JUMP_FORWARD_INTERVAL = 1300L
        const val FRAME_JUMP_BACK_INTERVAL = -1000L
        const val QUICK_JUMP_FORWARD_INTERVAL = 15000L
        const val QUICK_JUMP_BACK_INTERVAL = -15000L
        const val QUICK_JUMP_THRESHOLD = 500L
        // How long to wait after a PLAYING report before pausing a stream the user did not ask to
        // play.
        const val DELAYED_STOP_TIME = 250L
        const val WATERMARK_USER_ID_MAX_LENGTH = 12
    }
}
