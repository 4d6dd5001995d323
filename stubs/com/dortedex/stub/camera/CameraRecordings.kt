// Part of the camera stand-in (CameraStandIn), for the body-worn camera, a device: the recordings and
// categories that the camera holds, in memory. It serves the recording list (axis-cgi/record/list.cgi, XML),
// the JSON-CGI recordings.cgi methods getRecordings, getCategories and updateRecording, and the export
// (axis-cgi/record/export/exportrecording.cgi) for a session token only, streamed as Motion-JPEG: one JPEG
// picture a second of the range asked for, drawn from the recording and that second. Each recording has a
// low-resolution scrubber recording beside it, as on the camera.
package com.dortedex.stub.camera

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsExchange
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URI
import java.net.URLDecoder
import java.security.cert.X509Certificate
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class CameraRecordings(private val camera: CameraStandIn, private val serialNumber: String = "BWC0001") {

    /** A recording from [start] to [stop] (epoch ms), started by [startTrigger]; [triggerTime] null: none. */
    inner class Recording(val id: Int, val start: Long, val stop: Long, val triggerTime: Long?, val startTrigger: String,
                    var categoryId: String, var description: String,
                    val gpsStart: Pair<Double, Double>?, val gpsStop: Pair<Double, Double>?) {
        val recordingId = "${stamp(start)}_${id}_$serialNumber"
        val scrubberId = "${stamp(start)}_${id}s_$serialNumber"
    }

    /** Category id to name. */
    val categories = linkedMapOf<String, String>()
    val recordings = mutableListOf<Recording>()
    /** How many of the next updateRecording calls fail (as when the camera's storage is busy). */
    @Volatile var updateFailures = 0
    /** Every export request, in order. */
    val requests = CopyOnWriteArrayList<URI>()

    init {
        camera.handle(LIST_PATH) { listRecordings(it) }
        camera.handle(EXPORT_PATH) { export(it) }
        camera.method("recordings.cgi", "getRecordings") { call ->
            authorize(call.clientCertificate)
            JSONObject().put("recordings", JSONArray(recordings.map { metadata(it) }))
                .put("categories", categoriesJson()).put("authorized", true)
        }
        camera.method("recordings.cgi", "getCategories") { call ->
            authorize(call.clientCertificate)
            JSONObject().put("categories", categoriesJson())
        }
        camera.method("recordings.cgi", "updateRecording") { call -> update(call) }
    }

    fun add(start: Long, durationMs: Long, triggerOffsetMs: Long? = null, startTrigger: String = "Holster",
            categoryId: String = "", description: String = "",
            gpsStart: Pair<Double, Double>? = null, gpsStop: Pair<Double, Double>? = null): Recording =
        Recording(recordings.size + 1, start, start + durationMs, triggerOffsetMs?.let { start + it }, startTrigger,
            categoryId, description, gpsStart, gpsStop).also { recordings += it }

    /** The picture at [timeMs] of a recording that is [width] x [height]: a colour per recording and second. */
    fun frame(recording: Recording, timeMs: Long, width: Int, height: Int): ByteArray =
        picture(Color.getHSBColor(recording.id * 0.17f, 0.8f, 0.4f + ((timeMs - recording.start) / 1000 % 6) * 0.1f), width, height)

    private fun listRecordings(exchange: HttpExchange) {
        if (!paired(clientCertificate(exchange))) return camera.respond(exchange, 401, "")
        val eventId = query(exchange)["eventid"] ?: "all"
        val entries = recordings.flatMap {
            listOf(entry(it.recordingId, RECORDING_EVENT, it, REAL_SIZE), entry(it.scrubberId, SCRUBBER_EVENT, it, SCRUB_SIZE))
        }.filter { eventId == "all" || it.second == eventId }.joinToString("") { it.first }
        camera.respond(exchange, 200, "<?xml version=\"1.0\"?><RecordingList>$entries</RecordingList>", "text/xml")
    }

    private fun entry(recordingId: String, eventId: String, recording: Recording, size: Pair<Int, Int>) = Pair(
        "<Recording RecordingId=\"$recordingId\" DiskId=\"SD_DISK\" EventId=\"$eventId\" RecordingType=\"triggered\"" +
            " Starttime=\"${utc(recording.start)}\" Stoptime=\"${utc(recording.stop)}\"" +
            " StarttimeLocal=\"${local(recording.start)}\" StoptimeLocal=\"${local(recording.stop)}\">" +
            "<Video Width=\"${size.first}\" Height=\"${size.second}\"/></Recording>", eventId)

    /** One frame per second of the asked span, at least one, until the client goes away; the session is needed. */
    private fun export(exchange: HttpExchange) {
        requests += exchange.requestURI
        if (!camera.hasSession(exchange)) return camera.respond(exchange, 401, "")
        val query = query(exchange)
        val id = query["recordingid"]
        val recording = recordings.firstOrNull { it.recordingId == id || it.scrubberId == id }
            ?: return camera.respond(exchange, 404, "")
        val size = if (id == recording.scrubberId) SCRUB_SIZE else REAL_SIZE
        val from = query["starttime"]?.let { parse(it) }?.coerceIn(recording.start, recording.stop) ?: recording.start
        val to = query["stoptime"]?.let { parse(it) }?.coerceIn(from, recording.stop) ?: recording.stop
        exchange.responseHeaders.set("Content-Type", MJPEG)
        exchange.sendResponseHeaders(200, 0)
        try {
            var time = from
            do {
                exchange.responseBody.write(frame(recording, time, size.first, size.second))
                time += 1000
            } while (time < to)
        } catch (e: IOException) {
            // The client had enough.
        }
    }

    private fun update(call: CameraStandIn.Call): JSONObject {
        authorize(call.clientCertificate)
        val params = call.params ?: throw CameraStandIn.CgiError(2, "no params")
        if (updateFailures > 0) {
            updateFailures--
            throw CameraStandIn.CgiError(503, "Recording is busy")
        }
        val recording = recordings.firstOrNull { it.id == params.optInt("id", -1) }
            ?: throw CameraStandIn.CgiError(404, "No such recording")
        params.optString("category_id", null)?.let {
            if (it.isNotEmpty() && it !in categories) throw CameraStandIn.CgiError(2, "No such category")
            recording.categoryId = it
        }
        params.optString("description", null)?.let { recording.description = it }
        return JSONObject().put("category_id", recording.categoryId).put("description", recording.description)
            .put("id", recording.id)
    }

    private fun metadata(recording: Recording) = JSONObject()
        .put("id", recording.id)
        .put("recording_id_bwc", recording.recordingId).put("recording_id_scrubber", recording.scrubberId)
        .put("starttime", utc(recording.start)).put("stoptime", utc(recording.stop))
        .put("triggertime", recording.triggerTime?.let { utc(it) } ?: JSONObject.NULL)
        .put("triggertime_on_local", recording.triggerTime?.let { local(it) } ?: JSONObject.NULL)
        .put("start_trigger", recording.startTrigger).put("stop_trigger", "Button")
        .put("category_id", recording.categoryId).put("category_name", categories[recording.categoryId] ?: "")
        .put("description", recording.description).put("tag", "")
        .apply {
            listOf("start" to (recording.gpsStart to recording.start), "stop" to (recording.gpsStop to recording.stop))
                .forEach { (end, place) ->
                    put("gps_${end}_latitude", place.first?.first?.toString() ?: "")
                    put("gps_${end}_longitude", place.first?.second?.toString() ?: "")
                    put("gps_${end}_elevation", if (place.first != null) "0" else "")
                    put("gps_${end}_timestamp", if (place.first != null) utc(place.second) else "")
                }
        }

    private fun categoriesJson() =
        JSONArray(categories.map { (id, name) -> JSONObject().put("category_id", id).put("category_name", name) })

    private fun authorize(certificate: X509Certificate?) {
        if (!paired(certificate)) throw CameraStandIn.CgiError(401, "Unknown client certificate")
    }

    private fun paired(certificate: X509Certificate?) =
        certificate != null && camera.users.values.any { it.paired && certificate in it.clientCertificates }

    private fun clientCertificate(exchange: HttpExchange): X509Certificate? =
        runCatching { (exchange as HttpsExchange).sslSession.peerCertificates.first() as X509Certificate }.getOrNull()

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    companion object {
        private const val LIST_PATH = "/axis-cgi/record/list.cgi"
        private const val EXPORT_PATH = "/axis-cgi/record/export/exportrecording.cgi"
        const val RECORDING_EVENT = "recording"
        const val SCRUBBER_EVENT = "scrubber"
        const val MJPEG = "video/x-motion-jpeg"
        val REAL_SIZE = 640 to 360
        val SCRUB_SIZE = 160 to 90
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX")

        /** A JPEG picture of one [color]. */
        fun picture(color: Color, width: Int, height: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().run {
                this.color = color
                fillRect(0, 0, width, height)
                dispose()
            }
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpeg", it) }.toByteArray()
        }

        fun utc(ms: Long): String = TIME.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))
        fun local(ms: Long): String = TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))
        private fun stamp(ms: Long) = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))
        private fun parse(time: String) = OffsetDateTime.parse(time, TIME).toInstant().toEpochMilli()
    }
}
