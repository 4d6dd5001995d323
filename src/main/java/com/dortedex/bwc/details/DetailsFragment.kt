/*
 * Shows the recording that the activity-scoped BWAViewModel currently holds. onCreate copies that
 * recording and the category-support flag into a fragment-scoped DetailsViewModel, onCreateView
 * binds the layout to it and loads the thumbnail, and onResume and onPause pass the camera
 * connection status and lifecycle to DetailsViewModel while logging entry and exit. onCreate must
 * run before onCreateView, because onCreateView reads both lateinit view models.
 */
package com.dortedex.bwc.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsDetails
import com.dortedex.bwc.databinding.DetailsFragmentBinding

class DetailsFragment : Fragment() {

    private lateinit var viewModel: BWAViewModel
    private lateinit var detailsViewModel: DetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(BWAViewModel::class.java)
            // ViewModelProvider(this) scopes DetailsViewModel to this fragment, while BWAViewModel
            // above is shared across the whole activity.
            detailsViewModel = ViewModelProvider(this).get(DetailsViewModel::class.java)
            detailsViewModel.recordingInfo = viewModel.currentRecording
            detailsViewModel.categoriesSupported = viewModel.supportsCategories()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DetailsFragmentBinding.inflate(inflater, container, false)
        // Setting the lifecycle owner lets LiveData expressions in the layout refresh the views
        // while this fragment is active.
        binding.lifecycleOwner = this
        binding.viewModel = detailsViewModel
        val view = binding.root

        val recordingInfo = viewModel.currentRecording
        // With no current recording, the thumbnail image view is left as the layout defines it.
        if (recordingInfo != null) {
            val thumbnailModel = viewModel.thumbnailModel
            val thumbnailView = view.findViewById<ImageView>(R.id.thumbnail_image)
            // The tag is set before setThumbnail runs, so the view already carries this
            // recording's id when the thumbnail model receives it.
            thumbnailView.tag = recordingInfo.track.recordingId
            thumbnailModel.setThumbnail(thumbnailView, recordingInfo)
        }

        viewModel.newState(FragmentId.DETAILS)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The connection status is read on each resume, so it reflects the camera state at the
        // moment the screen returns to the foreground.
        detailsViewModel.onResume(viewModel.isConnectedToCamera())
        AnalyticsDetails.detailsViewEntered()
    }

    override fun onPause() {
        super.onPause()
        detailsViewModel.onPause()
        AnalyticsDetails.logDetailsViewExit()
    }
}
