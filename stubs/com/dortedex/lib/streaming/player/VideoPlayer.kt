// Stand-in for the maker's native video player (not available). It decodes and draws no video: it
// opens the request's URL as asked (headers, HTTP authentication, the CA file for https), keeps
// reading the stream, and runs the presentation clock while the stream plays, telling its
// listeners the state and the time played. An export URL's starttime..stoptime range is the
// stream's length; a stream without one (live) plays until it is stopped or the server ends it.
package com.dortedex.lib.streaming.player

import android.os.SystemClock
import android.util.Log
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.mobileapps.rtspclient.lib.HttpSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread
import org.joda.time.DateTime

class VideoPlayer(@Suppress("UNUSED_PARAMETER") videoView: VideoView) {

    interface StateChangedListener {
        fun onStateChanged(newState: VideoPlayerState?)
    }

    interface TimeChangedListener {
        /** Microseconds played since the stream was started. */
        fun onPresentationTimestampChanged(distance: Long)
    }

    /** The player asks the app for a new stream, e.g. to resume after a stop or to step back past its first frame. */
    interface RequestStreamListener {
        fun onStreamRequested()
        fun onFrameStepBackwardsStreamRequested(time: Long)
    }

    enum class StreamStopReason { END_REACHED, STOPPED, ERROR }

    private inner class Stream(val request: StreamRequest, val lengthMicros: Long?) {
        @Volatile var connection: HttpURLConnection? = null
        var ticker: ScheduledFuture<*>? = null
        var lastTick = 0L
    }

    private val stateListeners = CopyOnWriteArrayList<StateChangedListener>()
    private val timeListeners = CopyOnWriteArrayList<TimeChangedListener>()
    private var requestStreamListener: RequestStreamListener? = null

