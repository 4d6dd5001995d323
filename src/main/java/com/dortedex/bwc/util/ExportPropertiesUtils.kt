/*
 * Works out the start and stop times to use when exporting a recording from a device.
 * getProperTimes parses the recording's start time, shifts it by an offset and formats it for the
 * camera. It passes that time to fetchProperties, which reads the reply of the device's export
 * properties endpoint. parseProperties then picks keyed values out of that reply into an
 * ExportProperties. If there is no connection, the read fails or either time is missing, the
 * result falls back to the shifted start and the recording's own stop time.
 */
package com.dortedex.bwc.util

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import java.io.IOException

class ExportPropertiesUtils {

  /**
   * The offset is in milliseconds and is added to the parsed start, so a start that parses to 1000
   * ms with offset 500 is sent as 1500 ms. Device times are used only when both are non-empty.
   */
  fun getProperTimes(device: VapixDevice, recording: Recording, offset: Long = 0L): StartAndStopTimes {
    val startTimeProper = TimeFormattingUtils.formatForCamera(
        TimeFormattingUtils.getFormatter(recording.startTime).parseMillis(recording.startTime) + offset)
    val exportPropertiesRaw = fetchProperties(device, recording, startTimeProper)
    // A null reply becomes an ExportProperties with all fields empty, which always takes the
    // fallback branch below.
    val exportProperties = exportPropertiesRaw?.let { parseProperties(it) } ?: ExportProperties()

    return if (exportProperties.startTime.isNotEmpty() && exportProperties.stopTime.isNotEmpty()) {
      StartAndStopTimes(exportProperties.startTime, exportProperties.stopTime)
    } else {
      AxisLog.e("Failed to get proper times, falling back to original times")
      StartAndStopTimes(startTimeProper, recording.stopTime)
    }
  }

  /**
   * Returns the reply body, or null when no connection is made or reading throws IOException;
   * getProperTimes overrides only the start, so the stop defaults to the recording's own.
   */
  private fun fetchProperties(device: VapixDevice,
                              recording: Recording,
                              startTime: String = recording.startTime,
                              stopTime: String = recording.stopTime): String? {
    val fetchPath = "https://${device.address}:${device.port}/axis-cgi/record/export/properties.cgi" +
        "?recordingid=${recording.recordingId}" +
        "&diskid=${recording.diskId}" +
        "&schemaversion=1" +
        "&starttime=${startTime}" +
        "&stoptime=${stopTime}"
    val connection = HttpConnectionHelper().getConnection(fetchPath, device.username, device.password)
    return if (connection != null) {
      try {
        // use closes the reader once the whole body has been read.
        connection.inputStream.bufferedReader().use { it.readText() }
      } catch (e: IOException) {
        AxisLog.e("Failed to get properties from path: $fetchPath", e)
        null
      }
    } else {
      AxisLog.e("No connection")
      null
    }
  }

  /**
   * Fields that are never matched stay empty, and if a key appears more than once the last match
   * wins.
   */
  fun parseProperties(xml: String): ExportProperties {
    var recordingId = ""
    var exportFormat = ""
    var estimatedFileSize = ""
    var startTime = ""
    var stopTime = ""

    xml.split(*charArrayOf()).forEach {
      // Only tokens beginning with the ExportProperties element are searched for keys.
      if (it.startsWith(EXPORT_PROPERTIES)) {
        it.split(*charArrayOf()).forEach {
          if (it.startsWith(RECORDING_ID)) recordingId = trimXmlValue(it)
          if (it.startsWith(EXPORT_FORMAT)) exportFormat = trimXmlValue(it)
          if (it.startsWith(ESTIMATED_FILE_SIZE)) estimatedFileSize = trimXmlValue(it)
          if (it.startsWith(START_TIME)) startTime = trimXmlValue(it)
          if (it.startsWith(STOP_TIME)) stopTime = trimXmlValue(it)
        }
      }
    }
    return ExportProperties(recordingId, exportFormat, estimatedFileSize, startTime, stopTime)
  }

  /**
   * Empty strings stand for values that were not found, which getProperTimes checks before
   * trusting the times.
   */
  data class ExportProperties(val recordingId: String = "",
                              val exportFormat: String = "",
                              val estimatedFileSize: String = "",
                              val startTime: String = "",
                              val stopTime: String = "")

  data class StartAndStopTimes(val startTime: String, val stopTime: String)

  companion object {
    private const val EXPORT_PROPERTIES = "ExportProperties"
    private const val RECORDING_ID = "RecordingId="
    private const val EXPORT_FORMAT = "ExportFormat="
    private const val ESTIMATED_FILE_SIZE = "EstimatedFileSize="
    private const val START_TIME = "Starttime="
    private const val STOP_TIME = "Stoptime="

    /**
     * The value keeps everything from the first double quote in the token onward.
     */
    private fun trimXmlValue(value: String): String
        = value.substring(value.indexOf("\"")).trim(*charArrayOf())
  }
}
