/*
 * Shows the camera's recordings as a scrolling list of rows with section headers. The fragment
 * observes the activity-scoped view model's recording list, and each update goes through updateUi
 * into the header decoration and the adapter. Pull-to-refresh and onResume call applyDataset,
 * which shows the refresh spinner and asks the view model for a new list. updateUi stops the
 * spinner when that list arrives. Row tags record whether a thumbnail was set: recycling clears
 * the tag, and attaching refills the thumbnail from cache. Tapping a row stores that recording in
 * the view model and then navigates to playback.
 */
package com.dortedex.bwc.recordinglist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.adapters.setAnimatedVisibility
import com.dortedex.bwc.analytics.AnalyticsRecordings
import com.dortedex.bwc.extensions.getSectionHolders
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.util.GenericRecyclerAdapter
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.log.AxisLog

class RecordingsListFragment : Fragment() {

    /**
     * The adapter starts empty, and lazy delays building it until onCreateView first reads it.
     * That happens after every property initializer has run, so the onBind, onViewRecycled,
     * onViewAttached and onRecordingClick lambdas declared below are non-null when captured.
     */
    private val recordingAdapter by lazy {
        GenericRecyclerAdapter(ArrayList<RecordingInfo>(),
                R.layout.recordings_list_item,
                onBind,
                onViewRecycled,
                onViewAttached,
                onRecordingClick)
    }

    private lateinit var viewModel: BWAViewModel
    private lateinit var header: Header

    /**
     * The selected recording is handed over through the shared view model, so it must be assigned
     * before navigating to the playback screen.
     */
    private val onRecordingClick: (View, RecordingInfo) -> Unit = { _, recording ->
        AxisLog.d("Clicked to PLAY ${recording.track.recordingId}")
        viewModel.currentRecording = recording
        this.findNavController().navigate(R.id.toPlayback)
    }

