/*
 * Stores credentials as encrypted values in a preferences file and reads them back, keeping a
 * process-wide map of plain values so that repeated reads are served from memory. Every read goes
 * through getDecrypted, which fills the map on a miss. Every write goes through setEncrypted,
 * which puts the value into the preferences and the map under one lock. A single instance is built
 * lazily from the application context through the singleton holder.
 */
package com.dortedex.bwc.security

import android.content.Context
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.util.OneParamSingletonHolder
import com.dortedex.lib.security.KeyStoreHelper
import com.dortedex.lib.security.crypto.CryptoPrefsHelper
import java.util.HashMap

/**
 * Handles saving und retrieving of credentials to encrypted SharedPreferences.
 */
class CredentialsPreferences private constructor(context: Context) : CryptoPrefsHelper(context,
    AUTH_PREFS_NAME, KeyStoreHelper("Bwc").secretKey) {

    companion object {
        private const val AUTH_PREFS_NAME = "auth_prefs_file"

        /**
         * The map lives in the companion, so it is shared by all instances. It is keyed by each
         * Credential's value string and is only touched while holding cryptoCacheLock.
         */
        private val cryptoCache = HashMap<String, String>()
        private val cryptoCacheLock = Any()

        fun getInstance(): CredentialsPreferences =
            WifiCredsPrefsHelperSingletonHolder.getInstance(BWAApplication.appContext)

        private object WifiCredsPrefsHelperSingletonHolder : OneParamSingletonHolder<CredentialsPreferences, Context>(::CredentialsPreferences)
    }

    fun getSSID(): String {
        return getDecrypted(Credential.SSID.value)
    }

    fun getPassword(): String {
        return getDecrypted(Credential.KEY_PW.value)
    }

    fun getCredential(credential:Credential): String {
        return getDecrypted(credential.value)
    }

    /**
     * Store a credential
     */
    fun setCredential(credential:Credential, value:String) {
        setEncrypted(value, credential.value)
    }

    fun credentialExists(credential:Credential) : Boolean {
        val credentialValue = getCredential(credential)
        // A blank value counts as missing, so an empty string or one of only spaces gives false.
        return credentialValue.isBlank() == false
    }

    /**
     * Check if wifi credentials exists
     * @return True if ssid and password exists
     */
    fun wifiCredentialsExist(): Boolean {
        return !getSSID().isBlank() && !getPassword().isBlank()
    }

    private fun getDecrypted(key: String): String {
        synchronized(cryptoCacheLock) {
            // On a miss, the value comes from the base class's getEncrypted and is passed through
            // setEncrypted, which puts it into the map, so later calls return the cached string.
            // The nested synchronized in setEncrypted does not deadlock because JVM monitors are
            // reentrant.
            return cryptoCache[key] ?: getEncrypted(key).also { setEncrypted(it, key) }
        }
    }

    /**
     * Wrapper for storing both ssid and password at the same time.
     *
     * @param newSSID New Ssid to be stored
     * @param newPw New password to be stored
     */
    operator fun set(newSSID: String, newPw: String) {
        setEncrypted(newSSID, Credential.SSID.value)
        setEncrypted(newPw, Credential.KEY_PW.value)
    }

    private fun setEncrypted(newString: String, key: String) {
        prefs.edit().also { editor ->
            putEncrypted(editor, key, newString)
            // The map is updated before apply() is called, and apply() writes to disk
            // asynchronously, so reads see the new value while the disk write may still be
            // pending.
            synchronized(cryptoCacheLock) { cryptoCache.put(key, newString) }
        }.apply()
    }

    override fun clearAsync() {
        prefs.edit().clear().apply()
        // Both the preferences and the map are emptied, so later reads cannot return values that
        // were cached before the clear.
        synchronized(cryptoCacheLock) { cryptoCache.clear() }
    }
}
