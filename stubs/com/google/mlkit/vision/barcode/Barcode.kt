// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning 16.x), which is not served.
package com.google.mlkit.vision.barcode

import android.graphics.Rect

/** A barcode found in an image: its content and where it lies, in the image's coordinates. */
class Barcode internal constructor(val rawValue: String?, val boundingBox: Rect?) {

    /** Wi-Fi credentials carried by a barcode (none are parsed by this stand-in). */
    class WiFi private constructor()

    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
