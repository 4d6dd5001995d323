package com.dortedex.lib.vapix3.timebox.xml.recording.list1

import java.io.Serializable

/**
 * One entry of the camera's recording list. Times are ISO 8601 as the camera writes them: the
 * plain ones in UTC, the local ones with the camera's offset ("" when the camera gives none).
 */
class Recording : Serializable {
    var recordingId = ""
    var diskId = ""
    var eventId = ""
    var recordingType = RecordingType.TRIGGERED
    var startTime = ""
    var stopTime = ""
    var startTimeLocal = ""
    var stopTimeLocal = ""
    var video: Video? = null

    enum class RecordingType { CONTINUOUS, TRIGGERED }
}
