package com.dortedex.bwc.extensions

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64

import androidx.fragment.app.Fragment

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils

import org.joda.time.DateTime

/**
 * ActivityExtensions uses this file too, so all flags live in one preferences file.
 */
const val PREFERENCES = "preferences"
private const val PAIRING_COMPLETED = "pairing_completed"
private const val FIRST_TIME_APP_USE = "first_time_app_use"

/**
 *  Convenience function for parsing time strings as millisecond timestamps. Returns 0 if the string can't be parsed.
 *
 *  USE: Recordings.first().track.startTime.millis() for retrieving millisecond timestamp.
 */
fun String.millis(): Long {
    return try {
        // Returns 0L on failure, which cannot be told apart from a real epoch timestamp.
        TimeFormattingUtils.getFormatter(this).parseMillis(this)
    } catch (e: IllegalArgumentException) {
        AxisLog.e("Failed to parse time string $this")
        0L
    }
}

/**
 * Converts a time format string to a 12-hour format with an AM/PM marker when requested.
 */
fun String.convertTimeFormat(is12HourFormat: Boolean): String {
    return if (is12HourFormat) {
        // Replaces every capital H, case-sensitively: "HH:mm" becomes "hh:mm a".
        this.replace("H", "h", false) + " a"
    } else {
        this
    }
}

/**
 * Save the fact that the app has been used at least once after installing. Used in app navigation etc.
 */
fun Application.firstTimeAppUseOccurred() {
    // Stores false, because isFirstTimeAppUse defaults to true until this runs.
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(FIRST_TIME_APP_USE, false).apply()
}

/**
 * Convenience function for fetching if app is used for the first time.
 */
fun Application.isFirstTimeAppUse(): Boolean {
    return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(FIRST_TIME_APP_USE, true)
}

/**
 * Convenience function for fetching device name in a backwards compatible way.
 */
fun Application.deviceName(): String =
        if (Build.VERSION.SDK_INT > 24)
            /**
             * DEVICE_NAME exists from API 25, which is why the check is greater than 24.
             */
            Settings.Global.getString(BWAApplication.appContext.contentResolver, Settings.Global.DEVICE_NAME)
        else
            Build.DEVICE

/**
 * If function is called from fragment, return if parent application says it is running test or not.
 */
fun Fragment.isRunningTest(): Boolean {
    // Returns false when detached from an activity or when the application is not a
    // BWAApplication.
    return (activity?.application as? BWAApplication)?.isRunningTest ?: false
}

/**
 * For convenience, check if application it is running tests.
 */
fun Application.isRunningTest(): Boolean {
    return (this as? BWAApplication)?.isRunningTest ?: false
}

/**
 * Helper function for printing a millisecond value in a nicer, readable format.
 *
 * @param prompt Optional string telling the person reading logs about the context of this printout.
 */
fun Long.printTimeFromMillis(prompt: String = "") {
    // Each figure is a total, not a remainder. 90000000 gives Days 1, hours 25, minutes 1500,
    // seconds 90000.
    AxisLog.d("$prompt: Days: ${this / (1000 * 60 * 60 * 24)}, " +
              "hours: ${this / (1000 * 60 * 60)}, " +
              "minutes: ${this / (1000 * 60)}, " +
              "seconds: ${this / 1000}")
}

/**
 * Helper method for creating a DateTime object from a hex string (used for recordings).
 *
 * @return Returns a DateTime object if possible (ie. the string is hex) and null otherwise.
 */
fun String.dateTimeFromHex(): DateTime? {
    return try {
        // Values above 7FFFFFFF overflow parseInt and give null. Multiplying by 1000L in Long
        // avoids Int overflow: "10" gives 16000 ms.
        DateTime(Integer.parseInt(this, 16) * 1000L)
    } catch (e: NumberFormatException) {
        null
    }
}

/**
 * Helper method for returning the epoch time in seconds as a hex string (the inverse of dateTimeFromHex())
 *
 * @return Returns epoch time string in seconds if possible
 */
fun DateTime.secondsToHexString(): String {
    // Sub-second milliseconds are dropped. 16000 ms gives "10".
    return try {
        (this.millis / 1000).toString(16)
    } catch (e: NumberFormatException) {
        ""
    }
}

/**
 * Convert a hex string to a base64 string
 */
fun String.hexToBase64Encoded(): String =
        Base64.encodeToString(ByteUtils.hexStringToByteArray(this), Base64.DEFAULT)
