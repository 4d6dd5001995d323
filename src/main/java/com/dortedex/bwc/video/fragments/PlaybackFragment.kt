/*
 * Plays back one stored recording on top of the shared video fragment base, linking a VideoPlayer
 * and a PlaybackViewModel through data binding. Commands go from the view model to the player: one
 * property callback turns play actions, playback speed, scrub position, description editing and
 * category choice into player calls or UI updates. Player events (state changes, start, stop,
 * stream requests and time changes) go back into the view model. onCreate must create the view
 * model before onCreateView and fragmentView read it, and most wiring is skipped when there is no
 * current recording. updateLayout sizes and places the video, overlay, seek bar and watermark for
 * portrait, wide-landscape and narrow-landscape displays, and runs on resume and on configuration
 * change.
 */
package com.dortedex.bwc.video.fragments

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.Observable
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.dortedex.bwc.BR
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsVideoPlayer
import com.dortedex.bwc.customviews.EditDescriptionView
import com.dortedex.bwc.databinding.PlaybackFragmentBinding
import com.dortedex.bwc.extensions.hideKeyboard
import com.dortedex.bwc.extensions.isRunningTest
import com.dortedex.bwc.extensions.showKeyboard
import com.dortedex.bwc.scrubberlib.ScrubRenderer
import com.dortedex.bwc.util.DetailsUIManager
import com.dortedex.bwc.util.ExportPropertiesUtils
import com.dortedex.bwc.util.VapixUrlBuilder
import com.dortedex.bwc.video.LockedBottomSheetBehavior
import com.dortedex.bwc.video.PlaybackViewModel
import com.dortedex.bwc.video.VideoControlAction
import com.dortedex.bwc.video.VideoOverlay
import com.dortedex.bwc.video.scrubbing.ScrubProvider
import com.dortedex.bwc.video.scrubbing.ScrubbingFrameCache
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.lib.streaming.ui.ZoomDetectionListener
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the player's RequestStreamListener so the view model hears about new stream requests and
 * backward frame-step requests.
 */
class PlaybackFragment : BaseVideoFragment(), VideoPlayer.RequestStreamListener {
    /**
     * Created in onCreate; being lateinit, any read before onCreate throws.
     */
    internal lateinit var playbackViewModel: PlaybackViewModel
    /**
     * Set when a long press starts and cleared by the click listener, so each ACTION_DOWN sent to
     * the view model is paired with one ACTION_UP.
     */
    internal var videoViewLongPressed = false
    /**
     * Kept so onDestroyView can remove the same instance; stays null when there is no recording or
     * the overlay or video view is missing.
     */
    private var layoutListener: OnGlobalLayoutListener? = null
    /**
     * Written by the global layout listener from the visible window height, and read by the
     * description close listener to decide whether the keyboard must be hidden first.
     */
    internal var softKeyboardVisible: Boolean = false
    /**
     * Assigned in onCreateView only when both the overlay and the video view exist; the
     * editDescriptionMode branch of the callback reads it, so that mode must not change before
     * then.
     */
    private lateinit var editDescriptionSheetBehavior : LockedBottomSheetBehavior<NestedScrollView>

    /**
     * Built lazily on the first scrub update, because it needs the inflated scrub view and the
     * recording and device current at that moment.
     */
    private val scrubRenderer: ScrubRenderer by lazy {
        ScrubRenderer(requireView().findViewById(R.id.scrub_view),
            ScrubProvider(viewModel.currentRecording, viewModel.device),
            ScrubbingFrameCache()
    )}

