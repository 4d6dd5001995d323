package com.dortedex.bwc.assistant

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dortedex.bwc.BWAActivity
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.keepalive.KeepAliveMetadata
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.userguide.destination
import com.dortedex.bwc.userguide.idle
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Keep-alive statuses reach the Assistant as ConnectionManager hands them on: parsed, with the raw response. */
@RunWith(BwcTestRunner::class)
class AssistantTest {
    private fun field(name: String) = ConnectionManager::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Suppress("UNCHECKED_CAST")
    private fun cameraReports(json: String) {
        val metadata = VapixConnection.parseKeepAliveJsonData(json)!!
        field("latestCameraStats").set(null, metadata to json)
        (field("cameraStatsListener").get(null) as ((KeepAliveMetadata, String?) -> Unit)?)?.invoke(metadata, json)
        idle()
    }

    private fun status(api: String, data: String) =
        """{"apiVersion":"$api","context":"context","method":"getStatus","data":{"batteryLevel":80,"storageAvailable":60,$data}}"""

    private fun debugStatus(on: Boolean) =
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("DEBUG_STATUS", on).commit()

    @After
    fun disconnect() {
        ConnectionManager.setSessionData(null)
        field("latestCameraStats").set(null, null)
    }

    @Test
    fun assistantTabShowsTheCameraStatus() {
        debugStatus(true)
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        idle()
        ConnectionManager.setSessionData(SessionData("token", SessionData.RECORDINGS_ACCESS, null, true))
        cameraReports(status("1.2", """"holsterBatteryLevel":40,"holsterConnectionStatus":1,"hardwareModel":"Model 1",""" +
            """"lastKnownLocation":{"latitude":55.7,"longitude":13.2,"age":5400,"timestamp":"","eph":3.0}"""))
        ViewModelProvider(activity)[BWAViewModel::class.java].prepareMainMenu(1.2)
        idle()
        activity.findViewById<BottomNavigationView>(R.id.navigation_bar).selectedItemId = R.id.toAssistant
        idle()
        assertEquals(R.id.assistantFragment, activity.destination())

        fun text(parent: Int, id: Int) = activity.findViewById<View>(parent).findViewById<TextView>(id).text.toString()
        assertEquals(activity.getString(R.string.camera_info_level, 80), text(R.id.camera_battery_info, R.id.camera_info_level))
        assertEquals(activity.getString(R.string.camera_info_level, 60), text(R.id.camera_storage_info, R.id.camera_info_level))
        assertEquals(activity.getString(R.string.camera_info_level, 40), text(R.id.holster, R.id.camera_info_level))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paired_equipment).visibility)
        assertEquals("55.700000, 13.200000", text(R.id.camera_location_info, R.id.coordinates_value))
        assertTrue(text(R.id.camera_location_info, R.id.age_value).isNotEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.camera_location_info).visibility)
        assertEquals("Model 1", activity.findViewById<TextView>(R.id.model_name).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.debug_status).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.debug_info).text.contains("batteryLevel:80"))
    }

    @Test
    fun statusFieldsShowOnlyForTheCameraApiAndSessionThatHaveThem() {
        debugStatus(false)
        val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
        idle()
        ViewModelProvider(activity)[BWAViewModel::class.java].prepareMainMenu(1.0)
        idle()
        assertNull(activity.findViewById<BottomNavigationView>(R.id.navigation_bar).menu.findItem(R.id.toAssistant))
        assertTrue(SupportedFeatures.enabled(CameraFeature.STATUS, 1.1))
        assertFalse(SupportedFeatures.enabled(CameraFeature.LATEST_KNOWN_LOCATION, 1.1))
        assertFalse(SupportedFeatures.enabled(CameraFeature.CERTIFICATE_ROLLING, 99.0))

        val location = """"lastKnownLocation":{"latitude":1.0,"longitude":2.0,"age":1,"timestamp":"","eph":1.0}"""
        ConnectionManager.setSessionData(SessionData("token", SessionData.RECORDINGS_ACCESS, null, true))
        val assistant = AssistantViewModel()
        cameraReports(status("1.1", location))
        assertFalse(assistant.locationDataSupported.value!!)
        assertFalse(assistant.pairedEquipmentAvailable.value!!)
        assertFalse(assistant.modelNameVisibility.value!!)
        assertFalse(assistant.debugViewVisibility.value!!)
        assertNull(assistant.debugInfo.value)

        ConnectionManager.setSessionData(SessionData("token", SessionData.RECORDINGS_ACCESS, null, false))
        cameraReports(status("1.2", location))
        assertFalse(assistant.locationDataSupported.value!!)
        ConnectionManager.setSessionData(SessionData("token", SessionData.RECORDINGS_ACCESS, null, null))
        cameraReports(status("1.2", location))
        assertFalse(assistant.locationDataSupported.value!!)
        ConnectionManager.setSessionData(SessionData("token", SessionData.RECORDINGS_ACCESS, null, true))
        cameraReports(status("1.2", location))
        assertTrue(assistant.locationDataSupported.value!!)
        assertNotNull(assistant.coordinates.value)
    }
}
