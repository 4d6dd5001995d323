/*
 * Camera status snapshot; holster fields, location and model may be null, and only
 * lastKnownLocation can be reassigned.
 */
package com.dortedex.bwc.connection.metadata.keepalive

data class CameraStatusMetadata(
    val batteryLevel: Int,
    val storageAvailable: Int,
    val holsterBatteryLevel: Int?,
    val holsterConnectionStatus: Int?,
    var lastKnownLocation: GPSData?,
    val hardwareModel: String?
)
