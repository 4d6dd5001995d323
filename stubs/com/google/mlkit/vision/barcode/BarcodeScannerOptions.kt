// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning 16.x), which is not served.
package com.google.mlkit.vision.barcode

/** The barcode formats a scanner looks for. */
class BarcodeScannerOptions private constructor(internal val formats: List<Int>) {

    class Builder {
        private var formats = listOf(Barcode.FORMAT_QR_CODE)

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = listOf(format) + moreFormats.toList() }

        fun build() = BarcodeScannerOptions(formats)
    }
}
