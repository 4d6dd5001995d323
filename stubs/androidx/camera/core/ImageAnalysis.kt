// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the phone's camera is a device.
package androidx.camera.core

import android.media.Image
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/**
 * Hands camera frames to an analyzer on its executor. As with CameraX's default strategy, no new frame
 * is delivered until the previous one is closed; frames in between are dropped.
 */
class ImageAnalysis private constructor() : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var frameOpen = false

    @Synchronized
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Called by the camera for each frame; skipped while the last frame is open or the executor refuses. */
    @Synchronized
    internal fun deliver(width: Int, height: Int, luminance: ByteArray, timestamp: Long) {
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (frameOpen) return
        val image = FrameImage(width, height, luminance, timestamp) { frameClosed() }
        val proxy = object : ImageProxy {
            override val image: Image = image
            override fun close() = image.close()
        }
        frameOpen = true
        try {
            executor.execute { analyzer.analyze(proxy) }
        } catch (e: RejectedExecutionException) {
            frameOpen = false
        }
    }

    @Synchronized
    private fun frameClosed() {
        frameOpen = false
    }

    class Builder {
        fun build() = ImageAnalysis()
    }
}
