package com.dortedex.bwc.util

import android.content.Context
import android.content.res.Resources
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.convertTimeFormat
import com.dortedex.bwc.extensions.millis
import com.dortedex.lib.log.AxisLog
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

class TimeFormattingUtils {
    companion object {

        //Format usually used by the cameras
        const val CAMERA_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ"
        const val CAMERA_SHORT_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"

        const val WATERMARK_FORMAT = "yyyy-MM-dd HH:mm:ss"

        /**
         * Define time format in a way that the user can understand
         */
        const val TIME_FORMAT_HMS = "HH:mm:ss"
        const val TIME_FORMAT_HM = "HH:mm"
        const val TIME_FORMAT_YMD_HM = "yyyy-MM-dd', 'HH:mm"
        const val TIME_FORMAT_COMPLETE = "yyyy-MM-dd', 'HH:mm:ss"
        const val UI_DATE_FORMAT_WEEKDAY = "EEEE"
        private const val UI_DATE_FORMAT_MD = "MMMM d"
        private const val COMMA = ", "
        private const val SPACE = " "

        fun getFormatter(timeString: String): DateTimeFormatter {
            // A "." selects the six-digit fraction pattern, and anything else the pattern without
            // fractional seconds.
            val formatString = if (timeString.contains(".")) {
                 CAMERA_TIME_FORMAT
            } else {
                CAMERA_SHORT_TIME_FORMAT
            }
            return DateTimeFormat.forPattern(formatString)
        }

        fun formatForCamera(time: Long): String {
            // Correctly adds UTC ZONE
            val dateTime = DateTime(time).withZone(DateTimeZone.UTC).toString(getFormatter(CAMERA_TIME_FORMAT))
            // Joda prints the UTC offset as "+0000". Time 0 gives "1970-01-01T00:00:00.000000Z".
            return dateTime.replace("+0000", "Z")
        }

        /**
         * Returns String representation of Time in pattern HH:mm:ss
         * Note that API 23 requires "a" for displaying AM/PM, 24 supports both "a" and "aa"
         * @param context app Context
         * @param timeString in Format yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ
         * @param offset in Milliseconds for the given Timestamp
         * @param format: the wanted format (from TimeFormattingUtils)
         * @return String containing formatted time string, or empty time
         */
        fun formatTimeForUI(context: Context, timeString: String, offset: Int = 0, format: String = TIME_FORMAT_HMS): String {
            var formattedTimeString: String
            // TODO - reusing objects should be more efficient
            try {
                val formatter = getFormatter(timeString)
                // Without an offset-parsed formatter, Joda converts the result to the device's
                // default zone.
                val parsedDate = DateTime.parse(timeString, formatter)
                // offset is added in milliseconds after that zone conversion. An Int limits it to
                // about 24 days.
                val dateWithOffset = parsedDate.plusMillis(offset)
                val is12Hrs = !DateFormat.is24HourFormat(context)
                // The user's 12/24-hour setting rewrites the pattern via convertTimeFormat.
                formattedTimeString = dateWithOffset.toString(format.convertTimeFormat(is12Hrs))
            } catch (exc: IllegalArgumentException) {
                // Failed to parse some timestamps, there is too many different camera formats.
                AxisLog.d("Failed to parse timestamps.")
                // Unparsable input yields an empty string rather than an exception.
                formattedTimeString = ""
            }
            return formattedTimeString
        }

        /**
         * Returns String representation of DateTime in pattern if date "yesterday", "today" or
         * anything else, if that date come before.
         * Examples: Today 13:56:32, Yesterday 14:35:42
         *
         * @param context: app Context
         * @param timeString: in ISO format
         * @return string containing scrubber date-time string
         */
        fun formatDayAndTimeForUI(context: Context, timeString: String): String {
            val timestamp = timeString.millis()
            val day = when {
                DateUtils.isToday(timestamp) -> R.string.today
                    // A timestamp one day before today is "yesterday", because adding a day lands
                    // it in today.
                    DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS) -> R.string.yesterday
                else -> null
            }
            return day?.let {
                val dayString = context. resources.getString(it) + SPACE
                val time = formatTimeForUI(context, timeString, 0, TIME_FORMAT_HMS)
                dayString + time
            } ?: formatTimeForUI(context, timeString, 0, TIME_FORMAT_COMPLETE)

        }

