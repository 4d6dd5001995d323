/*
 * Lists camera features, each gated by a minimum API or firmware version.
 */
package com.dortedex.bwc.compatibility

enum class CameraFeature(val apiVersion: Double?, val firmwareVersion: String? = "") {
    STATUS(1.1),
    LATEST_KNOWN_LOCATION(1.2),
    CERTIFICATE_ROLLING(apiVersion = null, firmwareVersion = "10.8")
}
