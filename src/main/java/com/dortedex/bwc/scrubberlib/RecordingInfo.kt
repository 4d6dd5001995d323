package com.dortedex.bwc.scrubberlib

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.connection.metadata.recordings.RecordingMetadata
import com.dortedex.bwc.extensions.millis
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import java.io.Serializable
import org.joda.time.DateTime

/**
 * Wrap recording recording (and scrub alternative) with additional metadata
 */
class RecordingInfo(val track: Recording, val scrub: Recording?, val metadata: RecordingMetadata? = null) : Serializable {
    fun containsDetails() : Boolean {
        return metadata != null && (metadata.category_id != "" || metadata.description != "")
    }

    /**
     * Calculate time offset from recording start to trigger time
     * @param defaultTrimStart trim start to use when trigger time is unavailable or invalid
     */
    fun triggerTimeOffset(defaultTrimStart: Long = 0L): Long {

        metadata?.let { meta ->
            try {
                val recordingStartMillis = meta.starttime.millis()
                // Offset is trigger minus recording start, e.g. start 10:00:00, trigger 10:00:30
                // gives 30000; trigger at or after stop falls back to defaultTrimStart.
                meta.triggerTime()?.millis()?.also { triggerTimeMillis ->

                    (triggerTimeMillis - recordingStartMillis).takeIf { triggerTimeOffset ->
                        triggerTimeOffset < meta.stoptime.millis() - recordingStartMillis
                    }.also {
                        // Non-local return exits triggerTimeOffset directly from inside the
                        // lambda.
                        return it ?: defaultTrimStart
                    }
                }
            } catch (ex: IllegalArgumentException){
                // Unparseable times are logged and the default trim start is used.
                AxisLog.e("Time parsing failed: ${ex.message}")
            }
        }

        // Reached when metadata or trigger time is absent.
        return defaultTrimStart
    }

    /**
     *  Time at which playback should start.
     *  This is the trigger time when that is available, otherwise start time of the recording
     */
    fun playbackStartTime() : String {
        val triggerTime = metadata?.triggerTime()
        // Empty string when neither trigger time nor recording start time exists.
        return triggerTime ?: track.startTimeLocal ?: ""
    }

    fun cameraId() : String {
        val camId = try {
            // Camera ID is the text after the last underscore, e.g. "a_b_3" gives "3"; without an
            // underscore it is the whole id.
            track.recordingId.split("_").last()
        } catch (nse: NoSuchElementException) {
            AxisLog.e("Failed to extract camera ID: ${nse.message}")
            return ""
        }
        return camId
    }

    fun startTimeFormattedForWatermark() : String {
        // Watermark shows the playback start, not the recording start, when a trigger time exists.
        return TimeFormattingUtils.formatTimeForUI(BWAApplication.appContext, playbackStartTime(), format = TimeFormattingUtils.WATERMARK_FORMAT)
    }

    fun currentTimeFormattedForWatermark() : String {
        return TimeFormattingUtils.formatTimeForUI(BWAApplication.appContext, DateTime.now().toString(), format = TimeFormattingUtils.WATERMARK_FORMAT)
    }
}
