/*
 * Holds one recording's metadata as plain string fields and turns its trigger fields into display
 * values. The nested enum maps raw trigger strings to string resources; triggerType matches
 * start_trigger against it and resolves a label through the application context, while triggerTime
 * prefers the local-time value when present.
 */
package com.dortedex.bwc.connection.metadata.recordings

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R

data class RecordingMetadata(
    val category_id: String,
    val category_name: String,
    val description: String,
    val gps_start_elevation: String,
    val gps_start_latitude: String,
    val gps_start_longitude: String,
    val gps_start_timestamp: String,
    val gps_stop_elevation: String,
    val gps_stop_latitude: String,
    val gps_stop_longitude: String,
    val gps_stop_timestamp: String,
    val id: Int,
    val recording_id_bwc: String,
    val recording_id_scrubber: String,
    val starttime: String,
    val stoptime: String,
    val tag: String,
    val start_trigger: String,
    val stop_trigger: String,
    val triggertime: String,
    val triggertime_on_local: String?,
) {
    /**
     * Matching uses exact, case-sensitive equality on value, so "button" would not match BUTTON.
     */
    enum class TriggerType(val value: String, val resId: Int) {
        BUTTON("Button", R.string.trigger_type_button),
        HOLSTER("Holster", R.string.trigger_type_holster),
        FALL_DETECTION("Fall detection", R.string.trigger_type_fall_detection),
        ACCESSORY_PLUGGED_IN("Accessory plugged in", R.string.trigger_type_accessory_plugged_in),
        ACCESSORY_UNPLUGGED("Accessory unplugged", R.string.trigger_type_accessory_unplugged)
    }

    /**
     * Falls back only on null; an empty triggertime_on_local is still returned.
     */
    fun triggerTime() = triggertime_on_local ?: triggertime

    // Unknown start triggers are shown as an empty label.
    fun triggerType() = try {
        BWAApplication.appContext.getString(TriggerType.values().first { it.value == start_trigger }.resId)
    } catch (e: NoSuchElementException) {
        ""
    }
    /**
     * Compares the raw string, with no resource lookup.
     */
    fun triggeredByCameraButton() = start_trigger == TriggerType.BUTTON.value
}
