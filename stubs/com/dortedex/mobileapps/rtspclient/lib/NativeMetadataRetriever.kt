// Stand-in for the maker's native (JNI) frame retriever (not available). It decodes no video: it
// fetches the source and takes the first JPEG picture in it, which is the whole source for a JPEG
// and the first frame of a Motion-JPEG stream; that picture gives the frame and its size.
package com.dortedex.mobileapps.rtspclient.lib

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class NativeMetadataRetriever {

    private var frame: Bitmap? = null

    /** The native retriever allocates its context here; the stand-in has none. */
    fun createMediadataRetriever() {}

    fun setDataSource(path: String) = setDataSource(path, emptyMap())

    /**
     * Fetches the source. Throws IllegalArgumentException when it cannot be read or holds no
     * picture.
     */
    fun setDataSource(path: String, headers: Map<String, String>) {
        val bytes = try {
            val connection = HttpSource.open(path, headers, AcceptAnyServer)
            try {
                connection.inputStream.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Could not read the data source", e)
        }
        val start = (0 until bytes.size - 2).firstOrNull {
            bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() && bytes[it + 2] == 0xFF.toByte()
        } ?: throw IllegalArgumentException("No picture in the data source")
        frame = BitmapFactory.decodeByteArray(bytes, start, bytes.size - start)
                ?: throw IllegalArgumentException("Picture could not be decoded")
    }

    /** "video_width" and "video_height" of the opened source; null for other keys or before a source is set. */
    fun extractMetadata(key: String): String? = when (key) {
        "video_width" -> frame?.width?.toString()
        "video_height" -> frame?.height?.toString()
        else -> null
    }

    /** The frame closest to timeUs; the stand-in holds only the first one. */
    fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = frame

    fun release() {
        frame = null
    }

    /** Like the native retriever, which is given no CA, the server's certificate is not verified. */
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private object AcceptAnyServer : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}
