/*
 * Logs in to the camera that AppSession provides and checks how the status it reports reaches the
 * Assistant. The session supplies the app, activity, camera, destination, visibility checks and
 * waits, and close ends it after each test. The first test sets status fields and reads the
 * Assistant's views. The second lowers the camera's API version and reads AssistantViewModel's
 * values directly. DEBUG_STATUS is set before connecting in both tests.
 */
package com.dortedex.bwc.assistant

import android.view.View
import android.widget.TextView
import com.dortedex.bwc.connection.AppSession
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.TestBWAApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The camera stand-in's status reaches the Assistant through the app's own keep-alive after a real login. */
@RunWith(BwcTestRunner::class)
@Config(application = TestBWAApplication::class)
class AssistantTest {
    private val session = AppSession()
    private val camera get() = session.camera
    private val activity get() = session.activity
    /**
     * Worked: an age of 5400 s is 90 minutes, shown as "Updated 1 hour, 30 minutes ago".
     */
    private val location = JSONObject().put("latitude", 55.7).put("longitude", 13.2).put("age", 5400).put("timestamp", "").put("eph", 3.0)

    @After
    fun tearDown() = session.close()

    /**
     * The DEBUG_STATUS flag in the "preferences" file switches the Assistant's debug status view
     * on or off.
     */
    private fun debugStatus(on: Boolean) =
        session.app.getSharedPreferences("preferences", 0).edit().putBoolean("DEBUG_STATUS", on).commit()

    private fun tabs() = activity.findViewById<BottomNavigationView>(R.id.navigation_bar)

    /**
     * Searches inside the given parent when there is one, since camera_info_level appears in the
     * battery, storage and holster sections.
     */
    private fun text(id: Int, parent: Int? = null) =
        (parent?.let { activity.findViewById<View>(it) } ?: activity.window.decorView).findViewById<TextView>(id)?.text?.toString()

    @Test
    fun assistantTabShowsTheCameraStatus() {
        debugStatus(true)
        camera.status.put("holsterBatteryLevel", 40).put("holsterConnectionStatus", 1).put("lastKnownLocation", location)
        session.connectAndEnter()
        tabs().selectedItemId = R.id.toAssistant
        // The model name appearing in the Assistant shows that the status has arrived.
        session.waitFor("the Assistant with the status") {
            session.destination() == R.id.assistantFragment && text(R.id.model_name) == "BWC stand-in"
        }

        // Only the holster level was set here; the battery and storage levels come from the
        // camera's status as reported.
        assertEquals(activity.getString(R.string.camera_info_level, 80), text(R.id.camera_info_level, R.id.camera_battery_info))
        assertEquals(activity.getString(R.string.camera_info_level, 60), text(R.id.camera_info_level, R.id.camera_storage_info))
        assertEquals(activity.getString(R.string.camera_info_level, 40), text(R.id.camera_info_level, R.id.holster))
        assertTrue(session.visible(R.id.paired_equipment) && session.visible(R.id.camera_location_info))
        // Coordinates are shown with six decimals.
        assertEquals("55.700000, 13.200000", text(R.id.coordinates_value, R.id.camera_location_info))
        assertEquals("Updated 1 hour, 30 minutes ago", text(R.id.age_value, R.id.camera_location_info))
        assertTrue(session.visible(R.id.debug_status))
        assertTrue(text(R.id.debug_info)!!.contains("batteryLevel:80"))
    }

    @Test
    fun olderCameraApisAndSessionsWithoutLocationHideWhatTheyLack() {
        debugStatus(false)
        // API 1.0 and no hardware model: the Assistant tab is absent from the navigation menu.
        camera.apiVersion = "1.0"
        camera.locationData = false
        camera.status.put("hardwareModel", JSONObject.NULL).put("lastKnownLocation", location)
        session.connectAndEnter()
        assertNull(tabs().menu.findItem(R.id.toAssistant))

        // The view model is read directly because the tab is missing; nextStatus changes the API
        // version and battery level, then waits up to 12,000 ms for that battery value.
        val assistant = AssistantViewModel()
        fun nextStatus(api: String, battery: Int) {
            camera.apiVersion = api
            camera.status.put("batteryLevel", battery)
            session.waitFor("the status with battery $battery", 12_000) { assistant.batteryLevel.value == battery }
        }
        nextStatus("1.1", 51)
        // At API 1.1, location, paired equipment, model name and debug view all stay off.
        assertEquals(listOf(false, false, false, false), listOf(assistant.locationDataSupported, assistant.pairedEquipmentAvailable,
            assistant.modelNameVisibility, assistant.debugViewVisibility).map { it.value })
        assertNull(assistant.debugInfo.value)
        // At API 1.2, location stays off because the camera's session has locationData off.
        nextStatus("1.2", 52)
        assertFalse(assistant.locationDataSupported.value!!) // the session has location data off
    }
}
