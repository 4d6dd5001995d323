package com.dortedex.bwc.privacy

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.userguide.idle
import com.dortedex.bwc.userguide.openHelp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(BwcTestRunner::class)
class PrivacyTest {
    private fun FragmentActivity.privacy() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as PrivacyFragment

    private fun FragmentActivity.tapRow(position: Int) {
        privacy().listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun switchTurnsAnalyticsOnAndOff() {
        val activity = openHelp()
        activity.findViewById<View>(R.id.privacy_policy).performClick()
        idle()
        val consent = activity.getSharedPreferences("data_analytics", 0)
        val switch = activity.privacy().findPreference<SwitchPreferenceCompat>(activity.getString(R.string.data_collection_allowed_key))!!

        activity.tapRow(0)
        assertTrue(consent.getBoolean("data_collection_allowed", false) && switch.isChecked)
        activity.tapRow(0)
        assertFalse(consent.getBoolean("data_collection_allowed", true) || switch.isChecked)
    }
}
