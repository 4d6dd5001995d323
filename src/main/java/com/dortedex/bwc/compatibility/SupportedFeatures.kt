/*
 * Keeps feature flags in private shared preferences named "preferences", keyed by the enum
 * constant's name and defaulting to false. Hidden and camera features share that store, so their
 * names must stay distinct. Camera features can also be checked against a camera's reported API
 * version. Typed codes are hashed and compared with the hidden features' digests to flip their
 * flags.
 */
package com.dortedex.bwc.compatibility

import android.content.Context
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

object SupportedFeatures {
	const val DEFAULT_API_VERSION = 1.0

	fun enabled(context: Context, hiddenFeature: HiddenFeature): Boolean {
		return enabledInPrefs(context, hiddenFeature.name)
	}

	fun enabled(context: Context, cameraFeature: CameraFeature): Boolean {
		return enabledInPrefs(context, cameraFeature.name)
	}

	fun enabled(feature: CameraFeature, apiVersion: Double): Boolean {
		return feature.apiVersion?.let {
			// A feature needing 1.2 is on for 1.2 or 1.3 and off for 1.1; one with no API version
			// is always off here.
			apiVersion >= it
		} ?: false
	}

	fun setFeatureEnabled(context: Context, cameraFeature: CameraFeature, enabled: Boolean) {
		setFeatureEnabled(context, cameraFeature.name, enabled)
	}

	// Matches the code's hash against the hidden features; multi user is only ever enabled, the others toggle.
	fun tryToggleFeature(context: Context, code: String): HiddenFeature? {
		val hashString = code.sha512Hex()
		return when (hashString) {
			HiddenFeature.MULTI_USER.hashValue -> {
				setFeatureEnabled(context, HiddenFeature.MULTI_USER.name, true)
				HiddenFeature.MULTI_USER
			}
			HiddenFeature.DEBUG_STATUS.hashValue -> toggle(context, HiddenFeature.DEBUG_STATUS)
			HiddenFeature.DEBUG_CONFIGURATIONS.hashValue -> toggle(
				context,
				HiddenFeature.DEBUG_CONFIGURATIONS
			)
			else -> null
		}
	}

	private fun setFeatureEnabled(context: Context, featureName: String, enabled: Boolean) {
		context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
			.edit()
			.putBoolean(
				featureName, enabled
			).apply()
	}

	private fun String.sha512Hex(): String {
		// Upper-casing first makes codes case-insensitive; sign 1 keeps the digest positive, and
		// toString(16) gives lowercase hex like the stored values.
		return BigInteger(
			1,
			MessageDigest.getInstance("SHA-512").digest(uppercase(Locale.ROOT).toByteArray())
		).toString(16)
	}

	private fun toggle(
		context: Context,
		feature: HiddenFeature
	): HiddenFeature {
		// An unset feature reads false, so its first toggle stores true.
		setFeatureEnabled(context, feature.name, !enabled(context, feature))
		return feature
	}

	private fun enabledInPrefs(context: Context, name: String): Boolean {
		return context.getSharedPreferences(
			"preferences",
			Context.MODE_PRIVATE
		).getBoolean(name, false)
	}
}
