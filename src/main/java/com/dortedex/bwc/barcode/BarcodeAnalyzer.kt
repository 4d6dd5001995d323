/*
 * Feeds each CameraX frame to an ML Kit barcode scanner and hands results to
 * BarcodeSuccessListener, which calls back into barcodeInViewFinder and callback.
 */
package com.dortedex.bwc.barcode

import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.dortedex.bwc.security.CameraCredentials
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(
    private val detector: BarcodeScanner,
    val callback: (CameraCredentials) -> Unit,
): ImageAnalysis.Analyzer {
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { mediaImage ->
            val viewFinderImage = InputImage
                .fromMediaImage(mediaImage, 0)
            detector.process(viewFinderImage)
                .addOnSuccessListener(BarcodeSuccessListener(mediaImage, this, imageProxy))
                .addOnCompleteListener {
                    // The complete listener runs after success or failure, so each frame is closed
                    // once and CameraX can deliver the next; frames without an image are closed at
                    // once.
                    imageProxy.close()
                }
        } ?: imageProxy.close()
    }

    internal fun barcodeInViewFinder(barCodeBoundingBox: Rect?, viewFinderImage: Image?) =
        viewFinderImage?.let {
            // A 640x480 frame passes only if the box contains (320, 240); a null box or image
            // gives false.
            barCodeBoundingBox?.contains(it.width / 2, it.height / 2)
        } ?: false

    private fun credentialsValid(wifiCredentials: Barcode.WiFi): Boolean {
        return true
    }
}
