/*
 * Renders the first page of a bundled PDF guide into a bitmap sized to fit the screen and keeps it
 * in memory for later calls. getDailyUseBitmap renders on the IO dispatcher from a file that
 * getFileFromCache first copies out of the app assets into the cache directory, because
 * PdfRenderer reads from a file descriptor rather than an asset stream. An IOException anywhere in
 * loading is logged and gives a null result.
 */
package com.dortedex.bwc.userguide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.dortedex.lib.log.AxisLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DailyUseModel {

    private const val CACHE_FILENAME = "daily_use.pdf"
    private const val ASSET_FILENAME = "user_guide/axis_w100_daily_use.pdf"

    /**
     * This is held by the object, so it lasts for the whole process. It is set only after a
     * successful render, so a failed load is tried again on the next call.
     */
    private var dailyUseBitmap: Bitmap? = null

    suspend fun getDailyUseBitmap(context: Context): Bitmap? {
        return context.resources.let { res ->
            dailyUseBitmap ?: try {
                withContext(Dispatchers.IO) {
                    val parcelFileDescriptor =
                        ParcelFileDescriptor.open(getFileFromCache(context), ParcelFileDescriptor.MODE_READ_ONLY)
                    PdfRenderer(parcelFileDescriptor).use { renderer ->
                        renderer.openPage(0).use { page ->
                            val scale =
                                (res.displayMetrics.widthPixels.toFloat() / page.width.toFloat()).coerceAtMost(
                                    res.displayMetrics.heightPixels.toFloat() / page.height.toFloat()
                                )

                            // The scale is the smaller of the width ratio and the height ratio, so
                            // the whole page fits the screen with its aspect ratio kept. For
                            // example, a 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) =
                            // 1.8 and a 1080x1440 bitmap. toInt truncates any fraction.
                            Bitmap.createBitmap(
                                (page.width * scale).toInt(),
                                (page.height * scale).toInt(),
                                Bitmap.Config.ARGB_8888
                            ).apply {
                                // A null clip and a null transform render the whole page scaled to
                                // fill the bitmap.
                                page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                dailyUseBitmap = this
                            }
                        }
                    }

                }
            } catch (ex: IOException) {
                AxisLog.e("Failed to load daily use: ${ex.message}")
                null
            }
        }
    }

    internal fun getFileFromCache(context: Context): File {
        // Once the file exists it is reused without checking its content, so the asset is copied
        // only while no cached file is present.
        val cacheFile = File(context.cacheDir, CACHE_FILENAME)

        // copy daily use document from assets to cacheDir
        if (!cacheFile.exists()) {
            val inputStream = context.assets.open(ASSET_FILENAME)
            val outputStream = FileOutputStream(cacheFile)

            val size = 1024
            val buffer = ByteArray(size)

            try {
                // The copy runs in 1024-byte chunks, and read returns -1 at the end of the stream.
                var read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
            } catch (e: IOException) {
                // A partial copy would be reused by every later call, so it is removed.
                cacheFile.delete()
                // The exception is rethrown, so the catch in getDailyUseBitmap logs it and returns
                // null.
                throw e
            } finally {
                // Both streams are closed whether the copy succeeds or fails.
                inputStream.close()
                outputStream.close()
            }
        }

        return cacheFile
    }
}
