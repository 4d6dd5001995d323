/*
 * Shows the privacy settings screen, built from a preference XML resource. It reports this screen
 * to the activity-scoped view model when created and sends analytics events when the user leaves,
 * opens the privacy policy or flips the data-collection switch. A switch click goes from
 * onPreferenceTreeClick to handlePrivacyPref, which turns the analytics manager on or off and logs
 * the change.
 */
package com.dortedex.bwc.privacy

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsPrivacy
import com.dortedex.lib.analytics.DataAnalyticsManager

class PrivacyFragment : PreferenceFragmentCompat() {

    private lateinit var viewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is only fetched while an activity is attached; scoping it to the activity
        // gives every fragment of that activity the same instance.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(BWAViewModel::class.java)
            viewModel.newState(FragmentId.PRIVACY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // listView only exists once the view is created, so the gradient is set here; with no
        // context the background is cleared to null.
        listView.background = context?.getDrawable(R.drawable.background_gradient)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.privacy_preferences, rootKey)
    }

    /**
     * Runs on every pause, including when the app goes to the background, so one visit can log
     * more than one exit.
     */
    override fun onPause() {
        super.onPause()
        AnalyticsPrivacy.logPrivacyViewExit()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            getString(R.string.data_collection_allowed_key) -> {
                (preference as? SwitchPreferenceCompat)?.let {
                    handlePrivacyPref(it.isChecked)
                }
            }

            getString(R.string.privacy_policy_key) -> AnalyticsPrivacy.logPrivacyPolicyViewed()
        }
        // The super call keeps the default click handling, such as opening a preference's intent
        // or fragment.
        return super.onPreferenceTreeClick(preference)
    }

    private fun handlePrivacyPref(isAllowed: Boolean) {
        // When turning on, enable runs before logging; when turning off, logging runs before
        // enable(false). So this method never logs after its own enable(false).
        if (isAllowed) {
            DataAnalyticsManager.getInstance().enable(context, isAllowed)
            AnalyticsPrivacy.logAnalyticsSharing(isAllowed)
        } else {
            AnalyticsPrivacy.logAnalyticsSharing(isAllowed)
            DataAnalyticsManager.getInstance().enable(context, isAllowed)
        }
    }
}
