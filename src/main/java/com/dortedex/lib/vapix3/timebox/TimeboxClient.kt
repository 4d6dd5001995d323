package com.dortedex.lib.vapix3.timebox

import android.util.Xml
import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Reads the camera's recording list (`axis-cgi/record/list.cgi?eventid=<id>`) over the device's
 * CGI connection (URL and connection configuration, authentication). The list is XML:
 * `<RecordingList><Recording RecordingId=".." DiskId=".." EventId=".." RecordingType="triggered"
 * Starttime=".." Stoptime=".." StarttimeLocal=".." StoptimeLocal=".."><Video Width="1920"
 * Height="1080"/></Recording>...</RecordingList>`.
 */
class TimeboxClient {

    /**
     * Lists the recordings of one event, or of all events for "all". Faults as the CGI request
     * does, or with the parser's error for a malformed list.
     */
    fun fetchEventByIdAsync(eventId: String, device: VapixDevice, cancellationToken: CancellationToken): Task<List<Recording>> {
        return CgiClient().postAsync(device, LIST_PATH, mapOf(EVENT_ID_PARAMETER to eventId), ByteArray(0), FORM_CONTENT_TYPE, cancellationToken)
                .onSuccess<List<Recording>> { parseRecordings(it.result) }
    }

    internal fun parseRecordings(xml: String): List<Recording> {
        val recordings = mutableListOf<Recording>()
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Recording" -> recordings += Recording().apply {
                    recordingId = parser.attribute("RecordingId")
                    diskId = parser.attribute("DiskId")
                    eventId = parser.attribute("EventId")
                    recordingType = Recording.RecordingType.values()
                            .find { it.name.equals(parser.attribute("RecordingType"), true) } ?: recordingType
                    startTime = parser.attribute("Starttime")
                    stopTime = parser.attribute("Stoptime")
                    startTimeLocal = parser.attribute("StarttimeLocal")
                    stopTimeLocal = parser.attribute("StoptimeLocal")
                }
                // A Video element belongs to the Recording it sits in.
                "Video" -> recordings.lastOrNull()?.video =
                        Video(parser.attribute("Width").toIntOrNull() ?: 0, parser.attribute("Height").toIntOrNull() ?: 0)
            }
        }
        return recordings
    }

    private fun XmlPullParser.attribute(name: String): String = getAttributeValue(null, name) ?: ""

    companion object {
        private const val LIST_PATH = "axis-cgi/record/list.cgi"
        private const val EVENT_ID_PARAMETER = "eventid"
        private const val FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"
    }
}
