/*
 * Shows the assistant screen by inflating its data-bound layout and wiring it to a fragment-scoped
 * AssistantViewModel. onCreate fetches the activity-scoped BWAViewModel, which is shared with
 * other screens, along with the fragment's own view model. onCreateView then binds the layout and
 * reports the ASSISTANT state to BWAViewModel.
 */
package com.dortedex.bwc.assistant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.databinding.AssistantFragmentBinding

class AssistantFragment : Fragment() {

    private lateinit var assistantViewModel: AssistantViewModel
    private lateinit var bwaViewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bwaViewModel is set only when the fragment has an activity at this point, and
        // onCreateView relies on it having been set.
        activity?.let {
            bwaViewModel = ViewModelProvider(it)[BWAViewModel::class.java]
        }
        assistantViewModel = ViewModelProvider(this)[AssistantViewModel::class.java]
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = AssistantFragmentBinding.inflate(inflater, container, false)
        // Lets the layout's observable bindings follow this fragment's lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = assistantViewModel
        bwaViewModel.newState(FragmentId.ASSISTANT)
        return binding.root
    }
}
