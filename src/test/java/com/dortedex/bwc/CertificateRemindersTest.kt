/*
 * Checks the certificate reminder chain end to end: users paired with chosen certificate
 * lifetimes, the AlarmManager alarms the app schedules, the notifications those alarms post, the
 * deep link a tap opens, the boot and locale broadcasts, and the in-app expiry notices. Pairing
 * creates the users, and its tearDown removes them after each test because they outlive a test in
 * the sandbox. idleUntil gives the app's coroutines time before alarms or notifications are read.
 * All times are milliseconds built from DAY and hour.
 */
package com.dortedex.bwc

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dortedex.bwc.Pairing.DAY
import com.dortedex.bwc.Pairing.idleUntil
import com.dortedex.bwc.Pairing.pair
import com.dortedex.bwc.certificates.CertificateManager
import com.dortedex.bwc.certificates.utils.CertificateValidator
import com.dortedex.bwc.certificates.utils.SystemPemFileHandler
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.notifications.BWANotificationManager
import com.dortedex.bwc.notifications.BWANotificationManager.timeInMillisUntilNextNotification
import com.dortedex.bwc.users.MultiUserManager
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(BwcTestRunner::class)
class CertificateRemindersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Pairing.tearDown()
    /**
     * A getter rather than a stored value, so the shadow is always taken from the current test's
     * application.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * One hour is 3,600,000 ms.
     */
    private val hour = DAY / 24

    /**
     * Fires the earliest scheduled alarm, then idles so the work it starts, such as posting a
     * notice or scheduling the next alarm, finishes before any assertion.
     */
    private fun fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idleUntil()
    }

    /**
     * single() fails the test unless exactly one notification is posted.
     */
    private fun shown(): Notification = shadowOf(notifications).allNotifications.single()

    @Test
    fun reminderChainShowsTheNotificationThatOpensWelcomeAndSchedulesTheNext() {
        // 10.5 days to the certificate's end leave 9.5 days before the one-day grace period.
        pair("u1", certificateExpiresIn = 10 * DAY + 12 * hour)
        Robolectric.buildActivity(BWAActivity::class.java).setup()
        idleUntil()

        // The next notice is set for when 7 days (plus the hour's heads-up) remain.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Worked: 9.5 days before the grace period minus 7 days minus the hour's heads-up is 2
        // days 11 hours from now, with 60 s of slack for the time spent since pairing.
        assertTrue(abs(alarm.triggerAtTime - (DateTime.now().millis + 2 * DAY + 11 * hour)) < 60_000)

        fireNextAlarm()
        val notification = shown()
        // The title's plural quantity is 7, the number of days left at the notice, not the 9.5
        // days left when pairing.
        assertEquals(app.resources.getQuantityString(R.plurals.notification_credentials_title, 7, 7),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_credentials_description_upgrade_firmware, CameraFeature.CERTIFICATE_ROLLING.firmwareVersion),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A notice that is not the last one schedules the next alarm, so the chain goes on.
        assertNotNull(alarms.peekNextScheduledAlarm())

        // The shadow records the intent the notification's PendingIntent wraps; the last one is
        // what a tap would launch.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        // The deep link to Welcome, the graph's start destination, names the graph.
        assertEquals(listOf(R.id.main_graph), tap.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.toList())
        assertEquals(BWAActivity::class.java.name, tap.component!!.className)
        // Starting BWAActivity with that intent must land on Welcome and show its regular title.
        val opened = Robolectric.buildActivity(BWAActivity::class.java, tap).setup().get()
        idleUntil()
        assertEquals(R.id.welcomeFragment, Navigation.findNavController(opened, R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(app.getString(R.string.welcome_title), opened.findViewById<TextView>(R.id.welcome_title).text.toString())
    }

    @Test
    fun lastNoticeEndsTheChain() {
        // Six hours before the grace period begins: the next notice is the last.
        pair("u1", certificateExpiresIn = DAY + 6 * hour)
        // Worked: 1 day 6 hours minus the one-day grace leaves 6 hours, under the half-day floor,
        // so the wait runs to expiry and the notice is the expired one with no alarm after it.
        fireNextAlarm()
        assertEquals(app.getString(R.string.notification_credentials_expired_title), shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun bootSchedulesAgainAndLocaleChangeMakesTheChannelAgain() {
        // The alarm scheduled by pairing is cancelled next, so any alarm found after the boot
        // broadcast must come from the boot handling.
        pair("u1")
        // Alarms do not survive a reboot.
        app.getSystemService(AlarmManager::class.java).cancel(alarms.peekNextScheduledAlarm()!!.operation)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleUntil()
        assertNotNull(alarms.peekNextScheduledAlarm())

        // The channel is deleted first, so finding it after the locale broadcast shows it was
        // created again.
        notifications.deleteNotificationChannel("bwa_channel_system")
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        idleUntil()
        assertNotNull(notifications.getNotificationChannel("bwa_channel_system"))
    }

    @Test
    fun welcomeShowsTheBannerInTheNoticePeriod() {
        // 9.5 days before the grace period give a banner title with quantity 9, so the half day is
        // not rounded up.
        pair("u1", certificateExpiresIn = 10 * DAY + 12 * hour)
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        idleUntil()
        val title = activity.findViewById<TextView>(R.id.notification_title)
        // Visibility is checked on the title's parent, the banner container, which is what gets
        // shown or hidden.
        assertEquals(View.VISIBLE, (title.parent as View).visibility)
        assertEquals(app.resources.getQuantityString(R.plurals.notification_credentials_title, 9, 9), title.text.toString())
    }

    @Test
    fun reminderIntervalsNarrowTowardsExpiry() {
        // Above the first notice (14 days) the wait ends at it; then steps of 7 days, 1 day, half a day,
        // each an hour early; never less than half a day unless expiry comes first (the last notice).
        assertEquals(30 * DAY - (14 * DAY + hour), timeInMillisUntilNextNotification(30 * DAY))
        // 10.5 days: the next notice at 7 days plus the hour comes after 3 days 11 hours.
        assertEquals(3 * DAY + 11 * hour, timeInMillisUntilNextNotification(10 * DAY + 12 * hour))
        // 5.5 days: a notice at 5 days would follow in 11 hours, under the half-day floor, so the
        // wait runs to 4 days plus the hour, which is 1 day 11 hours.
        assertEquals(DAY + 11 * hour, timeInMillisUntilNextNotification(5 * DAY + 12 * hour))
        // 1.5 days: a notice at 1 day would follow in 11 hours, so the wait runs to half a day
        // plus the hour, which is 23 hours.
        assertEquals(23 * hour, timeInMillisUntilNextNotification(DAY + 12 * hour))
        // 15 hours: the half-day floor applies because expiry is still 3 hours after it.
        assertEquals(12 * hour, timeInMillisUntilNextNotification(15 * hour))
        // 7 hours: expiry comes before the floor, so the wait is all 7 hours, for the last notice.
        assertEquals(7 * hour, timeInMillisUntilNextNotification(7 * hour))
        assertEquals(14 * DAY + hour, BWANotificationManager.certificateRemainingTimeFirstNotice())
    }

    @Test
    fun keyStoreAnswersForExpiredAndMissingCertificates() = runBlocking {
        // The certificate's validity ran from 10 days ago to 2 days ago, so daysLeft is negative:
        // -2.
        CertificateManager.createClientCertInKeyStore("expired", DateTime.now().minusDays(10).toDate(), DateTime.now().minusDays(2).toDate())
        assertEquals(-2, CertificateManager.daysLeft("expired"))
        // certificates are made under per-user aliases, none under the default one
        assertNull(CertificateManager.getPrivateKey(app))
        val certificate = CertificateManager.getCertificate("expired")!!
        // The PEM path is derived from the certificate's fingerprint, so both routes must give the
        // same file.
        assertEquals(SystemPemFileHandler.getPathToPem(CertificateValidator.getFingerprint(certificate)), CertificateManager.getCertificatePemPath("expired"))
    }

    @Test
    fun expiryCountsTheGracePeriod() = runBlocking {
        // 36 hours minus the one-day grace leave 12 hours; 20 hours already lie inside the grace
        // period.
        pair("kept", certificateExpiresIn = 36 * hour)
        pair("gone", certificateExpiresIn = 20 * hour)
        // Within the one-day grace period the certificate counts as expired.
        assertTrue(MultiUserManager.currentUserCredentialsExpired())
        // "gone", paired last, is the current user, so its credentials count as expired and the
        // notice uses the expired title.
        assertEquals(app.getString(R.string.notification_credentials_expired_title), MultiUserManager.inAppCertificateExpiringNotice(app)!!.title)
        MultiUserManager.removeAnyExpiredUsers()
        // Only "gone" is removed; "kept" still has time before its grace period.
        assertEquals(listOf("kept"), MultiUserManager.getAllUsers().map { it.userID })
        assertFalse(MultiUserManager.currentUserCredentialsExpired())
        // With "kept" current, 12 hours remain before the grace period, so the title is the
        // less-than-one-day one.
        assertEquals(app.getString(R.string.notification_credentials_title_less_than_one_day), MultiUserManager.inAppCertificateExpiringNotice(app)!!.title)
    }
}
