/*
 * Dispatches scheduled credential-expiry alarms and system broadcasts. An expiry alarm shows the
 * notification from the intent's extras, then logs an analytics event on the last notice or
 * otherwise has MultiUserManager schedule the next one; boot triggers a reschedule.
 */
package com.dortedex.bwc.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dortedex.bwc.analytics.AnalyticsUserCredentials
import com.dortedex.bwc.analytics.CertificateEvent
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.lib.log.AxisLog

/**
 * BroadcastReceiver to receive scheduled intents and display notifications.
 */
class BWABroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context the broadcast is ignored.
        context?.let {
            AxisLog.d("Received intent with action ${intent?.action}")
            when (intent?.action) {
                BWANotificationManager.ACTION_CREDENTIALS_EXPIRING -> {
                    BWANotificationManager.createAndShowNotification(context, intent)
                    // A missing extra reads as false, so such an intent schedules another
                    // notification.
                    val lastNotice = intent?.getBooleanExtra(BWANotificationManager.NOTIFICATION_LAST_NOTICE, false) == true
                    if (lastNotice) {
                        AnalyticsUserCredentials.logEvent(CertificateEvent.USER_CREDENTIALS_EXPIRED_NOTIFICATION)
                    } else {
                        MultiUserManager.scheduleCredentialsNotifications()
                    }
                }
                // Recreates the notification channel so its name and description follow the new language.
                Intent.ACTION_LOCALE_CHANGED -> BWANotificationManager.createNotificationChannel(context)
                // Alarms set through AlarmManager are cleared on reboot, so scheduling runs again.
                Intent.ACTION_BOOT_COMPLETED -> MultiUserManager.scheduleCredentialsNotifications(reschedule = true)
            }
        }
    }
}
