/*
 * Keeps an in-memory list of camera credentials with unique user IDs and builds certificate-expiry
 * notifications from it. Users enter through addUser and leave through removeUser, which first
 * deletes all of that user's certificate generations. The expiry logic finds the user whose
 * certificates of a given role expire soonest. scheduleNotifications turns that time into a
 * scheduled notification, and the in-app notice and the notice-period check read the same value.
 */
package com.dortedex.bwc.users

import android.content.Context
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsUserCredentials
import com.dortedex.bwc.analytics.CertificateEvent
import com.dortedex.bwc.certificates.CertificateRole
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.notifications.BWANotificationManager
import com.dortedex.bwc.notifications.BWANotificationManager.certificateRemainingTimeFirstNotice
import com.dortedex.bwc.notifications.BWANotificationManager.timeInMillisUntilNextNotification
import com.dortedex.bwc.notifications.NotificationInfo
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.util.CredentialsUtils.internalTimeUnitLabel
import com.dortedex.bwc.util.CredentialsUtils.timeUnitInMillis
import com.dortedex.lib.log.AxisLog
import org.joda.time.DateTime
import java.lang.Math.rint

class BWSUsers {

    /**
     * Keeps insertion order, so getUser(index) refers to the order in which users were added.
     */
    private val users = mutableListOf<CameraCredentials>()

    fun addUser(credentials: CameraCredentials) {
        // A duplicate ID leaves the list unchanged and is only logged, so the first credentials
        // added for an ID are kept.
        if (!userExists(credentials.userID)) {
            users.add(credentials)
        } else {
            AxisLog.d("A user already exists with this id.")
        }
    }

    fun getUser(index: Int): CameraCredentials? {
        // Returns null for any out-of-range index, negative ones included.
        return users.getOrNull(index)
    }

    fun getUser(userId: String): CameraCredentials? {
        return users.find { it.userID == userId }
    }

    fun userExists(userId: String): Boolean {
        return users.filter { it.userID == userId }.isNotEmpty()
    }

    fun getAll(): List<CameraCredentials> {
        // Builds a new list, so callers cannot change users through it, though its elements are
        // the same credential objects.
        val list = mutableListOf<CameraCredentials>()
        users.forEach { list.add(it) }
        return list
    }

    fun numberOfUsers(): Int {
        return users.size
    }

    suspend fun removeUser(userId: String): Boolean {
        // Returns false without touching the list when no user has this ID.
        val user = getUser(userId) ?: return false
        // The removal result is only logged; the user is dropped from the list even if it is
        // false.
        val result = user.removeCertificateGenerations(expiredOnly = false)
        AxisLog.d("Removed all generations for user $userId: $result")
        return users.removeIf { it.userID == userId }
    }

    /** Schedules a local notification to be displayed sometime in the future.
     *  If this notification has already been scheduled and reschedule is false,
     *  the method will silently ignore the call. */
    fun scheduleNotifications(context: Context, role: CertificateRole, reschedule: Boolean) {
        // When a credentials notification is already pending, a call without reschedule does
        // nothing.
        if (BWANotificationManager.isCredentialsNotificationScheduled(context) && !reschedule) {
            return
        }

        // The time is null when there are no users, and then nothing is scheduled.
        getTimeUntilCertificatesExpire(role)?.let { timeRemaining ->
            AxisLog.d("Oldest ${role.name.lowercase()} cert expires in ${rint(timeRemaining.toDouble() / timeUnitInMillis())} ${internalTimeUnitLabel()} ($timeRemaining ms).")
            val timeUntilNextNotification = timeInMillisUntilNextNotification(timeRemaining)
            // For example, with 1000 ms remaining and the next notification due in 400 ms, the
            // notification fires with 600 ms left, and that value picks its text.
            val timeRemainingWhenNotificationTriggered = timeRemaining - timeUntilNextNotification
            AxisLog.d("Schedule notification with time remaining when triggered ${rint(timeRemainingWhenNotificationTriggered.toDouble() / timeUnitInMillis())} ($timeRemainingWhenNotificationTriggered ms) " +
                    "and triggers in ${rint(timeUntilNextNotification.toDouble() / timeUnitInMillis())} ${internalTimeUnitLabel()} ($timeUntilNextNotification ms)")

            // The analytics event is logged only on first scheduling, not on reschedules.
            if (!reschedule)
                AnalyticsUserCredentials.logEvent(CertificateEvent.FIRST_NOTIFICATION_SCHEDULED, timeRemainingWhenNotificationTriggered)

            BWANotificationManager.scheduleNotification(
                context,
                BWANotificationManager.ACTION_CREDENTIALS_EXPIRING,
                DateTime.now().plus(timeUntilNextNotification).millis,
                certificatesAboutToExpireInfo(context, timeRemainingWhenNotificationTriggered),
                lastNotice = (timeRemainingWhenNotificationTriggered <= 0)
            )
        }
    }