        /**
         * Returns String representation of date
         *
         * @param timeString: in ISO format
         * @return string containing date string
         */
        fun formatDateForUI(timeString: String, format: String = UI_DATE_FORMAT_MD): String {
            // The string is parsed as ISO. Unlike the other formatters, a bad string throws here.
            val parsedDate = DateTime.parse(timeString)
            // The pattern is a skeleton, so ICU reorders it for the locale, for example month
            // before day or day before month.
            val localizedPattern = android.icu.text.DateFormat.getPatternInstance(format)
            return localizedPattern.format(parsedDate.toDate())
        }

        /**
         * Formats time for time lapse export (video export).
         *
         * @param resources the resources
         * @param startTime start time to calculate duration
         * @param stopTime stop time to calculate duration
         * @return string containing time lapse's duration
         */
        fun formatDurationForUI(resources: Resources, startTime: String?, stopTime: String?): String {
            // Regex should maybe be added to be more robust
            var formattedString: String
            try {
                val startDateTime = DateTime.parse(startTime)
                val stopDateTime = DateTime.parse(stopTime)
                // toPeriod uses only precise fields, so days are not split out: 26 hours prints as
                // 26 hours.
                val period = Duration(startDateTime, stopDateTime).toPeriod()
                // Build period formatter
                val periodFormatter: PeriodFormatter = PeriodFormatterBuilder()
                        // Hours
                        .appendHours()
                        .appendSuffix(SPACE)
                        .appendSuffix(resources.getString(R.string.hour), resources.getString(R.string.hours))
                        .appendSuffix(SPACE)
                        // Minutes
                        .appendMinutes()
                        .appendSuffix(SPACE)
                        .appendSuffix(resources.getString(R.string.minute), resources.getString(R.string.minutes))
                        .appendSuffix(SPACE)
                        // Seconds
                        .appendSeconds()
                        .appendSuffix(SPACE)
                        .appendSuffix(resources.getString(R.string.seconds))
                        .toFormatter()
                // Zero fields are left out. A span of 1 h 0 m 5 s prints hours and seconds only,
                // each followed by a trailing space.
                formattedString = periodFormatter.print(period)
            } catch (exc: RuntimeException) {
                // Failed to parse some timestamps, there is too many different camera formats.
                AxisLog.d("Failed to parse timestamps.")
                // Null or unparsable times, or any other RuntimeException, give an empty string.
                formattedString = ""
            }
            return formattedString
        }

        /**
         * Formats duration for non ISO dated questions.
         * We won't add seconds, as converting from double millis to whole seconds can be
         * confusing for the user and the text can become longer to present.
         * It is OK if the actual duration is 30 minutes and 50 seconds, we will present it as
         * 30 minutes.
         *
         * @param resources the resources
         * @param durationMillis the duration in millis
         *
         * @return string containing's the duration, ex. 30 minutes
         */
        fun formatDurationForUI(resources: Resources, durationMillis: Long): String {
            // Regex should maybe be added to be more robust
            var formattedString: String
            try {
                // A 0 start makes the period equal to durationMillis. For 5450000 ms (1 h 30 m 50
                // s), the hour field, ", " and then 30 minutes are printed, and the 50 seconds are
                // dropped.
                val period = Duration(0, durationMillis).toPeriod()
                // Build period formatter
                val periodFormatter: PeriodFormatter = PeriodFormatterBuilder()
                        // Hours
                        .appendHours()
                        .appendSuffix(SPACE)
                        .appendSuffix(resources.getString(R.string.hour), resources.getString(R.string.hours))
                        .appendSeparator(COMMA)
                        // Minutes
                        .appendMinutes()
                        .appendSuffix(SPACE)
                        .appendSuffix(resources.getString(R.string.minute), resources.getString(R.string.minutes))
                        .toFormatter()

                formattedString = periodFormatter.print(period)
            } catch (exc: RuntimeException) {
                // capture any strange time stuff and logs it instead
                AxisLog.d("Failed to parse timestamps.")
                formattedString = ""
            }
            return formattedString
        }
    }
}
