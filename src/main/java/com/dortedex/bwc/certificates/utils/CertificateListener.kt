/*
 * Declares the two callbacks that receive a SystemCertificate, one when its fingerprint is
 * accepted and one when it changed.
 */
package com.dortedex.bwc.certificates.utils

import android.app.Activity
import com.dortedex.lib.remoteaccess.async.ActivityAttacher

abstract class CertificateListener<T : Activity> : ActivityAttacher<T>() {

    abstract fun onCertificateReceived(systemCertificate: SystemCertificate)

    abstract fun onFingerprintChanged(systemCertificate: SystemCertificate)
}
