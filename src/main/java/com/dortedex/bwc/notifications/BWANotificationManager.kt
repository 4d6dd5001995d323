package com.dortedex.bwc.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Range
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavDeepLinkBuilder
import androidx.preference.PreferenceManager
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.printTimeFromMillis
import com.dortedex.bwc.util.CredentialsUtils
import com.dortedex.lib.log.AxisLog
import org.joda.time.DateTime
import kotlin.math.max
import kotlin.math.min

/**
 * Manager for handling the creation of BWA notifications.
 *
 * Responsible for creating NotificationChannels, filling out the content of notifications and scheduling intents.
 */
object BWANotificationManager {
    /**
     * Default first-notice time, in time units, used when the preference is unset.
     */
    const val NOTIFICATIONS_TIME_LEFT_FIRST_NOTICE = 14L

    const val NOTIFICATION_LAST_NOTICE = "notification_last_notice"
    private const val CHANNEL_ID = "bwa_channel_system"
    private const val CREDENTIALS_NOTIFICATION_ID = 1
    private const val CERTIFICATE_ALARM_REQUEST_CODE = 1
    private const val NOTIFICATION_PREFS = "notification_prefs"
    private const val NOTIFICATION_SCHEDULED_KEY = "notification_scheduled_key"
    private const val NOTIFICATION_TITLE = "notification_title"
    private const val NOTIFICATION_DESCRIPTION = "notification_description"
    /**
     * Scheduling, the receiver and cancellation must all use this action, or their intents will
     * not match.
     */
    const val ACTION_CREDENTIALS_EXPIRING = "action_credentials_expiring"
    private const val notificationFlag = PendingIntent.FLAG_UPDATE_CURRENT

    /**
     * Read once per process, so a changed preference only takes effect after a restart. Range
     * bounds are inclusive whole units, covering 0 up to the configured value. A configured value
     * below 8 makes Range throw.
     */
    private val notificationIntervals by lazy {
        val context = BWAApplication.appContext
        val range = PreferenceManager.getDefaultSharedPreferences(context).getInt(
            context.getString(R.string.time_remaining_show_notifications_key),
            NOTIFICATIONS_TIME_LEFT_FIRST_NOTICE.toInt()
        )
        listOf(
            CertificateNotificationInterval(7f, Range(8L, range.toLong())),
            CertificateNotificationInterval(1f, Range(2L, 7L)),
            CertificateNotificationInterval(.5f, Range(0L, 1L))
        )
    }

