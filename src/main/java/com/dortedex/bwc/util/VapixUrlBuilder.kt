/*
 * Builds stream requests for a device: recorded playback through the export CGI URL and live view
 * through the media CGI URL. Recorded requests pass through buildUrl, which first runs
 * verifyParameters and throws IllegalArgumentException before any URL is built, then appends the
 * optional start and stop times. Both paths end in the private getStream, which wraps the URL in a
 * StreamRequest with fixed defaults. That request carries the session token header when
 * ConnectionManager has one, and a CA file path looked up from MultiUserManager's selected
 * certificate fingerprint.
 */
package com.dortedex.bwc.util

import android.net.Uri
import com.dortedex.bwc.certificates.utils.SystemPemFileHandler
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.StreamingHelper
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.vapix3.VapixDevice

class VapixUrlBuilder {
    /**
     * Recorded playback turns fast-forward-when-behind off, while live view keeps the default of
     * true; sneakStart becomes pauseAfterFirstFrameRendered.
     */
    fun getStream(device: VapixDevice, recordingId: String, startTime: String?, stopTime: String?, sneakStart: Boolean = false) =
            getStream(buildUrl(device, recordingId, startTime, stopTime), fastForwardWhenBehind = false, sneakStart = sneakStart)

    /**
     * Live view takes every default of the private getStream: 1920x1080, RTSP over HTTP, HTTP
     * stream authentication, and fast-forward when behind.
     */
    fun getLiveStream(device: VapixDevice) = getStream(buildLiveUrl(device))

    private fun buildLiveUrl(device: VapixDevice): String {
        val url = "$HTTPS_PREFIX${device.address}:${device.port}$LIVE_PATH"
        // The URL goes through StreamingHelper.hideCredentials before it reaches the log.
        AxisLog.d("Live url: ${StreamingHelper.hideCredentials(url)}")
        return url
    }

    private fun buildUrl(device: VapixDevice,
                         recordingId: String,
                         startTime: String? = null,
                         stopTime: String? = null,
                         diskId: String = DEFAULT_DISK_ID,
                         schemaVersion: String = DEFAULT_SCHEMA_VERSION,
                         exportFormat: String = DEFAULT_EXPORT_FORMAT): String {
        // Validation runs first, so a missing username, password or empty parameter throws before
        // any string is assembled.
        verifyParameters(device, recordingId, diskId, schemaVersion, exportFormat)
        val builder: StringBuilder =
                if (device.username.isNullOrEmpty()) {
                    StringBuilder().apply {
                        append(HTTPS_PREFIX)
                                .append(device.address)
                                .append(AXIS_CGI)
                                .append("?recordingid=").append(recordingId).append("&")
                                .append("diskid=").append(diskId).append("&")
                                .append("schemaversion=").append(schemaVersion).append("&")
                                .append("exportformat=").append(exportFormat)
                    }
                } else {
                    // Uri.encode percent-encodes the username and password so characters such as
                    // '@' or ':' cannot split the authority part, e.g. "p@ss" becomes "p%40ss".
                    StringBuilder().apply {
                        append(HTTPS_PREFIX)
                                .append(Uri.encode(device.username)).append(":")
                                .append(Uri.encode(device.password)).append("@")
                                .append(device.address).append(":").append(device.port)
                                .append(AXIS_CGI)
                                .append("?recordingid=").append(recordingId).append("&")
                                .append("diskid=").append(diskId).append("&")
                                .append("schemaversion=").append(schemaVersion).append("&")
                                .append("exportformat=").append(exportFormat)
                    }
                }

        // An empty string is treated like null, e.g. startTime "T1" and stopTime null add only
        // "&starttime=T1" after "exportformat=matroska".
        if (startTime.isNullOrEmpty().not()) {
            builder.append("&starttime=").append(startTime)
        }

        if (stopTime.isNullOrEmpty().not()) {
            builder.append("&stoptime=").append(stopTime)
        }

        return builder.toString()
    }

    /**
     * Checks run in order and the first failure throws, so the message names only the first
     * missing item; username and password are rejected when null or empty, the other strings only
     * when empty.
     */
    private fun verifyParameters(device: VapixDevice,
                                 recordingId: String,
                                 diskId: String,
                                 schemaVersion: String,
                                 exportFormat: String) {

        if (device.username.isNullOrEmpty()) {
            throw IllegalArgumentException("Username for device is not specified")
        }
        if (device.password.isNullOrEmpty()) {
            throw IllegalArgumentException("Password for device is not specified")
        }
        if (recordingId.isEmpty()) {
            throw IllegalArgumentException("Recording ID is not specified")
        }
        if (diskId.isEmpty()) {
            throw IllegalArgumentException("Disk ID is not specified")
        }
        if (schemaVersion.isEmpty()) {
            throw IllegalArgumentException("Schema version is not specified")
        }
        if (exportFormat.isEmpty()) {
            throw IllegalArgumentException("Export format is not specified")
        }
    }

    /**
     * All defaults live here so both public entry points share one request shape, overriding only
     * what differs.
     */
    private fun getStream(url: String,
                          width: Int = DEFAULT_RESOLUTION_WIDTH,
                          height: Int = DEFAULT_RESOLUTION_HEIGHT,
                          streamingMethod: StreamingMethod = StreamingMethod.RTSP_OVER_HTTP,
                          streamAuthenticationMethod: StreamAuthenticationMethod = StreamAuthenticationMethod.HTTP,
                          fastForwardWhenBehind: Boolean = true,
                          sneakStart: Boolean = false): StreamRequest {

        // Native debug is enabled on every request built here.
        return StreamRequest.Builder()
                .url(url)
                .streamingMethod(streamingMethod)
                .enableNativeDebug()
                .resolution(Resolution(width, height))
                .streamAuthenticationMethod(streamAuthenticationMethod)
                .useFastForwardWhenBehind(fastForwardWhenBehind)
                .pauseAfterFirstFrameRendered(sneakStart)
                .additionalHeaders(ConnectionManager.getSessionData()?.sessionToken?.let { mapOf(AXIS_BWS_SESSION_TOKEN_HEADER to it) })
                .caFilepath(SystemPemFileHandler.getPathToPem(MultiUserManager.selectedUserCertificateHexFingerprint()))
                .build()
    }

    companion object {
        private const val AXIS_CGI = "/axis-cgi/record/export/exportrecording.cgi"
        /**
         * The public getStream never overrides these, so every export URL uses SD_DISK, schema
         * version 1 and matroska.
         */
        private const val DEFAULT_DISK_ID = "SD_DISK"
        private const val DEFAULT_EXPORT_FORMAT = "matroska"
        private const val DEFAULT_SCHEMA_VERSION = "1"
        private const val LIVE_PATH = "/axis-cgi/media.cgi"
        private const val HTTPS_PREFIX = "https://"
        private const val DEFAULT_RESOLUTION_HEIGHT = 1080
        private const val DEFAULT_RESOLUTION_WIDTH = 1920
        const val AXIS_BWS_SESSION_TOKEN_HEADER = "AXIS-BWS-SESSION"
    }
}
