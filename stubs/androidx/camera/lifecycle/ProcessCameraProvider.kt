// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: the phone's camera is a device.
// Its one camera films the picture file named by the system property bwc.camera.image (PNG or JPEG).
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Binds use cases to a lifecycle: while the owner is started, every FRAME_INTERVAL_MS a frame is made
 * from the picture file and handed to the bound Preview and ImageAnalysis use cases.
 */
class ProcessCameraProvider private constructor() {

    private class Binding(val owner: LifecycleOwner, val useCases: List<UseCase>) : DefaultLifecycleObserver {
        @Volatile
        var started = false

        override fun onStart(owner: LifecycleOwner) {
            started = true
        }

        override fun onStop(owner: LifecycleOwner) {
            started = false
        }

        override fun onDestroy(owner: LifecycleOwner) {
            instance.unbind(this)
        }
    }

    private class Frame(val path: String, val modified: Long, val bitmap: Bitmap, val luminance: ByteArray)

    private val bindings = ArrayList<Binding>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var frame: Frame? = null

    init {
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "camera-stand-in").apply { isDaemon = true } }
                .scheduleWithFixedDelay({ produceFrame() }, FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    /** Must be called on the main thread, as the lifecycle is observed. */
    fun bindToLifecycle(owner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        val binding = Binding(owner, useCases.toList())
        synchronized(bindings) { bindings.add(binding) }
        owner.lifecycle.addObserver(binding)
        return Camera(CameraInfo())
    }

    fun unbindAll() {
        synchronized(bindings) { bindings.toList() }.forEach { unbind(it) }
    }

    private fun unbind(binding: Binding) {
        binding.started = false
        synchronized(bindings) { bindings.remove(binding) }
        mainHandler.post { binding.owner.lifecycle.removeObserver(binding) }
    }

    private fun produceFrame() {
        val active = synchronized(bindings) { bindings.filter { it.started } }
        if (active.isEmpty()) return
        val frame = try {
            loadFrame() ?: return
        } catch (e: Exception) {
            return
        }
        val timestamp = SystemClock.elapsedRealtimeNanos()
        for (useCase in active.flatMap { it.useCases }) {
            when (useCase) {
                is ImageAnalysis -> useCase.deliver(frame.bitmap.width, frame.bitmap.height, frame.luminance, timestamp)
                is Preview -> useCase.surfaceProvider?.let { provider -> mainHandler.post { provider.onFrame(frame.bitmap) } }
            }
        }
    }

    /** The picture file as a frame, decoded again only when the file changes; null without a picture. */
    private fun loadFrame(): Frame? {
        val path = System.getProperty(IMAGE_PROPERTY) ?: return null
        val file = File(path)
        if (!file.isFile) return null
        frame?.let { if (it.path == path && it.modified == file.lastModified()) return it }
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val luminance = ByteArray(pixels.size) { i ->
            val p = pixels[i]
            ((299 * (p shr 16 and 0xff) + 587 * (p shr 8 and 0xff) + 114 * (p and 0xff)) / 1000).toByte()
        }
        return Frame(path, file.lastModified(), bitmap, luminance).also { frame = it }
    }

    companion object {
        const val IMAGE_PROPERTY = "bwc.camera.image"
        private const val FRAME_INTERVAL_MS = 100L
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
                ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
