/*
 * Checks that the Debug preference screen, reached from Help once the DEBUG_CONFIGURATIONS flag is
 * stored, writes the values CredentialsUtils reads for certificate validity, grace period and
 * notification timing. The setting helper finds each preference by key in the fragment shown in
 * the nav host. Setting a value there stores it, and CredentialsUtils reads it from storage.
 */
package com.dortedex.bwc.debug

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.userguide.idle
import com.dortedex.bwc.userguide.openHelp
import com.dortedex.bwc.util.CredentialsUtils
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(BwcTestRunner::class)
class DebugTest {
    /**
     * The primary navigation fragment is the destination on screen, cast to DebugFragment; !!
     * fails the test if the fragment or key is absent.
     */
    private fun <T : Preference> FragmentActivity.setting(key: Int): T = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as DebugFragment).findPreference<T>(getString(key))!!

    @Test
    fun debugSettingsStoreWhatCredentialsUtilsReads() {
        val activity = openHelp {
            // commit writes synchronously, so the flag is stored when the block returns.
            RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("DEBUG_CONFIGURATIONS", true).commit()
        }
        activity.findViewById<View>(R.id.debug).performClick()
        idle()
        val start = DateTime(2026, 1, 1, 0, 0)
        // Before any setting changes, validity is 365 days from the start.
        assertEquals(start.plusDays(365).toDate(), CredentialsUtils.certificateNotValidAfter(start))

        // Five combined with the hours unit below gives 5 hours of validity.
        activity.setting<SeekBarPreference>(R.string.certificates_validity_key).value = 5
        activity.setting<ListPreference>(R.string.certificates_time_unit_key).value = activity.getString(R.string.hours_value)
        activity.setting<SeekBarPreference>(R.string.certificates_grace_period_key).value = 3
        activity.setting<EditTextPreference>(R.string.notifications_interval_key).text = "2"
        activity.setting<ListPreference>(R.string.notification_time_unit_key).value = activity.getString(R.string.minutes_value)
        activity.setting<SeekBarPreference>(R.string.time_remaining_show_notifications_key).value = 9

        assertEquals(start.plusHours(5).toDate(), CredentialsUtils.certificateNotValidAfter(start))
        assertEquals(3, CredentialsUtils.getGracePeriodInUnits())
        // Two in the minutes unit gives 2 × 60 000 = 120 000 ms.
        assertEquals(2 * 60_000L, CredentialsUtils.certificateNotificationsInterval())
        assertEquals(9 * 60_000L, CredentialsUtils.certificateNotificationRemainingTimeFirstNotice())
        // The minutes unit is 60 000 ms, so the notification settings above scale by it.
        assertEquals(60_000L, CredentialsUtils.timeUnitInMillis())
    }
}
