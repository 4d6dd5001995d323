/*
 * Turns a certificate's encoded bytes into a PEM string. The bytes are Base64-encoded without line
 * breaks, then cut into 64-character lines that sit between the header and footer markers. Each
 * piece is appended by copying into a new, larger byte array. If encoding fails, the error is
 * logged and null is returned.
 */
package com.dortedex.bwc.certificates.utils

import android.util.Base64
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.Constants
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import kotlin.text.Charsets

object CertificatePemConverter {
    private val PEM_CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n\n"
    private val PEM_CERT_END = "\n-----END CERTIFICATE-----"
    private val PEM_CHARS_PER_LINE = 64

    /**
     * Converts a certificate object structure into a PEM raw data format
     *
     * @param certificate to convert into PEM format
     * @return certificate as a PEM String
     */
    fun convertToPem(certificate: Certificate): String? {
        var pemData: ByteArray

        try {
            pemData = PEM_CERT_BEGIN.toByteArray(StandardCharsets.US_ASCII)
            val rawData = Base64.encode(certificate.encoded, Base64.NO_WRAP)

            // The loop runs size/64+1 times: for 100 bytes that is 2 passes, copying 64 bytes and
            // then 36. For 128 bytes it is 3 passes, and the last one copies 0 bytes.
            for (start in 0 until (rawData.size / PEM_CHARS_PER_LINE) + 1) {
                val count = if ((start + 1) * PEM_CHARS_PER_LINE < rawData.size) {
                    PEM_CHARS_PER_LINE
                } else {
                    rawData.size - start * PEM_CHARS_PER_LINE
                }

                pemData = addToArray(pemData, rawData, start * PEM_CHARS_PER_LINE, count)
                // A newline follows only chunks that are not the last, so the final chunk does not
                // end with one.
                if ((start + 1) * PEM_CHARS_PER_LINE < rawData.size) {
                    pemData = addToArray(pemData, Constants.NEW_LINE_BYTES)
                }
            }

            // The footer starts with its own newline, so it still lands on a separate line after
            // the last chunk.
            pemData = addToArray(pemData, PEM_CERT_END.toByteArray(Charsets.UTF_8))
            return String(pemData, StandardCharsets.US_ASCII)
        } catch (e: CertificateEncodingException) {
            AxisLog.e("Certificate is not in a valid format: " + e.message)
        }
        // Reached only after the encoding exception was logged.
        return null
    }

    /**
     * Allocates a fresh array of the combined length each call, so every append copies all earlier
     * bytes again.
     */
    private fun addToArray(target: ByteArray, addBytes: ByteArray): ByteArray {
        val newArr = ByteArray(target.size + addBytes.size)

        System.arraycopy(target, 0, newArr, 0, target.size)
        System.arraycopy(addBytes, 0, newArr, target.size, addBytes.size)

        return newArr
    }

    /**
     * The loop's count keeps start+count within addBytes, which System.arraycopy requires.
     */
    private fun addToArray(target: ByteArray, addBytes: ByteArray, start: Int, count: Int): ByteArray {
        val subArray = ByteArray(count)
        System.arraycopy(addBytes, start, subArray, 0, subArray.size)
        return addToArray(target, subArray)
    }
}
