/*
 * Keeps the set of camera users and one selected user in memory, and stores them in
 * CredentialsPreferences as a Gson JSON string plus a selected-user id. loadUsers must run first:
 * it either moves single-user storage into a one-user set or reads back the stored set and its
 * selected user. Most mutating calls change users or selectedUserCredentials and then call
 * saveToStorage, which rewrites the whole set and, by default, the selected id. Certificate
 * queries pass a role picked from whether certificate rolling is enabled. The two fields are
 * shared mutable state read by nearly every method.
 */
package com.dortedex.bwc.users

import android.content.Context

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.analytics.AnalyticsUserCredentials
import com.dortedex.bwc.analytics.CertificateEvent
import com.dortedex.bwc.certificates.CertificateGeneration
import com.dortedex.bwc.certificates.CertificateRole
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.connection.metadata.certificates.CertificateData
import com.dortedex.bwc.extensions.printTimeFromMillis
import com.dortedex.bwc.notifications.BWANotificationManager
import com.dortedex.bwc.notifications.NotificationInfo
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.security.CredentialsPreferences
import com.dortedex.lib.log.AxisLog as Log
import com.google.gson.Gson

import org.joda.time.DateTime

/**
 * Handles the creation and storage of user credentials.
 * contains a list of users (CameraCredentials) and at most one selected
 * user, defined by a user's userID.
 */
object MultiUserManager {

    /**
     * Null until loadUsers or deleteAllUsers assigns it; while null, most calls do nothing or
     * return defaults such as false, -1, null or an empty list.
     */
    private var users: BWSUsers? = null
    /**
     * Set from users or from the object just added; storage keeps only its userID, and its
     * credential data is saved as part of users.
     */
    private var selectedUserCredentials: CameraCredentials? = null

    fun loadUsers() {
        Log.d("Loading users")
        // Migration is chosen only when wifi credentials exist but no users JSON has been stored.
        if (isSingleUserSystem()) {
            reconfigureLegacyUser()
        } else {
            val credStorage = CredentialsPreferences.getInstance()
            val usersJson = credStorage.getCredential(Credential.USERS_JSON)
            // If Gson yields null, as it does for an empty string such as the one clearStorage
            // writes, an empty set is used instead.
            users = Gson().fromJson<BWSUsers>(usersJson, BWSUsers::class.java) ?: BWSUsers()

            val selectedUserId = credStorage.getCredential(Credential.SELECTED_USER_ID)
            // An unknown or empty stored id falls back to the first user, and to null when there
            // are no users.
            selectedUserCredentials = users?.getUser(selectedUserId) ?: users?.getUser(0)

            Log.d("Loaded selected user: ${selectedUserCredentials?.userID}")
        }
    }

    /**
     * Loads the client certificate info from the keystore for all users and saves the users to storage.
     */
    suspend fun loadClientCertificatesInfoFromKeystore() {
        users?.loadClientCertificatesInfoFromKeystore()
        // Passing false leaves the stored selected-user id as it is.
        saveToStorage(false)
    }

    /**
     * Creates certificate generations for the selected user from the given certificates and
     * returns the generations whose client certificate has not been uploaded yet.
     */
    suspend fun prepareGenerations(serverCertificatesList: List<CertificateData>): List<CertificateGeneration> {
        Log.d("Certificates list: $serverCertificatesList")
        val listOfGenerations = mutableListOf<CertificateGeneration>()

        for (certificate in serverCertificatesList) {
            // Only IllegalArgumentException is caught; an unparsable date becomes null and is
            // still passed to createGeneration.
            val notValidBefore: DateTime? = try {
                DateTime.parse(certificate.notValidBefore)
            } catch (e: IllegalArgumentException) {
                Log.d("Failed to parse certificate's notValidBefore string.")
                null
            }

            val notValidAfter: DateTime? = try {
                DateTime.parse(certificate.notValidAfter)
            } catch (e: IllegalArgumentException) {
                Log.d("Failed to parse certificate's notValidAfter string.")
                null
            }

            // With no selected user nothing is created, yet storage is still saved and an empty
            // list returned.
            val certGeneration = selectedUserCredentials?.createGeneration(
                    false, certificate.fingerprint, notValidBefore, notValidAfter)
            // Only generations still waiting for upload are returned; for example, three
            // certificates of which one is already uploaded give a list of two.
            if (certGeneration != null && !certGeneration.hasUploadedClientCertificate) listOfGenerations.add(certGeneration)
        }

        saveToStorage(false)
        Log.d("Number of client certificates not yet uploaded: " + listOfGenerations.size)
        return listOfGenerations
    }

    fun clientCertificateUploaded(serverCert: String) {
        selectedUserCredentials?.clientCertUploaded(serverCert)
        saveToStorage(false)
        // Scheduling runs after the save, and the analytics event carries the time until expiry
        // for the current role.
        scheduleCredentialsNotifications()
        AnalyticsUserCredentials.logEvent(CertificateEvent.NEW_CLIENT_CERT_UPLOADED, currentUserTimeUntilCertificatesExpire())
    }