    /**
     * Fills one row from its recording: start time as hours and minutes, duration from metadata
     * start and stop, category name (empty when metadata is null), thumbnail and trigger type.
     */
    private val onBind: (View, RecordingInfo, Int) -> Unit =
            { view: View, recording: RecordingInfo, _: Int ->

                recording.playbackStartTime().let { startTime ->
                    context?.let {
                        // The title is only set while the fragment has a context, so a detached
                        // fragment leaves the previous text in a reused row.
                        view.findViewById<TextView>(R.id.recording_title).text =
                                TimeFormattingUtils.formatTimeForUI(it, startTime, format = TimeFormattingUtils.TIME_FORMAT_HM)
                    }
                }

                TimeFormattingUtils.formatDurationForUI(BWAApplication.appContext.resources,
                        recording.metadata?.starttime, recording.metadata?.stoptime).let { recordingDuration ->
                    view.findViewById<TextView>(R.id.recording_duration).text = recordingDuration
                }

                recording.track.recordingType.name
                view.findViewById<TextView>(R.id.recording_description).text =
                        recording.metadata?.category_name ?: ""

                val thumbnailModel = viewModel.thumbnailModel
                if (thumbnailModel.setThumbnail(
                                view.findViewById(R.id.recordings_thumbnail),
                                recording)) {
                    // A thumbnail was available, so the row is marked and onViewAttached will not
                    // try the cache again.
                    view.tag = THUMBNAIL_SET
                } else {
                    // Otherwise the image view is tagged with the recording id, and the row tag
                    // keeps whatever value recycling left, which lets onViewAttached retry.
                    view.findViewById<ImageView>(R.id.recordings_thumbnail).tag = recording.track.recordingId
                }

                view.findViewById<ImageView>(R.id.trigger_type_icon).visibility = View.GONE
                view.findViewById<TextView>(R.id.trigger_type_name).visibility = View.GONE
                recording.metadata?.let { recordingMetadata ->
                    val triggerType = recordingMetadata.triggerType()

                    // The trigger icon and name are hidden when the trigger type is null, empty or
                    // whitespace, or when the camera button started the recording. They are shown
                    // only for other named triggers.
                    if (triggerType.isNullOrBlank() || recordingMetadata.triggeredByCameraButton()) {
                        view.findViewById<ImageView>(R.id.trigger_type_icon).visibility = View.GONE
                        view.findViewById<TextView>(R.id.trigger_type_name).visibility = View.GONE
                    } else {
                        view.findViewById<ImageView>(R.id.trigger_type_icon).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.trigger_type_name).let {
                            it.text = triggerType
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            }

    /**
     * Clearing the drawable keeps a reused row from showing the previous recording's image. The
     * THUMBNAIL_NOT_SET tag makes the next attach look in the cache.
     */
    private val onViewRecycled: (View) -> Unit = { view ->
        view.findViewById<ImageView>(R.id.recordings_thumbnail).setImageDrawable(null)
        view.tag = THUMBNAIL_NOT_SET
    }

    /**
     * Only rows still tagged THUMBNAIL_NOT_SET get a cache lookup, so a row already filled in
     * onBind is left alone.
     */
    private val onViewAttached: (View) -> Unit = { view ->
        if (view.tag == THUMBNAIL_NOT_SET) {
            // The adapter position of the attached row indexes the adapter's data set, which maps
            // the view back to its recording.
            val listIndex = requireView().findViewById<RecyclerView>(R.id.recording_list).getChildAdapterPosition(view)
            val recordingInfo = recordingAdapter.dataSet[listIndex]
            val thumbnailModel = viewModel.thumbnailModel
            thumbnailModel.setThumbnailIfCached(
                    view.findViewById(R.id.recordings_thumbnail),
                    recordingInfo)
        }
    }

    companion object {
        /**
         * These tag values are compared by equality on the row view, so only these two strings
         * mark thumbnail state.
         */
        private const val THUMBNAIL_SET: String = "thumbnail_set"
        private const val THUMBNAIL_NOT_SET: String = "thumbnail_not_set"
    }

    /**
     * Builds the list, attaches the header decoration and the adapter, then reports the
     * recordings-list state to the view model. viewModel must already be set by onCreate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.recordings_list, container, false)

        val layoutManager = LinearLayoutManager(activity)

        with(v.findViewById<RecyclerView>(R.id.recording_list)) {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            if (context != null) {
                // The header is built from the RecyclerView's context and must exist before
                // setSectionHolders runs, since it is lateinit.
                header = Header(context)
                addItemDecoration(header)
            }
            adapter = recordingAdapter
        }

        viewModel.newState(FragmentId.RECORDINGS_LIST)

        return v
    }

    /**
     * The view model comes from the activity, so it is shared with other fragments of that
     * activity. The observer is tied to this fragment's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.also {
            viewModel = ViewModelProviders.of(it).get(BWAViewModel::class.java)
        }

        viewModel.fetchCategories()
        viewModel.newState(FragmentId.RECORDINGS_LIST)
        //Setup viewModel observers:
        viewModel.recordingInfoList.observe(this, Observer { recordingsList ->
            updateUi(recordingsList)
        })
    }

    /**
     * The spinner starts visible and stays on until updateUi delivers a list. A pull gesture
     * reruns applyDataset.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)?.apply {
            isRefreshing = true
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)?.apply {
            setOnRefreshListener { applyDataset() }
        }
    }

    /**
     * Each resume requests a fresh list. The list is revealed with animation only when
     * isConnectedToCamera returns true; false or null leave it hidden.
     */
    override fun onResume() {
        super.onResume()
        applyDataset()
        if (viewModel.isConnectedToCamera() == true) {
            view?.findViewById<RecyclerView>(R.id.recording_list)?.run {
                this.setAnimatedVisibility(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The list is hidden while paused so that onResume can animate it back in.
        view?.findViewById<RecyclerView>(R.id.recording_list)?.visibility = View.INVISIBLE
    }

    /**
     * Headers are first recomputed from the rows currently shown, then a new list is requested.
     * The result arrives later through the recordingInfoList observer.
     */
    private fun applyDataset() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)?.apply {
            isRefreshing = true
        }
        setSectionHolders(recordingAdapter.dataSet)
        viewModel.updateRecordingsList()
    }

    /**
     * Runs on the UI thread and skips all work once the activity is finishing.
     */
    private fun updateUi(recordingInfoList: List<RecordingInfo>) {
        activity?.also {
            if (!it.isFinishing) {
                // No UI updates while the activity is finishing.
                it.runOnUiThread {
                    AxisLog.d("Updating ui list, new size: ${recordingInfoList.size}")
                    AnalyticsRecordings.logRecordingsListSize(recordingInfoList.size)
                    //Setting the new section holders for the section headers
                    setSectionHolders(recordingInfoList)
                    //Make the "no recordings" view visible or not
                    requireView().findViewById<ConstraintLayout>(R.id.no_recordings_view).setAnimatedVisibility(recordingInfoList.isEmpty())
                    // Section holders were set just before this call, so the header decoration
                    // matches the new rows when they are drawn.
                    recordingAdapter.changeData(recordingInfoList)

                    // The list is updated, so stop the refresh indicator.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.recordings_pull_to_refresh)?.apply {
                        isRefreshing = false
                    }
                }

            } else {
                AxisLog.d("Activity finishing")
            }
        }
    }

    /**
     * Does nothing without a context. With one, it replaces the header's sections with those
     * derived from the given list.
     */
    private fun setSectionHolders(recordingsList: List<RecordingInfo>) {
        context?.also {
            header.sectionHolders = recordingsList.getSectionHolders(it)
        }
    }
}
