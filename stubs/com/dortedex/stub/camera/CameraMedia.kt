// Part of the camera stand-in (CameraStandIn.kt): the camera's video. It serves the live stream
// (axis-cgi/media.cgi) and the export of a recording's starttime..stoptime range
// (axis-cgi/record/export/exportrecording.cgi), both for a session token only, as Motion-JPEG: one
// picture a second of the range, drawn with the recording's size and the time it shows. Until the
// recording list of issue 6 joins it, it keeps its own recordings, and answers recordings.cgi's
// getCategories and updateRecording (the category and description of a recording's metadata id).
package com.dortedex.stub.camera

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URI
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class CameraMedia(private val camera: CameraStandIn) {

    class Recording(val recordingId: String, val startTime: Instant, val stopTime: Instant, val width: Int = 320, val height: Int = 180)

    val recordings = mutableMapOf<String, Recording>()
    /** The category and description saved for each metadata id. */
    val details = mutableMapOf<Int, JSONObject>()
    val categories = JSONArray()
    /** How many of the next updateRecording calls fail (as when the camera's storage is busy). */
    @Volatile var updateFailures = 0
    /** Every stream and export request served, in order. */
    val requests = CopyOnWriteArrayList<URI>()

    init {
        camera.handle("/axis-cgi/media.cgi") { live(it) }
        camera.handle("/axis-cgi/record/export/exportrecording.cgi") { export(it) }
        camera.method("recordings.cgi", "getCategories") { JSONObject().put("categories", categories) }
        camera.method("recordings.cgi", "updateRecording") { call -> update(call.params ?: throw CameraStandIn.CgiError(2, "no params")) }
    }

    fun add(recording: Recording) {
        recordings[recording.recordingId] = recording
    }

    private fun update(params: JSONObject): JSONObject {
        if (updateFailures > 0) {
            updateFailures--
            throw CameraStandIn.CgiError(503, "Recording is busy")
        }
        val id = params.getInt("id")
        val saved = details.getOrPut(id) { JSONObject().put("id", id).put("category_id", "").put("description", "") }
        if (params.has("category_id")) saved.put("category_id", params.getString("category_id"))
        if (params.has("description")) saved.put("description", params.getString("description"))
        return saved
    }

    /** Pictures until the client goes away, five a second. */
    private fun live(exchange: HttpExchange) {
        if (!accepted(exchange)) return
        exchange.responseHeaders.set("Content-Type", MJPEG)
        exchange.sendResponseHeaders(200, 0)
        try {
            while (true) {
                exchange.responseBody.write(frame(LIVE_WIDTH, LIVE_HEIGHT, Instant.now()))
                exchange.responseBody.flush()
                Thread.sleep(LIVE_FRAME_MILLIS)
            }
        } catch (e: IOException) {
            // The player stopped the stream.
        }
    }

    private fun export(exchange: HttpExchange) {
        if (!accepted(exchange)) return
        val query = (exchange.requestURI.rawQuery ?: "").split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val recording = recordings[query["recordingid"]] ?: return camera.respond(exchange, 404, "No such recording")
        val start = time(query["starttime"]) ?: recording.startTime
        val stop = time(query["stoptime"]) ?: recording.stopTime
        if (start.isBefore(recording.startTime) || stop.isAfter(recording.stopTime) || !start.isBefore(stop)) {
            return camera.respond(exchange, 400, "Time range outside the recording")
        }
        exchange.responseHeaders.set("Content-Type", MJPEG)
        exchange.sendResponseHeaders(200, 0)
        try {
            var at = start
            do {
                exchange.responseBody.write(frame(recording.width, recording.height, at))
                at = at.plusSeconds(1)
            } while (at.isBefore(stop))
        } catch (e: IOException) {
            // The client had enough.
        }
    }

    private fun accepted(exchange: HttpExchange): Boolean {
        requests += exchange.requestURI
        if (camera.hasSession(exchange)) return true
        camera.respond(exchange, 401, "No session")
        return false
    }

    /** Times as the camera writes them, with Z or an offset. */
    private fun time(text: String?): Instant? = text?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }

    /** A picture whose shade follows the second it shows, so consecutive seconds differ. */
    private fun frame(width: Int, height: Int, at: Instant): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.getHSBColor((at.epochSecond % 60) / 60f, 0.6f, 0.8f)
            fillRect(0, 0, width, height)
            color = Color.WHITE
            drawString(at.toString(), 4, height - 6)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private companion object {
        const val MJPEG = "video/x-motion-jpeg"
        const val LIVE_WIDTH = 640
        const val LIVE_HEIGHT = 360
        const val LIVE_FRAME_MILLIS = 200L
    }
}
