/*
 * Turns camera keep-alive reports into LiveData for a status screen. Construction registers
 * cameraInfoListener with ConnectionManager and onCleared removes it, so updates arrive only while
 * the ViewModel lives. Each report posts battery, storage, holster, model, location and debug
 * values, several paired with a visibility or support flag so the UI can hide fields without data.
 * Updates use postValue, so the listener may be called off the main thread.
 */
package com.dortedex.bwc.assistant

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.HiddenFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.metadata.keepalive.KeepAliveMetadata
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.util.GPSHelper
import java.nio.charset.StandardCharsets

class AssistantViewModel : ViewModel() {
    val batteryLevel = MutableLiveData<Int>()
    val storageAvailable = MutableLiveData<Int>()
    val locationDataSupported = MutableLiveData(false)
    val coordinates = MutableLiveData<String>()
    val age = MutableLiveData<Long>()
    val pairedEquipmentAvailable = MutableLiveData(false)
    val holsterBatteryLevel = MutableLiveData<Int>()
    val modelName = MutableLiveData<String>()
    val modelNameVisibility = MutableLiveData(false)
    val debugInfo = MutableLiveData<String>()
    val debugViewVisibility = MutableLiveData(false)

    override fun onCleared() {
        super.onCleared()
        // Removing the listener here stops further callbacks into a cleared ViewModel.
        ConnectionManager.removeCameraStatsListener()
    }

    private val cameraInfoListener = { metadata: KeepAliveMetadata, information: String? ->
        batteryLevel.postValue(metadata.data.batteryLevel)
        storageAvailable.postValue(metadata.data.storageAvailable)
        holsterBatteryLevel.postValue(metadata.data.holsterBatteryLevel ?: 0)
        pairedEquipmentAvailable.postValue(metadata.data.holsterConnectionStatus != null)

        modelNameVisibility.postValue(metadata.data.hardwareModel?.let {
            // modelName is posted only for a non-null hardwareModel; otherwise the old name stays
            // and only the visibility turns false.
            modelName.postValue(it)
            true
        } ?: run { false })
        locationDataSupported.postValue(
            if (SupportedFeatures.enabled(
                    CameraFeature.LATEST_KNOWN_LOCATION,
                    metadata.apiVersion.toDouble())
                && ConnectionManager.sessionData?.locationDataState() == SessionData.LOCATION_DATA_ENABLED) {
                // Coordinates and age are posted only when the camera's API version supports the
                // feature and the session allows location data; a missing location gives age 0.
                coordinates.postValue(
                    GPSHelper.decimalDegrees(metadata.data.lastKnownLocation?.latitude,
                        metadata.data.lastKnownLocation?.longitude))
                age.postValue(metadata.data.lastKnownLocation?.age?.toLong() ?: 0L)
                true
            } else {
                false
            }
        )

        var showDebugView = SupportedFeatures.enabled(BWAApplication.appContext, HiddenFeature.DEBUG_STATUS)
        debugViewVisibility.postValue(showDebugView)
        if (showDebugView) {
            information?.let {
                debugInfo.postValue(formattedDebugInfo(String(it.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8)))
            }
        }
    }

    init {
        // Kotlin runs initializers in declaration order, so cameraInfoListener is already set
        // here; moved above it, a null listener would be registered.
        ConnectionManager.setCameraStatsListener(cameraInfoListener)
    }

    /**
     * Strips JSON punctuation for display: for example "a": 1, becomes a: 1, and a key whose colon
     * is followed by a newline loses the colon.
     */
    private fun formattedDebugInfo(info: String): String {
        return info.removePrefix("\n")
            .replace("\"", "")
            .replace("{", "")
            .replace("}", "")
            .replace(",", "")
            .replace(": \n", "\n")
    }
}
