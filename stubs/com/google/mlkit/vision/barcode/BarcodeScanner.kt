// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning 16.x), which is not served.
// The decoding is handed on to ZXing.
package com.google.mlkit.vision.barcode

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.detector.FinderPattern
import java.io.Closeable
import kotlin.math.roundToInt

/**
 * Finds barcodes in an image's luminance plane (images made by InputImage.fromMediaImage, unrotated).
 * The task succeeds with the barcodes found, an empty list when there are none.
 */
class BarcodeScanner internal constructor(options: BarcodeScannerOptions) : Closeable {

    private val reader = MultiFormatReader().apply {
        setHints(mapOf(
                DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull { ZXING_FORMATS[it] },
                DecodeHintType.TRY_HARDER to true))
    }
    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<List<Barcode>> {
        if (closed) return Tasks.forException(IllegalStateException("BarcodeScanner is closed"))
        val plane = image.mediaImage?.planes?.get(0)
                ?: return Tasks.forException(IllegalArgumentException("Only media images are supported"))
        val rowStride = plane.rowStride
        val buffer = plane.buffer.duplicate().apply { rewind() }
        val luminance = ByteArray(rowStride * image.height)
        buffer.get(luminance, 0, minOf(luminance.size, buffer.remaining()))
        val source = PlanarYUVLuminanceSource(luminance, rowStride, image.height, 0, 0, image.width, image.height, false)
        return try {
            val result = synchronized(reader) { reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))) }
            Tasks.forResult(listOf(Barcode(result.text, boundingBox(result.resultPoints))))
        } catch (e: ReaderException) {
            Tasks.forResult(emptyList())
        } finally {
            synchronized(reader) { reader.reset() }
        }
    }

    override fun close() {
        closed = true
    }

    /** The box around the points ZXing found; finder pattern centres lie 3.5 modules inside a QR code's edge. */
    private fun boundingBox(points: Array<com.google.zxing.ResultPoint?>?): Rect? {
        val found = points?.filterNotNull().orEmpty()
        if (found.isEmpty()) return null
        val margin = 3.5f * (found.filterIsInstance<FinderPattern>().maxOfOrNull { it.estimatedModuleSize } ?: 0f)
        return Rect((found.minOf { it.x } - margin).roundToInt(), (found.minOf { it.y } - margin).roundToInt(),
                (found.maxOf { it.x } + margin).roundToInt(), (found.maxOf { it.y } + margin).roundToInt())
    }

    private companion object {
        val ZXING_FORMATS = mapOf(Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE)
    }
}
