// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning 16.x), which is not served.
package com.google.mlkit.vision.barcode

object BarcodeScanning {

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}