    fun scheduleCredentialsNotifications(reschedule: Boolean = true) {
        // Notifications are scheduled for all users, not only the selected one.
        users?.scheduleNotifications(BWAApplication.appContext, certificateRole(), reschedule)
    }

    fun currentUserTimeUntilCertificatesExpire(): Long? {
        return selectedUserCredentials?.getTimeUntilCertificatesExpire(certificateRole())
    }

    fun currentlyInCertificateNoticePeriod(): Boolean {
        // The notice period is judged across all users by BWSUsers, not only the selected user.
        val inNoticePeriod = users?.currentlyInCertificateNoticePeriod(certificateRole()) ?: false
        Log.d("In certificate notice period: $inNoticePeriod")
        return inNoticePeriod
    }

    fun currentUserCredentialsExpired(): Boolean {
        return selectedUserCredentials?.certificatesExpired(certificateRole()) ?: false
    }

    fun inAppCertificateExpiringNotice(context: Context): NotificationInfo? {
        return users?.inAppCertificateExpiringNotice(context, certificateRole())
    }

    /**
     * Unlike the suspend overload, this neither removes an existing user with the same id nor
     * changes the selection.
     */
    fun addUser(rawCredentials: String) {
        Log.d("Adding user with raw credentials string")
        val user = CameraCredentials()
        user.parseRawCredentials(rawCredentials)
        users?.addUser(user)

        saveToStorage()
    }

    fun certTimeLeftInDays(): Int? {
        val millisLeft = currentUserTimeUntilCertificatesExpire()
        if (millisLeft != null) {
            millisLeft.printTimeFromMillis()
            // Integer division truncates toward zero: 129,600,000 ms (1.5 days) gives 1.
            return (millisLeft / (1000 * 60 * 60 * 24)).toInt()
        }
        return null
    }

    suspend fun addUser(credentials: CameraCredentials, updateStoredSelectedUser: Boolean = true) {
        // A user added again replaces the stored one, so the selected user is the stored user.
        users?.removeUser(credentials.userID)
        users?.addUser(credentials)
        // The newly added user always becomes the selected user in memory, even when
        // updateStoredSelectedUser is false.
        selectedUserCredentials = credentials
        // Initial generations are created after insertion and before saving, so the saved JSON
        // includes them.
        credentials.createInitialGenerations()
        Log.d("Added user: " + credentials.userID)
        saveToStorage(updateStoredSelectedUser)
    }

    fun selectedUserPairingCompleted(activationCode: String) {
        Log.d("Saved activation code")
        selectedUserCredentials?.pairingCompleted(activationCode)
        saveToStorage()

        scheduleCredentialsNotifications()
        selectedUserCredentials?.let {
            // This uses CertificateRole.CLIENT directly rather than certificateRole().
            val expiryTime = it.getTimeUntilCertificatesExpire(CertificateRole.CLIENT)
            AnalyticsUserCredentials.logEvent(
                    CertificateEvent.FIRST_NOTIFICATION_SCHEDULED, expiryTime)
        }
    }

    suspend fun removeAnyExpiredUsers() {
        // Each removed user goes through the matching delete path, and storage is saved once per
        // removed user.
        users?.removeExpiredCertificateGenerations()?.let { removedUsers ->
            for (removedUser in removedUsers) {
                // Check whether the removed user is the currently selected user or not.
                if (selectedUserCredentials?.userID == removedUser.userID) {
                    // deleteSelectedUser also reloads users, so another user becomes selected.
                    deleteSelectedUser()
                } else {
                    // A user that is not selected always passes isUserRemovable, so this delete
                    // goes ahead.
                    deleteUser(removedUser.userID)
                }

                saveToStorage(false)
                AnalyticsUserCredentials.logEvent(CertificateEvent.EXPIRED_USER_REMOVED)
            }
        }
    }

    fun isCurrentUserPairingCompleted(): Boolean {
        return selectedUserCredentials?.isPairingCompleted() ?: false
    }

    fun getUser(index: Int): CameraCredentials? {
        return users?.getUser(index)
    }

    fun getAllUsers(): List<CameraCredentials> {
        return users?.getAll() ?: ArrayList()
    }

    fun numberOfUsers(): Int {
        // -1 means users were never loaded, which is distinct from 0 users.
        return users?.numberOfUsers() ?: -1
    }

    fun userExists(userId: String): Boolean {
        return users?.userExists(userId) ?: false
    }

    /**
     * Set currently used userId
     */
    fun setSelectedUser(userId: String): Boolean {
        val user = users?.getUser(userId)
        if (user != null) {
            Log.d("Set selected user $userId")
            selectedUserCredentials = user
            saveToStorage()
            return true
        }
        return false
    }

    /**
     * Returns an empty string both when no user is selected and when the credential has no value.
     */
    fun selectedUserCredentials(credential: Credential): String {
        val credentialData = selectedUserCredentials?.getCredential(credential)
        if (credentialData != null) {
            return credentialData
        }
        return ""
    }