    fun currentlyInCertificateNoticePeriod(role: CertificateRole): Boolean {
        val timeUntilCertificatesExpire = getTimeUntilCertificatesExpire(role)
        if (timeUntilCertificatesExpire == null)
            return false

        // Returns true only while the soonest expiry is below the first-notice threshold; with no
        // users it returns false above.
        return timeUntilCertificatesExpire < certificateRemainingTimeFirstNotice()
    }

    /** Returns the NotificationInfo for the in-app certificate expiring notice. */
    fun inAppCertificateExpiringNotice(context: Context, role: CertificateRole): NotificationInfo {
        var timeUntilCertificatesExpire = getTimeUntilCertificatesExpire(role)
        if (timeUntilCertificatesExpire == null)
            // With no users, the time is treated as 0, which produces the expired notice.
            timeUntilCertificatesExpire = 0
        return certificatesAboutToExpireInfo(context, timeUntilCertificatesExpire)
    }

    suspend fun loadClientCertificatesInfoFromKeystore() {
        users.forEach { cameraCredentials ->
            cameraCredentials.loadClientCertificatesInfoFromKeystore()
        }
    }

    /**
     * Removes certificates that have expired for each user.
     * Returns a list of users for which we deleted certificates
     */
    suspend fun removeExpiredCertificateGenerations(): List<CameraCredentials> {
        // The copy starts with every user, and users whose certificates were removed are taken out
        // of it, so it ends up holding only the users that lost nothing.
        val usersWithDeletedCerts = mutableListOf<CameraCredentials>()
        usersWithDeletedCerts.addAll(users)
        val iterator = usersWithDeletedCerts.iterator()
        while(iterator.hasNext()){
            val cameraCredentials = iterator.next()
            val certsRemoved = cameraCredentials.removeCertificateGenerations(expiredOnly = true)
            AxisLog.d("Removed client and server certificates: $certsRemoved")
            if (certsRemoved) {
                iterator.remove()
            }
        }

        // Subtracting the users that lost nothing leaves exactly those whose certificates were
        // removed.
        return users.minus(usersWithDeletedCerts)
    }

    /**
     * Returns the shortest time remaining in milliseconds until the certificates of a user expire,
     * or null if there are no users.
     */
    private fun getTimeUntilCertificatesExpire(certificateRole: CertificateRole): Long? {
        // Picks the credentials with the smallest remaining time and then asks them again for the
        // value. The result is null only for an empty list.
        return users.minByOrNull { cameraCredentials -> cameraCredentials.getTimeUntilCertificatesExpire(certificateRole) }
            ?.getTimeUntilCertificatesExpire(certificateRole)
    }

    /** Returns the Notification info that should be displayed when certificates are about to expire. */
    private fun certificatesAboutToExpireInfo(context: Context, timeUntilCertificatesExpire: Long): NotificationInfo {

        // The generic description depends on whether certificate rolling is enabled, and otherwise
        // names the firmware version it needs.
        val description = if (SupportedFeatures.enabled(context, CameraFeature.CERTIFICATE_ROLLING)) {
            context.getString(R.string.notification_credentials_description)
        } else {
            context.getString(R.string.notification_credentials_description_upgrade_firmware, CameraFeature.CERTIFICATE_ROLLING.firmwareVersion)
        }

        val title: String

        // Expired certificates get their own title and description, and the rolling-based
        // description is not used.
        if (timeUntilCertificatesExpire <= 0) {
            title = context.getString(R.string.notification_credentials_expired_title)
            val desc = context.getString(R.string.notification_credentials_expired_description)
            return NotificationInfo(title, desc)
        } else if (timeUntilCertificatesExpire < timeUnitInMillis()) {
            title = context.getString(R.string.notification_credentials_title_less_than_one_day)
        } else {
            // Integer division rounds down: 2.5 time units remaining shows as 2, which also
            // selects the plural form.
            val noOfTimeUnits = (timeUntilCertificatesExpire / timeUnitInMillis()).toInt()
            title = context.resources.getQuantityString(R.plurals.notification_credentials_title, noOfTimeUnits, noOfTimeUnits)
        }

        return NotificationInfo(title, description)
    }
}