    /**
     * Single dispatcher for PlaybackViewModel binding changes; registered in onCreate and removed
     * in onDestroy.
     */
    private val playbackViewModelChangedCallback: Observable.OnPropertyChangedCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The cast expects only the PlaybackViewModel to be registered with this callback;
                // any other sender throws ClassCastException.
                val playbackViewModel = sender as PlaybackViewModel
                // Data binding property ids of PlaybackViewModel
                when (propertyId) {
                    BR.editDescriptionMode -> {
                        // Portrait is locked while the description is being edited and released
                        // when editing ends, and the bottom sheet's visibility follows the same
                        // flag.
                        viewModel.lockInPortraitMode(playbackViewModel.editDescriptionMode)
                        editDescriptionSheetBehavior.visibility(playbackViewModel.editDescriptionMode)
                    }
                    BR.scrubViewProgress -> updateScrubberView(playbackViewModel.scrubViewProgress)
                    BR.playVideo -> {
                        val playVideo = playbackViewModel.playVideo
                        // Each control action maps to one player call; START and SNEAK_START
                        // differ only in the sneakStart flag passed to the stream builder, and
                        // other actions are ignored.
                        when (playVideo.videoControlAction) {
                            VideoControlAction.STOP -> stopVideo()
                            VideoControlAction.START -> startVideo(playVideo.times, false)
                            VideoControlAction.PAUSE -> pauseVideo()
                            VideoControlAction.RESUME -> resumeVideo()
                            VideoControlAction.SNEAK_START -> startVideo(playVideo.times, true)
                            VideoControlAction.FRAME_JUMP_FORWARD -> nextFrame()
                            VideoControlAction.FRAME_JUMP_BACKWARD -> previousFrame()
                            else -> {
                            }
                        }
                    }
                    BR.playbackSpeed -> videoPlayer.setPlaybackSpeed(playbackViewModel.playbackSpeed)
                    // A category change is saved at once, through the same path that offers a
                    // retry dialog on failure.
                    BR.selectedCategory -> saveDetails()
                    else -> {
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model survives configuration changes but is cleared
        // when the fragment is finally destroyed.
        playbackViewModel = ViewModelProvider(this).get(PlaybackViewModel::class.java)

        // With no current recording nothing is registered here, and onResume then navigates up
        // because no video track is found.
        viewModel.currentRecording?.let { recording ->
            playbackViewModel.setRecording(recording)
            playbackViewModel.categoriesSupported = viewModel.supportsCategories()

            playbackViewModel.addOnPropertyChangedCallback(playbackViewModelChangedCallback)
            lifecycle.addObserver(playbackViewModel)

            // Back presses navigate up instead of using the default handling; the callback is tied
            // to this fragment's lifecycle, so it is only active while the fragment is started.
            activity?.onBackPressedDispatcher?.addCallback(this) {
                findNavController().navigateUp()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base view is created first; the wiring below runs only when a recording is present,
        // and the overlay-dependent part only when both the overlay and the video view are in the
        // layout.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        viewModel.currentRecording?.let {
            // The view model is added as a time listener to follow the play position, and frame
            // stepping is enabled for the FRAME_JUMP actions sent from the property callback.
            videoPlayer.apply {
                setRequestStreamListener(this@PlaybackFragment)
                addTimeChangedListener(playbackViewModel)
                setEnableFrameStepping(true)
            }

            val videoOverlay : VideoOverlay? = view.findViewById(R.id.video_overlay)

            if (videoOverlay != null) {
                val videoView = view.findViewById<VideoView>(R.id.video_view)
                if (videoView != null) {
                    // Description bottom sheet
                    val descriptionBehavior =
                        BottomSheetBehavior.from(view.findViewById<NestedScrollView>(R.id.description_bottom_sheet)) as LockedBottomSheetBehavior<NestedScrollView>
                    // The sheet starts hidden until editDescriptionMode shows it; the cast expects
                    // the layout to attach a LockedBottomSheetBehavior and throws for any other
                    // behavior type.
                    descriptionBehavior.visibility(false)
                    descriptionBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        // Only the fully expanded state focuses the description editor and opens
                        // the keyboard; closing is handled by the editor's close listener, not by
                        // this callback.
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                BottomSheetBehavior.STATE_EXPANDED -> {
                                    view.findViewById<EditDescriptionView>(R.id.edit_description).requestInputFocus()
                                    activity?.let { it.showKeyboard() }
                                }
                                else -> { }
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) { }
                    })
                    editDescriptionSheetBehavior = descriptionBehavior

                    // Ending edit mode may wait for the keyboard to hide, but when doSave is true
                    // the save starts at once and does not wait for that.
                    view.findViewById<EditDescriptionView>(R.id.edit_description)
                        .setCloseListener { doSave ->
                            when {
                                // While the keyboard is up, editDescriptionDone runs once the
                                // hide reports back, after a fixed delay when it was hidden.
                                softKeyboardVisible -> activity?.let {
                                    it.hideKeyboard { hidden ->
                                        CoroutineScope(Dispatchers.Main).launch {
                                            // Delay to make the hiding of the keyboard smoother
                                            if (hidden) delay(KEYBOARD_ESTIMATED_CLOSING_TIME)
                                            playbackViewModel.editDescriptionDone()
                                        }
                                    }
                                }
                                else -> playbackViewModel.editDescriptionDone()
                            }
                            if (doSave) {
                                saveDetails()
                            }
                        }

                    // Description area
                    DetailsUIManager(
                        viewModel,
                        playbackViewModel,
                        resources,
                        view.findViewById(R.id.category_and_description)
                    )

                    // Treats a large gap between the root height and the bottom of the visible
                    // frame as an open keyboard; for example, a 2000 px root with the visible
                    // bottom at 1500 px leaves 500 px, which is above the 400 px threshold, so the
                    // keyboard counts as visible.
                    layoutListener = object : OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val heightDiffThreshold = 0.2f
                            val visibleFrame = android.graphics.Rect()
                            view.getWindowVisibleDisplayFrame(visibleFrame)

                            val screenHeight : Int = view.rootView.height

                            // Account for the different of screen height and the height of the visible window,
                            // if the different is bigger then 20% of the screen, then assume the keyboard is visible
                            val keypadHeight : Int = screenHeight - visibleFrame.bottom

                            val softKeyboardVisible = keypadHeight > screenHeight * heightDiffThreshold

                            if (softKeyboardVisible != this@PlaybackFragment.softKeyboardVisible) {
                                this@PlaybackFragment.softKeyboardVisible = softKeyboardVisible
                            }
                        }
                    }
                    view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

                    // Use a TouchDelegate to make the tappable area higher than the video view
                    view.post {
                        // Runs in a post, after layout, so getHitRect reads the video view's
                        // laid-out bounds; for example, with a 40 px extension a hit rect spanning
                        // 0 to 300 becomes -40 to 340.
                        val extendedTapAreaHeight =
                            resources.getDimension(R.dimen.playback_extended_tap_area_height).toInt()
                        val tapArea = android.graphics.Rect()
                        // Gets the tappable area within the parent coordinates
                        videoView.getHitRect(tapArea)
                        // Add some extra tappable space.
                        tapArea.bottom += extendedTapAreaHeight
                        tapArea.top -= extendedTapAreaHeight

                        // Touches inside the enlarged rectangle are forwarded to the video view,
                        // so taps just above or below it still reach its gesture detector; the
                        // root view holds only this one delegate.
                        view.touchDelegate = TouchDelegate(tapArea, videoView)
                    }

                    // Every zoom gesture logs the same analytics event, whatever the gesture type.
                    videoView.attachZoomDetectionListener(object : ZoomDetectionListener {
                        override fun zoomDetected(type: ZoomDetectionListener.GestureType?) {
                            AnalyticsVideoPlayer.logPlaybackInputEvent("zoom")
                        }
                    })

                    videoView.resetTexture()
                    // Double taps go to the view model along with the video view, so the view
                    // model can use both the view and the event; long presses start the DOWN/UP
                    // pairing handled by the click listener.
                    videoView.setCustomGestureDetector(
                        GestureDetector(
                            context, object: GestureDetector.SimpleOnGestureListener() {
                                override fun onDoubleTap(e: MotionEvent): Boolean {
                                    e?.let {
                                        playbackViewModel.handleDoubleTapEvent(videoView, it)
                                        return true
                                    }
                                    return false
                                }

                                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                                    // The overlay toggles only in landscape; in portrait the tap
                                    // is reported as not handled and nothing changes.
                                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        videoOverlay.toggleVisibility()
                                        return true
                                    }
                                    return false
                                }

                                // Sends the start of a long press (ACTION_DOWN) and sets the flag that
                                // the click listener uses to send the matching end (ACTION_UP).
                                override fun onLongPress(e: MotionEvent) {
                                    // Long press started
                                    playbackViewModel.longPress(MotionEvent.ACTION_DOWN)
                                    videoViewLongPressed = true
                                }
                            })
                    )

                    // Clicks only close a long press: after one, the matching ACTION_UP is sent
                    // and the flag is cleared, while ordinary clicks do nothing.
                    videoView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (videoViewLongPressed) {
                                // Long press ended
                                playbackViewModel.longPress(MotionEvent.ACTION_UP)
                                videoViewLongPressed = false
                            }
                        }
                    })
                }
            }
            // Reports the playback state to the shared view model whenever a recording is present;
            // configuration changes report it again.
            viewModel.newState(FragmentId.PLAYBACK)
        }
        return view
    }

    override fun fragmentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // Setting the lifecycle owner lets the binding observe lifecycle-aware data, and the
        // binding reads playbackViewModel, which onCreate has already created.
        val binding: PlaybackFragmentBinding = PlaybackFragmentBinding.inflate(inflater, parent, false)
        binding.lifecycleOwner = this
        binding.viewModel = playbackViewModel
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // updateLayout needs the video's width and height, so a recording without video track data
        // makes the fragment leave by navigating up.
        viewModel.currentRecording?.track?.video?.let {
            AnalyticsVideoPlayer.playbackViewEntered(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            view?.let { view ->
                view.findViewById<VideoOverlay>(R.id.video_overlay)?.handleResume()
            }
            // The layout is recomputed on every resume, because the display size and orientation
            // may have changed while the fragment was paused.
            updateLayout(it)
        } ?: run {
            findNavController().navigateUp()
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsVideoPlayer.logPlaybackViewExit()
        viewModel.currentRecording
    }

    /**
     * Logs the new orientation, lets the view model react, reports the playback state again and
     * recomputes the layout for the new display size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AnalyticsVideoPlayer.playbackPortraitMode(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        playbackViewModel.onConfigurationChanged()
        viewModel.newState(FragmentId.PLAYBACK)
        viewModel.currentRecording?.track?.video?.let {
            updateLayout(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives a recreated fragment, so the callback must be removed here;
        // otherwise a destroyed fragment would keep receiving property changes.
        with(playbackViewModel) {
            removeOnPropertyChangedCallback(playbackViewModelChangedCallback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the keyboard-detection listener that onCreateView added.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)

    }

    /**
     * Saves the category and description through the view model; on failure a dialog offers a
     * retry, which calls this method again, so each failed attempt shows another dialog, while
     * discard closes the dialog without saving. The dialog is posted to the UI thread because the
     * save callback may arrive on another thread.
     */
    internal fun saveDetails() {
        playbackViewModel.saveDetails { saved ->
            if (!saved) {
                activity?.runOnUiThread { TwoButtonsDialogSupportFragment.showDialog(
                    getString(R.string.details_save_failed_title),
                    getString(R.string.details_save_failed),
                    getString(R.string.try_again),
                    getString(R.string.discard),
                    null,
                    fragmentManager,
                    DialogInterface.OnClickListener { _, _ -> saveDetails() },
                    null
                ) }
            }
        }
    }

    /**
     * Sizes views from the video's aspect ratio. For example, a 1920x1080 video (ratio 1.778) on a
     * 1080x2340 portrait display gets a 1080x607 video view. On a 2340x1080 landscape display the
     * screen ratio is 2.167, which is larger than 1.778, so the last branch gives a 1920x1080
     * video shifted right by 210 px.
     */
    private fun updateLayout(video:Video) {
        view?.let { view ->
            view.findViewById<VideoOverlay>(R.id.video_overlay)?.updateLayout()
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val videoView = view.findViewById<VideoView>(R.id.video_view)
            val aspectRatio = video.width.toFloat() / video.height.toFloat()
            val seekBarContainer =
                view.findViewById<VideoOverlay>(R.id.video_overlay)?.findViewById<ConstraintLayout>(R.id.seek_bar_container)
            val screenAspectRatio = displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels.toFloat()
            val desiredScreenHeight = (displayMetrics.widthPixels / aspectRatio).toInt()
            val desiredScreenWidth = (displayMetrics.heightPixels * aspectRatio).toInt()
            // True when the video is wider in proportion than the screen; for example, a 2.4:1
            // video on a 2340x1080 screen fills the width and leaves bars above and below.
            val landscapeVideo = aspectRatio > screenAspectRatio
            val videoContainer = requireView().findViewById<RelativeLayout>(R.id.video_container)

            // Portrait mode
            if (isPortrait) {
                videoContainer?.translationX = 0f
                videoContainer?.translationY = 0f

                setViewSize(
                    listOf(requireView().findViewById<RelativeLayout>(R.id.video_container),
                        view.findViewById(R.id.video_overlay)),
                        displayMetrics.widthPixels,
                        desiredScreenHeight + resources.getDimension(R.dimen.playback_timestamps_height).toInt()
                )
                setViewSize(listOf(videoView,
                    requireView().findViewById<ImageView>(R.id.scrub_view)),
                    displayMetrics.widthPixels,
                    desiredScreenHeight
                )

                // Centers the seek bar container on the video's bottom edge; with a 607 px video
                // and an 80 px container its top sits at 567 px.
                seekBarContainer?.translationY = desiredScreenHeight.toFloat() - resources.getDimension(R.dimen.playback_seekbar_container_height) / 2
                setViewSize(listOf(seekBarContainer),
                    displayMetrics.widthPixels,
                    resources.getDimension(R.dimen.playback_seekbar_container_height).toInt())

                val watermark = requireView().findViewById<TextView>(R.id.watermark)
                watermark?.translationX = 0f
                watermark?.translationY = desiredScreenHeight - watermark.resources.getDimension(
                    R.dimen.playback_watermark_padding_bottom)

                requireView().findViewById<LinearLayout>(R.id.slowmotion_indicator)?.translationY =
                    resources.getDimension(R.dimen.playback_slowmotion_indicator_margin)

                requireView().findViewById<NestedScrollView>(R.id.metadata_scroll_view).visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.playback_controller)?.visibility = View.VISIBLE
                // Landscape mode, video wider than the screen: fills the screen width
            } else if (landscapeVideo) {
                videoContainer?.translationX = 0f
                // Centers the video vertically; for example, a 2.4:1 video on a 2340x1080 screen
                // is 975 px high, so it is offset by 52.5 px.
                videoContainer?.translationY = (displayMetrics.heightPixels - desiredScreenHeight) / 2f

                setViewSize(listOf(requireView().findViewById<RelativeLayout>(R.id.video_container),
                    view.findViewById(R.id.video_overlay)),
                    displayMetrics.widthPixels,
                    desiredScreenHeight + resources.getDimension(R.dimen.playback_timestamps_height).toInt()
                )
                setViewSize(listOf(videoView,
                    requireView().findViewById<ImageView>(R.id.scrub_view),
                    ),
                    displayMetrics.widthPixels,
                    desiredScreenHeight
                )

                // In landscape the seek bar container covers the whole screen, so the overlay
                // controls are laid out over the full display and not only the video.
                seekBarContainer?.translationY = 0f
                setViewSize(listOf(seekBarContainer),
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels)

                // Watermark: position it at the bottom of the video
                val watermark = requireView().findViewById<TextView>(R.id.watermark)
                watermark?.translationX = 0f
                watermark?.translationY = desiredScreenHeight - watermark.resources.getDimension(
                    R.dimen.playback_watermark_padding_bottom)

                requireView().findViewById<NestedScrollView>(R.id.metadata_scroll_view).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.playback_controller)?.visibility = View.GONE

            } else {
                // Narrow video in landscape keeps the full screen height and is centered
                // horizontally, while the overlay and seek bar still cover the whole screen.
                videoContainer?.translationX = (displayMetrics.widthPixels - desiredScreenWidth) / 2f
                videoContainer?.translationY = 0f

                setViewSize(listOf(requireView().findViewById<RelativeLayout>(R.id.video_container),
                    videoView,
                    requireView().findViewById<ImageView>(R.id.scrub_view)),
                    desiredScreenWidth,
                    displayMetrics.heightPixels)

                setViewSize(listOf(view.findViewById(R.id.video_overlay),
                    seekBarContainer),
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels)

                seekBarContainer?.translationY = 0f

                // Watermark: position it above the recording progress time
                val watermark = requireView().findViewById<TextView>(R.id.watermark)
                // The watermark gets the same side offset as the video, so it lines up with the
                // video's left edge. Its vertical position uses the watermark's and the progress
                // label's current heights, which read zero before those views are first laid out.
                watermark?.translationX = abs(displayMetrics.widthPixels - desiredScreenWidth) / 2f
                watermark?.translationY = displayMetrics.heightPixels.toFloat() - watermark.height - view.findViewById<VideoOverlay>(
                    R.id.video_overlay).findViewById<TextView>(
                    R.id.recording_progress_time).height - resources.getDimension(
                    R.dimen.playback_watermark_landscape_extra_padding)

                requireView().findViewById<NestedScrollView>(R.id.metadata_scroll_view).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.playback_controller)?.visibility = View.GONE
            }

            // Loading progress
            requireView().findViewById<ProgressBar>(R.id.loading_progress_bar).translationY = min(desiredScreenHeight, displayMetrics.heightPixels)/2f - resources.getDimension(R.dimen.playback_progress_spinner_offset)

            // The slow motion indicator gets the same offset in every orientation, repeating the
            // value set in the portrait branch.
            requireView().findViewById<LinearLayout>(R.id.slowmotion_indicator)?.translationY =
                resources.getDimension(R.dimen.playback_slowmotion_indicator_margin)

            // Controls
            val videoOverlay = view.findViewById<VideoOverlay>(R.id.video_overlay)
            // Clears the vertical offsets of the seek bar and time labels so they sit at their
            // layout positions in every orientation.
            videoOverlay.findViewById<SeekBar>(R.id.seek_bar).translationY = 0f
            videoOverlay.findViewById<TextView>(R.id.recording_progress_time).translationY = 0f
            videoOverlay.findViewById<TextView>(R.id.end_time).translationY = 0f
        }

    }

    override fun videoPlayerStartsPlaying() {
        super.videoPlayerStartsPlaying()
        playbackViewModel.videoPlayerStartsPlaying()
        AnalyticsVideoPlayer.logPlaybackViewStreamingStarted()
    }

    override fun videoPlayerStopped() {
        super.videoPlayerStopped()
        // Only a natural end of stream updates the overlay and view model; stops for any other
        // reason leave them unchanged, and both are skipped once the view is gone.
        if (videoPlayer.streamStopReason == VideoPlayer.StreamStopReason.END_REACHED) {
            view?.let {
                it.findViewById<VideoOverlay>(R.id.video_overlay)?.onEndReached()
                playbackViewModel.endReached()
            }
        }
    }

    override fun onStateChanged(newState: VideoPlayerState?) {
        super.onStateChanged(newState)
        // The second argument is true only for STOPPED caused by reaching the end, so the view
        // model can tell a finished recording from any other stop.
        playbackViewModel.videoPlayerStateChanged(
            newState,
            (newState == VideoPlayerState.STOPPED && videoPlayer.streamStopReason == VideoPlayer.StreamStopReason.END_REACHED)
        )
    }

    override fun onStreamRequested() {
        playbackViewModel.onStreamRequested()
    }

    /**
     * Passes on the time the player requests for a backward frame step, unchanged.
     */
    override fun onFrameStepBackwardsStreamRequested(time: Long) {
        playbackViewModel.onFrameStepBackwardsStreamRequested(time)
    }

    private fun resumeVideo() {
        videoPlayer.resumeStream()
    }

    private fun startVideo(times: ExportPropertiesUtils.StartAndStopTimes?, sneakStart: Boolean = false) {
        // Streams start only while the fragment is visible and not under instrumentation tests,
        // and a null times is skipped; in those cases START does nothing and changes no state.
        if (isVisible && !isRunningTest()) // don't attempt to stream when in tests
            times?.let {
                videoPlayer.startStreamAsync(getStream(it, sneakStart))
            }
    }

    private fun getStream(times: ExportPropertiesUtils.StartAndStopTimes, sneakStart: Boolean): StreamRequest {
        // The stream request is built from the device, the recording id and the start and stop
        // times, with sneakStart passed through unchanged.
        return VapixUrlBuilder().getStream(viewModel.device, viewModel.currentRecordingId, times.startTime, times.stopTime, sneakStart)
    }

    private fun stopVideo() {
        // When playing or starting, the last position is reported in milliseconds before stopping,
        // for example 12,345,678 µs becomes 12,345 ms; the stop itself is requested in every
        // state.
        if (listOf(VideoPlayerState.PLAYING, VideoPlayerState.STARTING).contains(videoPlayer.state)) {
            playbackViewModel.videoStopped(TimeUnit.MICROSECONDS.toMillis(videoPlayer.presentationTimestampMicros))
        }
        videoPlayer.stopStreamAsync()
    }

    private fun pauseVideo() {
        videoPlayer.pauseStream()
    }

    private fun nextFrame() {
        videoPlayer.nextFrame()
    }

    private fun previousFrame() {
        videoPlayer.previousFrame()
    }

    /**
     * Changes the existing layout params in place; null views and views without layout params are
     * skipped.
     */
    private fun setViewSize(views: List<View?>, width: Int, height: Int) {
        views.forEach {
            it?.let {
                val layout = it.layoutParams
                layout?.width = width
                layout?.height = height
            }
        }
    }

    /**
     * Draws the scrub frame for the given timestamp; the first call also creates the lazy
     * renderer.
     */
    private fun updateScrubberView(timeStampMillis: Long) {
        scrubRenderer.render(timeStampMillis)
    }

    companion object {
        /**
         * Milliseconds to wait after the keyboard reports it is hidden before edit mode ends.
         */
        const val KEYBOARD_ESTIMATED_CLOSING_TIME = 500L
    }
}
