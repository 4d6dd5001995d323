// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the phone's camera is a device.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

/** A camera frame handed to an ImageAnalysis.Analyzer; the analyzer must close it to get the next frame. */
interface ImageProxy : AutoCloseable {
    val image: Image?

    override fun close()
}

/** A YUV_420_888 frame: the luminance plane from the picture, neutral chroma planes. */
internal class FrameImage(private val width: Int, private val height: Int, luminance: ByteArray,
                          private val timestamp: Long, private val onClose: () -> Unit) : Image() {

    private class FramePlane(private val rowStride: Int, private val buffer: ByteBuffer) : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }

    private val planes: Array<Plane> = arrayOf(
            FramePlane(width, ByteBuffer.wrap(luminance)),
            FramePlane(width / 2, ByteBuffer.wrap(ByteArray(width / 2 * (height / 2)) { 128.toByte() })),
            FramePlane(width / 2, ByteBuffer.wrap(ByteArray(width / 2 * (height / 2)) { 128.toByte() })))
    private var closed = false

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> {
        check(!closed) { "Image is already closed" }
        return planes
    }

    override fun close() {
        if (!closed) {
            closed = true
            onClose()
        }
    }
}
