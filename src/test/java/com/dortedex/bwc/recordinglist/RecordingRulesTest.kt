package com.dortedex.bwc.recordinglist

import android.provider.Settings
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.recordings.RecordingMetadata
import com.dortedex.bwc.extensions.getSectionHolders
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(BwcTestRunner::class)
class RecordingRulesTest {
    private fun recording(id: String, event: String = "recording", start: String = "") =
        Recording().apply { recordingId = id; eventId = event; startTime = start }

    private fun metadata(vararg fields: Pair<String, Any>): RecordingMetadata =
        Gson().fromJson(Gson().toJson(mapOf("starttime" to "2026-01-01T10:00:00.000000Z", "stoptime" to "2026-01-01T10:01:00Z", *fields)),
            RecordingMetadata::class.java)

    @Test
    fun eachRecordingIsPairedWithItsScrubberRecording() {
        val named = recording("20260101_100500_9s_X", "scrubber")
        val near = recording("20260101_110003_2s_X", "scrubber")
        val far = recording("20260101_120004_3s_X", "scrubber")
        val infos = VapixConnection.extractScrubberClips(
            listOf(recording("20260101_100000_1_X"), named, recording("20260101_110000_2_X"), near, recording("20260101_120000_3_X"), far),
            listOf(metadata("recording_id_bwc" to "20260101_100000_1_X", "recording_id_scrubber" to named.recordingId),
                metadata("recording_id_bwc" to "20260101_110000_2_X", "recording_id_scrubber" to "gone")))

        // Named in the metadata; else the one starting within 3 s; none 4 s away.
        assertEquals(listOf(named, near, null), infos.map { it.scrub })
        assertEquals(listOf("20260101_100000_1_X", "20260101_110000_2_X", "20260101_120000_3_X"), infos.map { it.track.recordingId })
    }

    @Test
    fun playbackStartsAtTheTriggerWithinTheRecording() {
        val offset = { fields: Array<Pair<String, Any>> -> RecordingInfo(Recording(), null, metadata(*fields)).triggerTimeOffset(2000) }
        assertEquals(30_000L, offset(arrayOf("triggertime" to "2026-01-01T10:00:30.000000Z")))
        assertEquals(20_000L, offset(arrayOf("triggertime" to "2026-01-01T10:00:30Z", "triggertime_on_local" to "2026-01-01T11:00:20.000000+01:00")))
        assertEquals(2000L, offset(arrayOf("triggertime" to "2026-01-01T10:01:00.000000Z")))
        assertEquals(2000L, offset(emptyArray()))
        assertEquals(2000L, RecordingInfo(Recording(), null).triggerTimeOffset(2000))
    }

    @Test
    fun timeFormatsAndDayHeaders() {
        val app = BWAApplication.appContext
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        val local = DateTimeFormatter.ofPattern("HH:mm:ss").format(Instant.parse("2026-01-01T10:00:20Z").atZone(ZoneId.systemDefault()))
        assertEquals(listOf(local, local, ""), listOf("2026-01-01T11:00:20.000000+01:00", "2026-01-01T10:00:20Z", "10:00").map {
            TimeFormattingUtils.formatTimeForUI(app, it)
        })
        assertEquals("2026-01-01T10:00:20.500000Z", TimeFormattingUtils.formatForCamera(Instant.parse("2026-01-01T10:00:20.500Z").toEpochMilli()))
        assertEquals("1 hour 5 seconds", TimeFormattingUtils.formatDurationForUI(app.resources, "2026-01-01T10:00:00Z", "2026-01-01T11:00:05.000000Z"))
        assertEquals("", TimeFormattingUtils.formatDurationForUI(app.resources, null, "2026-01-01T11:00:05Z"))

        // One header per day, over the first recording of that day.
        val now = System.currentTimeMillis()
        val days = listOf(0L, 0L, 1L, 3L, 3L).map { RecordingInfo(recording("r", start = TimeFormattingUtils.formatForCamera(now - it * 24 * 3600_000)), null) }
        assertEquals(listOf(0, 2, 3), days.getSectionHolders(app).keys.toList())
    }
}
