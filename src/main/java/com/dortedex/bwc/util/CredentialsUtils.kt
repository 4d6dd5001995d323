/*
 * Turns certificate and notification settings from the app's default shared preferences into
 * expiry dates, millisecond intervals and unit labels. Every method reads the preferences again on
 * each call, so a changed setting takes effect on the next call without any reset. The
 * notification methods share one unit preference, mapping days and hours to minutes and treating
 * anything else, including a missing value, as minutes. Certificate validity uses its own unit
 * preference and is turned into a Joda Period.
 */
package com.dortedex.bwc.util

import androidx.preference.PreferenceManager

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.Period

object CredentialsUtils {
    /**
     * Get the time of expiration for a certificate.
     */
    fun certificateNotValidAfter(notValidBefore: DateTime? = null): Date {
        val context = BWAApplication.appContext
        // When a start time is passed, the expiry is computed from it; otherwise the period starts
        // at the current moment.
        val now = notValidBefore ?: DateTime.now()

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val validity = preferences.getInt(context.getString(R.string.certificates_validity_key),
                context.resources.getInteger(R.integer.certificate_validity_time_default))
        val unit = preferences.getString(context.getString(R.string.certificates_time_unit_key),
                context.getString(R.string.days_value))

        // An unrecognised unit yields an empty Period, so the result equals the start time; for
        // example, validity 30 with the days unit gives the start plus 30 days.
        val period =
                when (unit) {
                    context.getString(R.string.days_value) -> Period.days(validity)
                    context.getString(R.string.hours_value) -> Period.hours(validity)
                    context.getString(R.string.minutes_value) -> Period.minutes(validity)
                    else -> Period()
                }

        return now.plus(period).toDate()
    }

    /**
     * Get the time offset (in milliseconds) between certificate notifications.
     */
    fun certificateNotificationsInterval(): Long {
        val context = BWAApplication.appContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val value = preferences.getString(context.getString(R.string.notifications_interval_key), "1")
        val unit = preferences.getString(context.getString(R.string.notification_time_unit_key),
                context.getString(R.string.days_value))

        // Minutes per selected time unit.
        val offset =
                when (unit) {
                    context.getString(R.string.days_value) -> 24 * 60L
                    context.getString(R.string.hours_value) -> 60L
                    else -> 1L
                }

        // The interval is stored as a string, so a missing or non-numeric entry counts as 0 and
        // gives a zero interval; for example, "2" with the hours unit gives 2 * 60 * 1000 * 60 =
        // 7,200,000 ms.
        val intValue = value?.toIntOrNull() ?: 0
        return intValue * 60 * 1000 * offset
    }

    fun getGracePeriodInUnits(): Int {
        val context = BWAApplication.appContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns the raw count with no unit conversion; when unset, the default comes from the
        // grace period minimum resource.
        return preferences.getInt(context.getString(R.string.certificates_grace_period_key),
                context.resources.getInteger(R.integer.certificate_grace_period_min))
    }

    fun certificateNotificationRemainingTimeFirstNotice(): Long {
        val context = BWAApplication.appContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Falls back to 14 units when the preference is unset.
        val interval = preferences.getInt(context.getString(R.string.time_remaining_show_notifications_key), 14)
        val unit = preferences.getString(context.getString(R.string.notification_time_unit_key),
                context.getString(R.string.days_value))

        // Minutes per selected time unit.
        val offset =
                when (unit) {
                    context.getString(R.string.days_value) -> 24 * 60L
                    context.getString(R.string.hours_value) -> 60L
                    else -> 1L
                }

        // For example, 14 with the days unit gives 14 * 60 * 1000 * 1440 = 1,209,600,000 ms.
        return interval * 60 * 1000 * offset
    }

    fun timeUnitInMillis(): Long {
        val context = BWAApplication.appContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val unit = preferences.getString(context.getString(R.string.notification_time_unit_key),
                context.getString(R.string.days_value))

        // Milliseconds in one notification unit: days give 86,400,000, hours 3,600,000 and
        // anything else 60,000.
        return 60 * 1000 * (
                when (unit) {
                    context.getString(R.string.days_value) -> 24 * 60
                    context.getString(R.string.hours_value) -> 60
                    else -> 1
                }
                ).toLong()
    }

    fun internalTimeUnitLabel() : String {
        val context = BWAApplication.appContext
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val unit = preferences.getString(context.getString(R.string.notification_time_unit_key),
                context.getString(R.string.days_value))

        // A null or unknown unit reads as "minutes", matching the fallback used by the conversion
        // methods above.
        return when (unit) {
            context.getString(R.string.days_value) -> "days"
            context.getString(R.string.hours_value) -> "hours"
            else -> "minutes"
        }
    }
}
