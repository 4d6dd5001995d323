/*
 * Turns coordinates into display text, either as six-decimal pairs or as whole degrees, minutes
 * and seconds. It also checks whether the GPS provider is on and builds an intent to open a map.
 * degrees parses the string inputs, then hands them to decimalDegrees or to the
 * getDegrees/getMinutes/getSeconds helpers. Missing or unparsable input gives null rather than an
 * exception.
 */
package com.dortedex.bwc.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import com.dortedex.bwc.BWAApplication
import com.dortedex.lib.log.AxisLog
import kotlin.math.abs

object GPSHelper {

  /**
   * Six decimal places in the default locale, so 12.5 becomes "12.500000", and the separator may
   * be a comma in some locales.
   */
  private val COORDINATE_FORMATTER = "%.6f"

  /**
   * Reports only the GPS provider, not network-based location, and uses the application context.
   */
  fun isGPSEnabled(): Boolean {
    return (BWAApplication.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)
  }

  /**
   * setPackage limits the view intent to the Maps app, so it resolves only if that app is
   * installed.
   */
  fun getOpenMapIntent(latitude: Double, longitude: Double): Intent {
    return Intent(Intent.ACTION_VIEW, Uri.parse("${latitude},${longitude}"))
        .apply { setPackage("com.google.android.apps.maps") }
  }

  /**
   * Generate degrees out of the input coordinates.
   * @param latitude Latitude as String.
   * @param longitude Longitude as String.
   * @param decimalDegrees If TRUE, instead of degrees returns decimal value of the input coordinates.
   */
  fun degrees(latitude: String?, longitude: String?, decimalDegrees: Boolean = true): String? {
    var degrees: String? = null
    // Null or empty input for either coordinate returns null.
    if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) return degrees

    try {
      // A non-numeric string throws NumberFormatException here, which the catch below logs,
      // leaving the result null.
      val latD = latitude.toDouble()
      val lngD = longitude.toDouble()

      if (decimalDegrees) {
        degrees = decimalDegrees(latD, lngD)
      } else {
        val latHemisphere = if (latD < 0.0) "" else ""
        val lngHemisphere = if (lngD < 0.0) "" else ""

        // Each part comes from the absolute value, so the sign is carried only by the hemisphere
        // text.
        degrees = "" + getDegrees(latD) + "" +
            getMinutes(latD) + "" +
            getSeconds(latD) + "" +
            latHemisphere + ", " +

            getDegrees(lngD) + "" +
            getMinutes(lngD) + "" +
            getSeconds(lngD) + "" +
            lngHemisphere
      }
    } catch (e: NumberFormatException) {
      AxisLog.d("Wrong format when converting coordinates: Lat: $latitude, Long: $longitude")
    }
    return degrees
  }

  /**
   * Use the input coordinates and return a decimal representation.
   * @return Coordinates as a String.
   */
  fun decimalDegrees(latitude: Double?, longitude: Double?): String? {
    var result: String? = null
    // Null for either coordinate returns null without formatting.
    if (latitude == null || longitude == null) return result

    try {
      result = String.format(COORDINATE_FORMATTER, latitude) + ", " +
          String.format(COORDINATE_FORMATTER, longitude)
    } catch (e: NumberFormatException) {
      AxisLog.d("Wrong format when converting coordinates: Lat: $latitude, Long: $longitude")
    }
    return result
  }

  /**
   * Truncates the absolute value, so -33.87 gives 33.
   */
  private fun getDegrees(coordinate: Double): Int {
    return abs(coordinate).toInt()
  }

  private fun getMinutes(coordinate: Double): Int {
    return (60 * (abs(coordinate) - getDegrees(coordinate))).toInt()
  }

  private fun getSeconds(coordinate: Double): Int {
    // For 33.8688: minutes are (60 × 0.8688) = 52.128, giving 52, and seconds are 3127.68 − 3120 =
    // 7.68, giving 7.
    return (3600 * (abs(coordinate) - getDegrees(coordinate)) - getMinutes(coordinate) * 60).toInt()
  }
}
