package com.dortedex.lib.security.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.dortedex.lib.log.AxisLog
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * SharedPreferences whose values are stored encrypted with AES/GCM under the given key, each as
 * Base64 of the IV followed by the ciphertext. Keys are stored as given.
 */
open class CryptoPrefsHelper(context: Context, prefsName: String, private val secretKey: SecretKey) {

    protected val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * Returns "" when the key is absent or its value cannot be decrypted (e.g. the key store lost
     * the key).
     */
    protected fun getEncrypted(key: String): String {
        val stored = prefs.getString(key, null) ?: return ""
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH))
            String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            AxisLog.e("Failed to decrypt preference $key", e)
            ""
        } catch (e: IllegalArgumentException) {
            AxisLog.e("Malformed encrypted preference $key", e)
            ""
        }
    }

    /**
     * The cipher makes a fresh random IV for every value.
     */
    protected fun putEncrypted(editor: SharedPreferences.Editor, key: String, value: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val encrypted = cipher.iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        editor.putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP))
    }

    open fun clearAsync() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_LENGTH_BITS = 128
    }
}