    fun setSelectedGeneration(fingerprint: String): Boolean {
        return selectedUserCredentials?.setSelectedGeneration(fingerprint) ?: false
    }

    fun selectedClientCertificateAlias(): String {
        val alias = selectedUserCredentials?.selectedGenerationClientCertificateAlias()
        if (alias != null) {
            return alias
        }
        return ""
    }

    fun selectedUserCertificateHexFingerprint(): String {
        val hexFingerprint = selectedUserCredentials?.getSelectedHexFingerprint()
        if (hexFingerprint != null) {
            return hexFingerprint
        }
        return ""
    }

    fun isUserSelected(userId: String): Boolean {
        return userId == selectedUserCredentials?.userID
    }

    suspend fun deleteUser(userId: String) {
        // A selected user cannot be deleted while other users exist; this early return also leaves
        // notifications untouched.
        if (!isUserRemovable(userId)) {
            return
        }

        // All scheduled notifications are cleared first and rescheduled only if users remain.
        BWANotificationManager.removeAllScheduledCredentialsNotifications(BWAApplication.appContext)
        users?.removeUser(userId)

        if (numberOfUsers() > 0) {
            saveToStorage()
            scheduleCredentialsNotifications()
        } else {
            // When the last user is removed, both stored keys are emptied; the in-memory set stays
            // empty rather than null.
            clearStorage()
            selectedUserCredentials = null
        }
        Log.d("Deleted user: $userId")
    }

    suspend fun deleteSelectedUser() {
        selectedUserCredentials?.userID?.let { userID ->
            Log.d("Deleting selected user $userID")
            // Clearing the selection first makes isUserRemovable true, so the delete proceeds even
            // with other users. deleteUser then saves "" as the selected id, and loadUsers falls
            // back to the user at index 0.
            selectedUserCredentials = null
            deleteUser(userID)
            loadUsers()
        }
    }

    suspend fun deleteAllUsers() {
        // Preferences are cleared before certificate generations are removed from each user; the
        // empty set afterwards keeps later calls working.
        CredentialsPreferences.getInstance().clearAsync()
        users?.getAll()?.forEach {
            it.removeCertificateGenerations(false)
        }
        users = BWSUsers()
        selectedUserCredentials = null
        BWANotificationManager.removeAllScheduledCredentialsNotifications(BWAApplication.appContext)
        Log.d("Deleted all users")
    }

    /**
     * Checks if the given user can be removed.
     *
     * @param userId Id of the user
     * @return Returns false if the user is the selected user and it is not the only user, otherwise true
     */
    fun isUserRemovable(userId: String): Boolean {
        // For example, with three users: the selected one gives false, any other gives true; with
        // a single user, it gives true even when selected.
        return userId != selectedUserCredentials?.userID || numberOfUsers() == 1
    }

    /**
     * With the default true, the selected id is written too, as "" when no user is selected; false
     * is used where the stored selection must not change.
     */
    private fun saveToStorage(updateSelectedUser: Boolean = true) {
        // When users is null nothing is written and only a log line is produced.
        users?.let {
            Log.d("Saving all users to storage")
            val usersJson = Gson().toJson(it)
            val credStorage = CredentialsPreferences.getInstance()
            credStorage.setCredential(Credential.USERS_JSON, usersJson)

            if (updateSelectedUser) {
                Log.d("Updating selected user in storage to ${selectedUserCredentials?.userID}")
                credStorage.setCredential(Credential.SELECTED_USER_ID, selectedUserCredentials?.userID ?: "")
            }
        } ?: Log.d("No users defined when trying to save to storage")
    }

    private fun clearStorage() {
        val credStorage = CredentialsPreferences.getInstance()
        credStorage.setCredential(Credential.USERS_JSON, "")
        credStorage.setCredential(Credential.SELECTED_USER_ID, "")
    }

    private fun isSingleUserSystem(): Boolean {
        // True means the older single-user storage is present and has not yet been converted to
        // multi-user JSON.
        return CredentialsPreferences.getInstance().wifiCredentialsExist() &&
                CredentialsPreferences.getInstance().getCredential(Credential.USERS_JSON).isBlank()
    }

    private fun reconfigureLegacyUser() {
        Log.d("Reconfigure a legacy user to multi user storage.")
        val user = CameraCredentials()
        // The legacy user is built from the stored single-user credentials and given a generation,
        // then becomes the only and selected user.
        user.populateFromStorage()
        user.createGenerationForLegacyUser()

        users = BWSUsers().apply {
            addUser(user)
        }
        selectedUserCredentials = user
        CredentialsPreferences.getInstance().setCredential(Credential.SELECTED_USER_ID, user.userID)
        saveToStorage()
    }

    private fun certificateRole(): CertificateRole {
        // With certificate rolling enabled, expiry and notice checks use server certificates;
        // otherwise they use client certificates.
        return if (SupportedFeatures.enabled(
                        BWAApplication.appContext, CameraFeature.CERTIFICATE_ROLLING))
            CertificateRole.SERVER else CertificateRole.CLIENT
    }
}
