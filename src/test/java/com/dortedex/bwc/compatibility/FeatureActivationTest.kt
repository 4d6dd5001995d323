/*
 * Checks codes typed for hidden features, both on the Help screen's feature activation page and
 * through SupportedFeatures directly. Before each check, a feature's private hashValue is set by
 * reflection to the SHA-512 hex of a chosen code, and putBack restores every real hash and the
 * system clock afterwards. Toggled flags are read back from the "preferences" shared preferences.
 */
package com.dortedex.bwc.compatibility

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.userguide.destination
import com.dortedex.bwc.userguide.idle
import com.dortedex.bwc.userguide.openHelp
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.math.BigInteger
import java.security.MessageDigest

/**
 * The hidden features' own codes are not known here: each test gives a feature the hash of a code of its own,
 * made as HiddenFeature says (SHA-512 hex of the upper-cased code), and puts the real hashes back afterwards.
 */
@RunWith(BwcTestRunner::class)
class FeatureActivationTest {
    /**
     * Setting this field writes into an enum constant shared by the whole JVM, which is why
     * putBack must run after every test.
     */
    private val hashValue = HiddenFeature::class.java.getDeclaredField("hashValue").apply { isAccessible = true }
    /**
     * Captured when the test instance is made, before any test changes a hash.
     */
    private val realHashes = HiddenFeature.values().associateWith { it.hashValue }

    /**
     * Signum 1 keeps the digest positive, and toString(16) gives lowercase hex without leading
     * zeros. Upper-casing the code first is why "open sesame" below matches "Open Sesame".
     */
    private fun giveCode(feature: HiddenFeature, code: String) = hashValue.set(feature, BigInteger(1,
        MessageDigest.getInstance("SHA-512").digest(code.uppercase().toByteArray())).toString(16))

    private fun flags() = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)

    @After
    fun putBack() {
        realHashes.forEach { (feature, hash) -> hashValue.set(feature, hash) }
        // Undoes the fixed clock set for the title taps.
        DateTimeUtils.setCurrentMillisSystem()
    }

    private fun Activity.submit(code: String): TextView {
        findViewById<EditText>(R.id.code_input).setText(code)
        findViewById<View>(R.id.submit_button).performClick()
        // Every submit must leave the input empty, whether or not a feature matched.
        assertEquals("", findViewById<EditText>(R.id.code_input).text.toString())
        return findViewById(R.id.result)
    }

    @Test
    fun typedCodeTogglesTheMatchingFeatureAndSaysSo() {
        giveCode(HiddenFeature.DEBUG_CONFIGURATIONS, "Open Sesame")
        val activity = openHelp()
        // With the clock fixed, all five taps on the title carry the same time.
        DateTimeUtils.setCurrentMillisFixed(5_000)
        repeat(5) { activity.findViewById<View>(R.id.title).performClick() }
        idle()
        assertEquals(R.id.featureActivationFragment, activity.destination())

        // The code in lower case still matches, as both sides are hashed upper-cased.
        val result = activity.submit("open sesame")
        assertEquals(activity.getString(R.string.enabled_feature, "Debug configurations"), result.text.toString())
        assertEquals(activity.getColor(R.color.axis_blue_3), result.currentTextColor)
        assertTrue(flags().getBoolean("DEBUG_CONFIGURATIONS", false))

        // An unknown code changes only the message and its colour; the flag set before stays set.
        activity.submit("no such code")
        assertEquals(activity.getString(R.string.no_feature_found), result.text.toString())
        assertEquals(activity.getColor(R.color.warning_red), result.currentTextColor)

        // The flag is kept: back on Help, the debug row is there.
        activity.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.debug).visibility)
    }

    @Test
    fun debugFeaturesToggleButMultiUserIsOnlySwitchedOn() {
        val context = RuntimeEnvironment.getApplication()
        giveCode(HiddenFeature.DEBUG_STATUS, "abc")
        giveCode(HiddenFeature.MULTI_USER, "xyz")
        // "ABC" switches the feature on and "abc" switches it off again, as both are hashed as one
        // code.
        assertEquals(HiddenFeature.DEBUG_STATUS, SupportedFeatures.tryToggleFeature(context, "ABC"))
        assertTrue(SupportedFeatures.enabled(context, HiddenFeature.DEBUG_STATUS))
        assertEquals(HiddenFeature.DEBUG_STATUS, SupportedFeatures.tryToggleFeature(context, "abc"))
        assertFalse(SupportedFeatures.enabled(context, HiddenFeature.DEBUG_STATUS))

        // The MULTI_USER code returns its feature both times but leaves it enabled rather than
        // toggling it off.
        repeat(2) { assertEquals(HiddenFeature.MULTI_USER, SupportedFeatures.tryToggleFeature(context, "xyz")) }
        assertTrue(SupportedFeatures.enabled(context, HiddenFeature.MULTI_USER))
        // A trailing space changes the hash, so nothing matches and null is returned.
        assertNull(SupportedFeatures.tryToggleFeature(context, "xyz "))
        // Only DEBUG_STATUS and MULTI_USER were touched, so the debug configurations flag stays
        // unset.
        assertFalse(flags().getBoolean("DEBUG_CONFIGURATIONS", false))
    }
}
