/*
 * Acts on a successful scan: only the first barcode is checked, and its raw value is parsed into
 * CameraCredentials only if it covers the frame center.
 */
package com.dortedex.bwc.barcode

import android.media.Image
import androidx.camera.core.ImageProxy
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.barcode.Barcode

internal class BarcodeSuccessListener(
    private val image: Image,
    private val analyzer: BarcodeAnalyzer,
    private val imageProxy: ImageProxy,
) : OnSuccessListener<List<Barcode>> {
    override fun onSuccess(barcodes: List<Barcode>) {
        if (barcodes.size <= 0) return
        val barcode = barcodes[0]
        if (analyzer.barcodeInViewFinder(barcode.boundingBox, image)) {
            barcode.rawValue?.let { barcodeValue ->
                CameraCredentials().also { cameraCredentials ->
                    cameraCredentials.parseRawCredentials(barcodeValue)
                    // The callback fires only for valid credentials whose user MultiUserManager
                    // does not already know, so rescanning an existing user does nothing.
                    if (cameraCredentials.isValid() && !MultiUserManager.userExists(cameraCredentials.userID)) {
                        analyzer.callback(cameraCredentials)
                    }
                }
            }
        }
    }
}
