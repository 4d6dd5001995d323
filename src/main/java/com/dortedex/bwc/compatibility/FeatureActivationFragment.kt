/*
 * Shows a screen where a typed code switches a hidden feature on or off. The view model comes from
 * the activity in onCreate, so it must be set before onCreateView reports this screen's state to
 * it. On submit, the code goes to SupportedFeatures.tryToggleFeature. A match shows the feature's
 * new state in blue, no match shows a red message, and the input is cleared either way. On resume,
 * the input gets focus and the keyboard opens.
 */
package com.dortedex.bwc.compatibility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.showKeyboard

class FeatureActivationFragment : Fragment() {

	lateinit var bwaViewModel: BWAViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		activity?.let {
			// Scoped to the activity, so screens sharing that activity get the same instance.
			bwaViewModel = ViewModelProvider(it).get(BWAViewModel::class.java)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.feature_activation_fragment, container, false)
		view.findViewById<Button>(R.id.submit_button).setOnClickListener {
			val result = SupportedFeatures.tryToggleFeature(view.context, view.findViewById<EditText>(R.id.code_input).text.toString())?.let { toggledFeature ->
				val isEnabled = SupportedFeatures.enabled(view.context, toggledFeature)
				view.findViewById<TextView>(R.id.result).setTextColor(
					view.resources.getColor(
						R.color.axis_blue_3,
						null
					)
				)
				getString(
					if (isEnabled) {
						R.string.enabled_feature
					} else {
						R.string.disabled_feature
					}, toggledFeature.niceName)
			} ?: run {
				view.findViewById<TextView>(R.id.result).setTextColor(
					view.resources.getColor(
						R.color.warning_red,
						null
					)
				)
				getString(R.string.no_feature_found)
			}
			view.findViewById<TextView>(R.id.result).text = result
			view.findViewById<EditText>(R.id.code_input).text.clear()
		}

		bwaViewModel.newState(FragmentId.FEATURE_ACTIVATION)
		return view
	}

	override fun onResume() {
		super.onResume()
		view!!.findViewById<EditText>(R.id.code_input).requestFocus()
		activity?.let {
			it.showKeyboard()
		}
	}
}