    /**
     * Schedules a notification with an intent that will be processed by a [BWABroadcastReceiver]
     *
     * @param context The Context in which this is called.
     * @param type The action of the scheduled intent.
     * @param time The time, in millis, at which the notification should trigger.
     * @param notificationInfo Title and description of the notification
     * @param lastNotice Whether or not this is the last notice before the credentials expire.
     */
    fun scheduleNotification(
        context: Context,
        type: String,
        time: Long,
        notificationInfo: NotificationInfo,
        lastNotice: Boolean = false
    ) {
        // A disabled receiver gets no broadcasts, so it is enabled before the alarm is set.
        receiverEnabled(context, true)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, BWABroadcastReceiver::class.java).apply {
            action = type
            putExtra(NOTIFICATION_TITLE, notificationInfo.title)
            putExtra(NOTIFICATION_DESCRIPTION, notificationInfo.description)
            putExtra(NOTIFICATION_LAST_NOTICE, lastNotice)
        }
        // The request code, component and action are the same every time, so this matches any
        // earlier PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and setExact replaces
        // the earlier alarm, so at most one is pending.
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                CERTIFICATE_ALARM_REQUEST_CODE,
                intent,
                notificationFlag
            )

        AxisLog.d("Schedule time ${DateTime(time).toLocalDateTime()} last notice: $lastNotice")
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        credentialsNotificationScheduled(context, true)
    }

    /**
     * Creates and displays the notification from the intent.
     *
     * @param context The Context in which this is called.
     * @param intent The intent of this notification.
     */
    fun createAndShowNotification(context: Context, intent: Intent?) {
        val pendingIntent = NavDeepLinkBuilder(context)
            .setComponentName(BWAActivity::class.java)
            .setGraph(R.navigation.navigation_graph)
            .setDestination(R.id.welcomeFragment)
            .createPendingIntent()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_certificate)
            .setContentTitle(intent?.getStringExtra(NOTIFICATION_TITLE))
            .setContentText(intent?.getStringExtra(NOTIFICATION_DESCRIPTION))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(intent?.getStringExtra(NOTIFICATION_DESCRIPTION))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            // With a fixed ID, each credentials notification replaces the one shown before it.
            notify(CREDENTIALS_NOTIFICATION_ID, builder.build())
        }
        // The alarm has fired, so nothing is pending until the next one is scheduled.
        credentialsNotificationScheduled(context, false)
    }

    /**
     * The notification scheduling time depends on which interval the time remaining until expiration, in time units, falls in.
     * Time units can be days or hours, depending on the app configuration.
     * - From 8 up to the configured first notice - interval size 7 time units.
     * - From 2 to 7 - interval size 1 time unit.
     * - From 0 to 1 - interval size 0.5 time units.
     * The time until the next notification is then returned, but never less than the smaller of the time remaining
     * and the minimum notification delay.
     *
     * @param timeRemaining The time remaining till credentials expiration, in millis. Must be greater than zero.
     */
    fun timeInMillisUntilNextNotification(timeRemaining: Long): Long {
        var intervalInTimeUnits: Float

        AxisLog.d("Notification intervals: $notificationIntervals")

        // Integer division truncates: with a unit of a day, 10.5 days gives 10.
        val timeRemainingInUnits = timeRemaining / CredentialsUtils.timeUnitInMillis()
        val selectedInterval =
            notificationIntervals.find { it.range.contains(timeRemainingInUnits) }

        // Above the configured first notice no range matches, so the target is the first-notice
        // marker. Otherwise the target is a whole multiple of the interval below the remaining
        // units, at least one interval. With 10 units in 8..14, (10 - 1) / 7 truncates to 1, so
        // the target is 7. With 0 or 1 units left, the target is 0.5.
        intervalInTimeUnits = if (selectedInterval == null) {
            notificationIntervals.first().range.upper.toFloat()
        } else
            selectedInterval.interval * max(
                (
                    (timeRemainingInUnits - 1) /
                        selectedInterval.interval
                    ).toInt(),
                1
            )

        // Fires the heads-up offset before the target. With a unit of a day, 10.5 days left and a
        // target of 7: 10.5d - (7d + 1h) = 3d 11h.
        val timeUntilNextIntervalInMillis =
            timeRemaining - ((intervalInTimeUnits * CredentialsUtils.timeUnitInMillis()).toLong() + headsUpOffset())
        // Never sooner than half a unit, unless expiry comes first. With 0.3 days left the value
        // above is negative, so the wait is 0.3 days.
        return max(timeUntilNextIntervalInMillis, min(timeRemaining, minimumNotificationDelay()))
    }

    /**
     * Provides the remaining time at which the first notice should occur.
     *
     * @return the time in millis that corresponds to the first notice time marker.
     */
    fun certificateRemainingTimeFirstNotice(): Long {
        // Adds the same heads-up offset that timeInMillisUntilNextNotification subtracts, so the
        // first notice fires that much before the marker.
        val timeRemainingFirstNoticeInMillis =
            CredentialsUtils.certificateNotificationRemainingTimeFirstNotice() + headsUpOffset()
        timeRemainingFirstNoticeInMillis.printTimeFromMillis("Time left when first notice should occur")
        return timeRemainingFirstNoticeInMillis
    }

    /**
     * Removes all credentials notifications that have been scheduled.
     *
     * @param context The Context in which this is called.
     */
    fun removeAllScheduledCredentialsNotifications(context: Context) {
        with(NotificationManagerCompat.from(context)) {
            cancel(CREDENTIALS_NOTIFICATION_ID)
        }

        // Extras take no part in PendingIntent matching, so component, action and request code
        // identify the scheduled one.
        val intent = Intent(context, BWABroadcastReceiver::class.java)
        intent.action = ACTION_CREDENTIALS_EXPIRING
        // Cancels the pending intent behind a scheduled alarm, if there is one
        PendingIntent.getBroadcast(
            context,
            CERTIFICATE_ALARM_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_NO_CREATE
        )

        credentialsNotificationScheduled(context, false)
    }

    /**
     * Creates the notification channel.
     *
     * @param context The Context in which this is called.
     */
    fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26. Creating an existing channel again updates its name and
        // description but keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notifications_channel_name)
            val descriptionText = context.getString(R.string.notifications_channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * False until something is scheduled; cleared when the notification shows or everything is
     * removed.
     */
    fun isCredentialsNotificationScheduled(context: Context): Boolean =
        context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE)
            .getBoolean(NOTIFICATION_SCHEDULED_KEY, false)

    private fun receiverEnabled(context: Context, enabled: Boolean) {
        val componentName = ComponentName(context, BWABroadcastReceiver::class.java)
        val newState =
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        // DONT_KILL_APP keeps the running process alive when the state changes.
        context.packageManager.setComponentEnabledSetting(
            componentName,
            newState,
            PackageManager.DONT_KILL_APP
        )
    }

    private fun credentialsNotificationScheduled(context: Context, scheduled: Boolean) {
        AxisLog.d("Credentials notification scheduled: $scheduled")
        context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(NOTIFICATION_SCHEDULED_KEY, scheduled).apply()
    }

    /**
     * A 24th of a time unit, at least 15 s: a day gives 1 hour, an hour gives 150 s.
     */
    private fun headsUpOffset() = max(CredentialsUtils.timeUnitInMillis() / 24, 15000L)

    /**
     * Half a time unit, e.g. 12 hours when a unit is a day.
     */
    private fun minimumNotificationDelay() = CredentialsUtils.timeUnitInMillis() / 2
}
