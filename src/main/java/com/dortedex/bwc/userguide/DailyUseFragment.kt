/*
 * Shows the daily use guide screen. It takes the activity-scoped BWAViewModel in onCreate, then,
 * when the view is created, marks the offline help state, asks the view model to load the daily
 * use document and binds the inflated layout to it.
 */
package com.dortedex.bwc.userguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.databinding.DailyUseFragmentBinding

class DailyUseFragment : Fragment() {

    private lateinit var bwaViewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so other fragments of that activity share it.
        // onCreateView reads this lateinit field and needs it set here.
        activity?.let { activity ->
            bwaViewModel = ViewModelProviders.of(activity).get(BWAViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DailyUseFragmentBinding.inflate(inflater, container, false).apply {
            // This lets binding expressions observe LiveData only while this fragment's lifecycle
            // is active.
            lifecycleOwner = this@DailyUseFragment
        }

        bwaViewModel.newState(FragmentId.OFFLINE_HELP)
        bwaViewModel.loadDailyUseDocument()
        binding.viewModel = bwaViewModel


        return binding.root
    }
}
