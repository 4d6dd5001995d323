/*
 * Shows a preference screen built from the debug_preferences XML resource and, once its view
 * exists, gives the list a gradient background and reports the DEBUG state to the shared
 * BWAViewModel.
 */
package com.dortedex.bwc.debug

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R

class DebugFragment : PreferenceFragmentCompat() {

    private lateinit var viewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the provider to the host activity returns the same BWAViewModel instance that
        // other fragments of that activity get, so the newState call below reaches shared state.
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(BWAViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.background = context?.getDrawable(R.drawable.background_gradient)
        viewModel.newState(FragmentId.DEBUG)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.debug_preferences, rootKey)
    }
}