    /** Every change of the player's state runs on this one thread. */
    private val worker = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue()) {
        Thread(it, "VideoPlayer").apply { isDaemon = true }
    }
    private var stream: Stream? = null
    private var paused = false
    private var speed = 1f
    private var audioOn = false
    private var frameStepping = false

    @Volatile var state = VideoPlayerState.STOPPED
        private set
    @Volatile var presentationTimestampMicros = 0L
        private set
    @Volatile var streamStopReason: StreamStopReason? = null
        private set

    fun addStateChangedListener(listener: StateChangedListener) {
        stateListeners += listener
    }

    fun addTimeChangedListener(listener: TimeChangedListener) {
        timeListeners += listener
    }

    fun setRequestStreamListener(listener: RequestStreamListener) {
        requestStreamListener = listener
    }

    /** The stand-in plays no sound; it only keeps the setting. */
    fun setAudioOn(on: Boolean) = worker.execute { audioOn = on }

    fun setEnableFrameStepping(enabled: Boolean) = worker.execute { frameStepping = enabled }

    fun setPlaybackSpeed(playbackSpeed: Float) = worker.execute { speed = playbackSpeed }

    fun startStreamAsync(request: StreamRequest) = worker.execute {
        end(StreamStopReason.STOPPED)
        val started = Stream(request, lengthMicros(request.url))
        stream = started
        streamStopReason = null
        presentationTimestampMicros = 0
        paused = false
        setState(VideoPlayerState.STARTING)
        thread(isDaemon = true, name = "VideoPlayer-stream") { read(started) }
    }

    fun stopStreamAsync() = worker.execute { end(StreamStopReason.STOPPED) }

    fun pauseStream() = worker.execute { paused = true }

    fun resumeStream() = worker.execute {
        when (state) {
            VideoPlayerState.PLAYING -> paused = false
            VideoPlayerState.STOPPED -> requestStreamListener?.onStreamRequested()
            else -> {}
        }
    }

    fun nextFrame() = worker.execute {
        if (!frameStepping) return@execute
        when (state) {
            VideoPlayerState.PLAYING -> {
                paused = true
                advance(FRAME_MICROS)
            }
            VideoPlayerState.STOPPED -> requestStreamListener?.onStreamRequested()
            else -> {}
        }
    }

    /** Frames before the stream's start are not held, so stepping back past it asks for a new stream. */
    fun previousFrame() = worker.execute {
        if (!frameStepping || state != VideoPlayerState.PLAYING) return@execute
        paused = true
        if (presentationTimestampMicros < FRAME_MICROS) {
            requestStreamListener?.onFrameStepBackwardsStreamRequested(presentationTimestampMicros)
        } else {
            presentationTimestampMicros -= FRAME_MICROS
            timeListeners.forEach { it.onPresentationTimestampChanged(presentationTimestampMicros) }
        }
    }

    /** Runs on its own thread: opens the stream, then reads it to its end. */
    private fun read(target: Stream) {
        try {
            val connection = HttpSource.open(target.request.url, target.request.additionalHeaders, trustManager(target.request.caFilepath))
            target.connection = connection
            worker.execute { if (stream === target) playing(target) else connection.disconnect() }
            val buffer = ByteArray(BUFFER_SIZE)
            connection.inputStream.use { while (it.read(buffer) >= 0) Unit }
            // A stream of unknown length ends when the server ends it.
            worker.execute { if (stream === target && target.lengthMicros == null) end(StreamStopReason.END_REACHED) }
        } catch (e: Exception) {
            worker.execute {
                if (stream === target) {
                    Log.w(TAG, "Stream failed: $e")
                    end(StreamStopReason.ERROR)
                }
            }
        }
    }

    private fun playing(target: Stream) {
        setState(VideoPlayerState.PLAYING)
        // The first frame is shown at once; a sneak start stops there.
        paused = target.request.isPauseAfterFirstFrameRendered
        target.lastTick = SystemClock.elapsedRealtime()
        target.ticker = clock.scheduleAtFixedRate({ worker.execute { tick(target) } }, FRAME_MILLIS, FRAME_MILLIS, TimeUnit.MILLISECONDS)
    }

    private fun tick(target: Stream) {
        val now = SystemClock.elapsedRealtime()
        val elapsed = now - target.lastTick
        target.lastTick = now
        if (stream === target && !paused) advance((elapsed * 1000 * speed).toLong())
    }

    private fun advance(micros: Long) {
        val length = stream?.lengthMicros
        presentationTimestampMicros = length?.let { minOf(presentationTimestampMicros + micros, it) }
                ?: (presentationTimestampMicros + micros)
        timeListeners.forEach { it.onPresentationTimestampChanged(presentationTimestampMicros) }
        if (length != null && presentationTimestampMicros >= length) end(StreamStopReason.END_REACHED)
    }

    private fun end(reason: StreamStopReason) {
        val ended = stream ?: return
        stream = null
        ended.ticker?.cancel(false)
        streamStopReason = reason
        setState(VideoPlayerState.STOPPING)
        ended.connection?.disconnect()
        setState(VideoPlayerState.STOPPED)
    }

    private fun setState(newState: VideoPlayerState) {
        state = newState
        if (stream?.request?.isNativeDebugEnabled == true) Log.d(TAG, "State $newState")
        stateListeners.forEach { it.onStateChanged(newState) }
    }

    /** The length of an export request's starttime..stoptime range; null when the URL has none. */
    private fun lengthMicros(url: String): Long? {
        return try {
            val parameters = (URL(url).query ?: return null).split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            val start = DateTime.parse(parameters["starttime"] ?: return null).millis
            val stop = DateTime.parse(parameters["stoptime"] ?: return null).millis
            TimeUnit.MILLISECONDS.toMicros(stop - start).coerceAtLeast(0)
        } catch (e: Exception) {
            null
        }
    }

    /** Trusts the certificates in the request's CA file; null (the system's trust) without one. */
    private fun trustManager(caFilepath: String?): X509TrustManager? {
        val file = caFilepath?.let(::File)?.takeIf { it.isFile } ?: return null
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        file.inputStream().use { input ->
            CertificateFactory.getInstance("X.509").generateCertificates(input).forEachIndexed { index, certificate ->
                keyStore.setCertificateEntry("ca$index", certificate)
            }
        }
        return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore) }.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private companion object {
        /** Paces the presentation clock of every player. */
        val clock = ScheduledThreadPoolExecutor(1) { Thread(it, "VideoPlayer-clock").apply { isDaemon = true } }
        const val TAG = "VideoPlayer"
        const val FRAME_MILLIS = 40L
        const val FRAME_MICROS = FRAME_MILLIS * 1000
        const val BUFFER_SIZE = 64 * 1024
    }
}
