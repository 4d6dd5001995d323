/*
 * Shows the help menu: the direct HelpItemView children of the inflated layout share one click
 * listener, which maps each view id to a view-model help topic, a log-sharing chooser or an about
 * dialog. Taps on the title go through TapActivation, and the fragment navigates to feature
 * activation only once it reports activated. The view model comes from the activity in onCreate
 * and must be set before onCreateView reads it.
 */
package com.dortedex.bwc.userguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.HelpTopic
import com.dortedex.bwc.R
import com.dortedex.bwc.compatibility.HiddenFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.customviews.HelpItemView
import com.dortedex.bwc.extensions.navigateTo
import com.dortedex.bwc.extensions.shouldNotShowShareLogFileDialog
import com.dortedex.bwc.extensions.showChooserForSharingLogFile
import com.dortedex.bwc.util.TapActivation
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment

class HelpFragment : Fragment() {

    /**
     * Assigned only when an activity is present in onCreate; as a lateinit property, reading it
     * before that assignment throws.
     */
    lateinit var bwaViewModel: BWAViewModel
    private val tapActivation: TapActivation by lazy { TapActivation(5) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            bwaViewModel = ViewModelProvider(this).get(BWAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return (inflater.inflate(R.layout.help_fragment, container, false) as ViewGroup).apply {
            // Only direct children are checked, so a HelpItemView nested inside another group gets
            // no listener.
            children.forEach { if (it is HelpItemView) it.setOnClickListener(onHelpTopicClickListener) }
            findViewById<TextView>(R.id.title).setOnClickListener {
                if (tapActivation.activated()) {
                    findNavController().navigateTo(R.id.toFeatureActivation)
                }
            }
            // Qualified because inside apply on the ViewGroup a bare context would be the view's
            // own; if the fragment has none, the debug item keeps its layout visibility.
            val fragmentContext = this@HelpFragment.context
            if (fragmentContext != null) {
                findViewById<HelpItemView>(R.id.debug).visibility =
                    if (!SupportedFeatures.enabled(fragmentContext, HiddenFeature.DEBUG_CONFIGURATIONS)) View.GONE else View.VISIBLE
            }
            // Runs on every view creation, so coming back to this screen reports the HELP state
            // again.
            bwaViewModel.newState(FragmentId.HELP)
        }
    }

    /**
     * Initialised at construction like any property, so it already exists when onCreateView
     * attaches it, even though it appears later in the file.
     */
    private val onHelpTopicClickListener = object : View.OnClickListener {

        override fun onClick(clicked: View?) {

            // Clicks are dropped while the fragment has no activity, and ids not matched below do
            // nothing.
            activity?.let { activity ->
                clicked?.let {
                    when (it.id) {

                        R.id.user_guide ->
                            bwaViewModel.helpTopicSelected(HelpTopic.USER_GUIDE)

                        R.id.report_a_problem ->
                            if (activity.shouldNotShowShareLogFileDialog()) {
                                activity.showChooserForSharingLogFile { sharingLogFile, chooser ->
                                    if (sharingLogFile) {
                                        startActivity(chooser!!)
                                    }
                                }
                            } else {
                                bwaViewModel.helpTopicSelected(HelpTopic.REPORT_A_PROBLEM)
                            }

                        R.id.privacy_policy ->
                            bwaViewModel.helpTopicSelected(HelpTopic.PRIVACY_POLICY)

                        R.id.debug ->
                            bwaViewModel.helpTopicSelected(HelpTopic.DEBUG)

                        R.id.daily_use ->
                            bwaViewModel.helpTopicSelected(HelpTopic.DAILY_USE)

                        R.id.about -> {
                            OkDialogSupportFragment.showDialog(
                                    getString(R.string.help_about),
                                    getString(R.string.bwa_about_version, "1.6.4"),
                                    null,
                                    parentFragmentManager
                            )
                        }
                    }
                }
            }
        }
    }
}
