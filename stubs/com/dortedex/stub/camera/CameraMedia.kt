// Part of the camera stand-in (CameraStandIn.kt): the camera's live video. It serves the live stream
// (axis-cgi/media.cgi) for a session token only, as Motion-JPEG: five pictures a second until the client
// goes away, their shade following the second they show. The recordings' exports are CameraRecordings.kt's.
package com.dortedex.stub.camera

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.io.IOException
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

class CameraMedia(private val camera: CameraStandIn) {

    /** Every live stream request, in order. */
    val requests = CopyOnWriteArrayList<URI>()

    init {
        camera.handle("/axis-cgi/media.cgi") { live(it) }
    }

    private fun live(exchange: HttpExchange) {
        requests += exchange.requestURI
        if (!camera.hasSession(exchange)) return camera.respond(exchange, 401, "")
        exchange.responseHeaders.set("Content-Type", CameraRecordings.MJPEG)
        exchange.sendResponseHeaders(200, 0)
        try {
            while (true) {
                val color = Color.getHSBColor((System.currentTimeMillis() / 1000 % 60) / 60f, 0.6f, 0.8f)
                exchange.responseBody.write(CameraRecordings.picture(color, LIVE_WIDTH, LIVE_HEIGHT))
                exchange.responseBody.flush()
                Thread.sleep(LIVE_FRAME_MILLIS)
            }
        } catch (e: IOException) {
            // The player stopped the stream.
        }
    }

    private companion object {
        const val LIVE_WIDTH = 640
        const val LIVE_HEIGHT = 360
        const val LIVE_FRAME_MILLIS = 200L
    }
}
