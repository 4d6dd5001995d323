/*
 * Shows video progress text, a seek bar and play/pause and jump buttons over playback, and
 * forwards touches to a VideoOverlayListener. updateLayout must run after each orientation change:
 * portrait hides the buttons and keeps the overlay fully shown, while landscape shows them, wires
 * their click listeners and starts a two-second fade-out. The horizontalMode, shouldBePlaying and
 * hidden fields are shared by the seek bar callbacks, taps, resume and toggleVisibility to decide
 * whether the fade is rescheduled or cancelled. Until updateLayout first runs, horizontalMode is
 * false, so no button listeners are set.
 */
package com.dortedex.bwc.video

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.airbnb.lottie.LottieAnimationView
import com.dortedex.bwc.R
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.log.AxisLog

class VideoOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * One shared instance, so removeCallbacks can drop whichever fade is pending.
     */
    private val fadeOutRunnable: FadeOutRunnable = FadeOutRunnable()
    /**
     * Kept so cancelFadeOutTimer can stop a fade already under way.
     */
    private var fadeOutAnimation: ViewPropertyAnimator? = null
    private var videoOverlayListener: VideoOverlayListener? = null
    /**
     * Set only by updateLayout; true means landscape, where buttons and auto-fade are active.
     */
    private var horizontalMode = false
    /**
     * When false, taps and seek releases cancel the fade instead of rescheduling it, so a paused
     * overlay stays visible.
     */
    var shouldBePlaying = true
    /**
     * Starts true; toggleVisibility and the fade's end action keep it current.
     */
    internal var hidden = true

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as root makes the layout's views children of the overlay, which
        // every findViewById here relies on.
        inflater.inflate(R.layout.video_overlay, this)
    }

    fun setVideoOverlayListener(listener: VideoOverlayListener) {
        videoOverlayListener = listener
    }

    /**
     * A null drawable leaves the current icon unchanged.
     */
    fun setPlayPauseIcon(drawable: Drawable?) {
        drawable?.also {
            val playPauseButton: ImageButton? = findViewById(R.id.play_pause_button)
            playPauseButton?.setImageDrawable(it)
        }
    }

    fun setPlayPauseButtonEnabled(enabled: Boolean?) {
        enabled?.also {
            val playPauseButton: ImageButton? = findViewById(R.id.play_pause_button)
            playPauseButton?.isEnabled = it
            playPauseButton?.isClickable = it
        }
    }

    fun setProgressTime(time: ProgressTime?) {
        time?.also {
            val progressTime: TextView = findViewById(R.id.recording_progress_time)
            // The offset is narrowed with toInt, so only its low 32 bits reach the formatter.
            progressTime.text = TimeFormattingUtils.formatTimeForUI(context, it.time, it.offset.toInt())
        }
    }

    fun setEndTime(endTime: String) {
        val endTimeText: TextView = findViewById(R.id.end_time)
        endTimeText.text = TimeFormattingUtils.formatTimeForUI(context, endTime)
    }

    fun setSeekbarMax(max: Long) {
        val seekBar: SeekBar = findViewById(R.id.seek_bar)
        // Narrowed to Int like the progress values given to setSeekbarProgress.
        seekBar.max = max.toInt()
    }

    fun setSeekbarProgress(progress: Long?) {
        progress?.also {
            val seekBar: SeekBar = findViewById(R.id.seek_bar)
            seekBar.progress = it.toInt()
        }
    }

    /**
     * Only updates the flag; any pending fade keeps its current schedule until the next reset.
     */
    fun setPlayerState(playerState: PlayerState) = run { shouldBePlaying = playerState == PlayerState.SHOULD_BE_PLAYING }

    fun setJumpForwardEnabled(enabled: Boolean) {
        val jumpForwardButton: ImageButton? = findViewById(R.id.jump_forward_button)
        jumpForwardButton?.isEnabled = enabled
    }

    fun setSlowMotionActive(active: Boolean) {
        run {
            val playPauseButton: ImageButton = findViewById(R.id.play_pause_button)
            // Shown only in landscape when slow motion is off; portrait always hides it.
            playPauseButton.visibility = if (!(!active && resources.configuration.orientation != ORIENTATION_PORTRAIT)) View.INVISIBLE
            else View.VISIBLE
        }
        run {
            val slowMotionAnimation: LottieAnimationView = findViewById(R.id.slowmotion_button_anim)
            // Shown only in landscape when slow motion is on, so it takes the play/pause button's
            // place.
            slowMotionAnimation.visibility = if (!(active && resources.configuration.orientation != ORIENTATION_PORTRAIT)) View.INVISIBLE
            else View.VISIBLE
        }
    }

    fun updateLayout() {
        if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
            horizontalMode = false
            val constraintSet: ConstraintSet = ConstraintSet()
            // The seek bar container's constraints are replaced from the orientation-specific
            // layout resource.
            constraintSet.clone(context, R.layout.video_overlay_portrait)

            val seekBarContainer: ConstraintLayout = findViewById(R.id.seek_bar_container)
            constraintSet.applyTo(seekBarContainer)

            setTimeIndicatorsTextSize(R.dimen.playback_time_text_size_portrait)

            val seekBar: SeekBar = findViewById(R.id.seek_bar)
            seekBar.setPadding(0, 0, 0, 0)

            buttonsVisibility(View.INVISIBLE)

            // Also restores full alpha and visibility, so a half-finished fade cannot leave
            // portrait dimmed.
            cancelFadeOutTimer()
        } else {
            horizontalMode = true
            val constraintSet: ConstraintSet = ConstraintSet()
            constraintSet.clone(context, R.layout.video_overlay_landscape)

            val seekBarContainer: ConstraintLayout = findViewById(R.id.seek_bar_container)
            constraintSet.applyTo(seekBarContainer)

            buttonsVisibility(View.VISIBLE)
            // Schedules the fade whether or not playback is running.
            resetFadeOutTimer(true)

            setTimeIndicatorsTextSize(R.dimen.playback_time_text_size_landscape)

            val pixels = resources.getDimensionPixelSize(R.dimen.playback_seekbar_padding_start_end)
            val seekBar: SeekBar = findViewById(R.id.seek_bar)
            seekBar.setPadding(pixels, 0, pixels, 0)

            // Listeners are reinstalled on every landscape switch; portrait leaves earlier ones in
            // place.
            setControlButtonListeners()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rewires buttons when reattached in landscape; the seek bar listener is installed on
        // every attach.
        if (horizontalMode)
            setControlButtonListeners()
        val seekBar: SeekBar = findViewById(R.id.seek_bar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so progress set through setSeekbarProgress is reported too.
                videoOverlayListener?.seekbarProgressChanged(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                AxisLog.d("onStartTracking")
                if (horizontalMode) {
                    buttonsVisibility(View.INVISIBLE)
                    // Cancels the pending fade so the overlay cannot disappear during a drag.
                    resetFadeOutTimer(false)
                }

                seekBar?.also {
                    videoOverlayListener?.seekbarTouchStart(it.progress.toLong())
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                AxisLog.d("onStopTracking")
                if (horizontalMode) {
                    buttonsVisibility(View.VISIBLE)
                    // Restarts the two-second countdown only when playback should be running.
                    resetFadeOutTimer(shouldBePlaying)
                }

                // A null seek bar reports offset 0.
                videoOverlayListener?.seekbarTouchEnd(seekBar?.progress?.toLong() ?: 0L)
            }
        })
    }

    fun onEndReached() {
        if (horizontalMode)
            // Keeps the overlay visible once playback ends.
            cancelFadeOutTimer()
    }

    fun handleResume() {
        // Paused in landscape: buttons and overlay are forced visible, and no fade is scheduled
        // since shouldBePlaying is false.
        if (horizontalMode && !shouldBePlaying) {
            buttonsVisibility(View.VISIBLE)
            toggleVisibility(true)
        }
    }

    /**
     * With visible=true, or while hidden, shows the overlay and reschedules the fade; otherwise
     * starts the fade at once. Example: hidden=false, toggleVisibility() sets hidden=true and
     * fades out.
     */
    fun toggleVisibility(visible: Boolean = false) {
        if (visible or hidden) {
            visibility = View.VISIBLE
            resetFadeOutTimer(shouldBePlaying)
            hidden = false
        } else {
            hidden = true
            // Runs the fade directly rather than posting it, so hiding starts immediately.
            fadeOutRunnable.run()
        }
    }

    private fun resetFadeOutTimer(reschedule: Boolean) {
        // Removing first keeps at most one fade pending.
        removeCallbacks(fadeOutRunnable)
        if (reschedule) {
            postDelayed(fadeOutRunnable, FADE_OUT_DELAY)
        }
    }

    private fun cancelFadeOutTimer() {
        removeCallbacks(fadeOutRunnable)
        fadeOutAnimation?.cancel()
        alpha = 1f
        visibility = View.VISIBLE
    }

    private fun setTimeIndicatorsTextSize(resId: Int) {
        val progressTime: TextView = findViewById(R.id.recording_progress_time)
        // getDimension already returns pixels, so the size is applied in raw pixel units.
        progressTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resId))
        val endTime: TextView = findViewById(R.id.end_time)
        endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resId))
    }

    private fun buttonsVisibility(visibility: Int) {
        // Only the three control buttons change; the seek bar and time texts stay visible.
        val playPauseButton: ImageButton = findViewById(R.id.play_pause_button)
        playPauseButton.visibility = visibility

        val jumpBackButton: ImageButton = findViewById(R.id.jump_back_button)
        jumpBackButton.visibility = visibility

        val jumpForwardButton: ImageButton = findViewById(R.id.jump_forward_button)
        jumpForwardButton.visibility = visibility
    }

    private fun setControlButtonListeners() {
        val playPauseButton: ImageButton? = findViewById(R.id.play_pause_button)
        playPauseButton?.setOnClickListener {
            videoOverlayListener?.playPauseButtonTapped()
            // Each tap restarts the fade countdown while playing, or cancels it while paused.
            resetFadeOutTimer(shouldBePlaying)
        }

        val jumpBackButton: ImageButton = findViewById(R.id.jump_back_button)
        jumpBackButton.setOnClickListener {
            videoOverlayListener?.jumpBackButtonTapped()
            resetFadeOutTimer(shouldBePlaying)
        }
        val jumpForwardButton: ImageButton = findViewById(R.id.jump_forward_button)
        jumpForwardButton.setOnClickListener {
            videoOverlayListener?.jumpForwardButtonTapped()
            resetFadeOutTimer(shouldBePlaying)
        }
    }

    // Fades the overlay out, then hides it and restores full alpha
    inner class FadeOutRunnable : Runnable {
        override fun run() {
            // The end action sets GONE and restores alpha so the next show starts fully opaque;
            // the animator is kept for cancellation.
            fadeOutAnimation = animate().alpha(0f).withEndAction {
                visibility = View.GONE
                alpha = 1f
                hidden = true
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds before the overlay starts fading.
         */
        private const val FADE_OUT_DELAY = 2000L
    }
}
