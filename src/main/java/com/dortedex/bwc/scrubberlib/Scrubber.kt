/*
 * Gets a frame for a scrub timestamp from the cache, or else downloads it on an IO coroutine
 * through the provider and decodes it with a MetadataRetriever. getScrubbedFrame records the
 * latest requested timestamp. When a download finishes, its frame is cached, and it is rendered
 * only if it lies closer to that latest request than the frame last rendered. The render callback
 * returns the timestamp it counts as rendered, and that value becomes the new point of comparison.
 */
package com.dortedex.bwc.scrubberlib

import android.graphics.Bitmap
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.MetadataRetriever
import com.dortedex.lib.streaming.StreamingHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class Scrubber(private val provider: ProviderProtocol, private val cache: CacheStrategy) : CoroutineScope by CoroutineScope(Dispatchers.IO) {

    /**
     * Both fields are written on the caller's thread and on the IO coroutine, and -1 means nothing
     * has been rendered or requested yet.
     */
    @Volatile private var lastRenderedTimestamp: Long = -1
    @Volatile private var currentTimestamp: Long = -1
    private lateinit var downloadingRoutine: Job

    fun getScrubbedFrame(timestamp: Long, renderFrame: (Bitmap?) -> Long) {

        currentTimestamp = timestamp

        // The cache is keyed by whole seconds, so 12_750 ms and 12_100 ms both map to key 12.
        val cacheTimestamp = TimeUnit.MILLISECONDS.toSeconds(timestamp)
        val cachedImage = cache.getFrame(TimeUnit.MILLISECONDS.toSeconds(timestamp))
        if (cachedImage != null) {
            AxisLog.v("Got scrub frame from cache at time $timestamp")
            lastRenderedTimestamp = renderFrame(cachedImage)
        } else {
            // Only one download runs at a time; requests arriving meanwhile are dropped
            if (!(::downloadingRoutine.isInitialized) || !downloadingRoutine.isActive) {
                AxisLog.v("Starting downloading of scrub frame at time $timestamp")
                downloadingRoutine = launch {
                    downloadScrubFrameAt(timestamp) { downloadedImage ->

                        if (downloadingRoutine.isCancelled) {
                            return@downloadScrubFrameAt
                        }
                        downloadedImage?.let {
                            AxisLog.v("Caching scrub frame at time $timestamp")
                            cache.storeFrame(cacheTimestamp, it)
                        }

                        // Example: if the latest request is at 10_000 and the last render was at
                        // 7_000, a download for 9_000 is 1_000 away against 3_000, so it is
                        // rendered.
                        if (lastRenderedTimestamp == -1L || (diff(timestamp, currentTimestamp) < diff(lastRenderedTimestamp, currentTimestamp))) {
                            AxisLog.v("Will render downloaded scrub frame at time $timestamp")
                            lastRenderedTimestamp = renderFrame(downloadedImage)
                        }
                    }
                }
                downloadingRoutine.start()
            }
        }
    }

    private fun downloadScrubFrameAt(timestamp: Long, foundFrame: (Bitmap?) -> Unit) {
        provider.download(timestamp) { request ->
            ScrubRetriever(request).use {
                val frame = it.seekFrameAtTime()
                // A null frame, or one whose size differs from the retriever's reported size, is
                // passed on as null.
                if (frame?.width == it.width && frame?.height == it.height) {
                    AxisLog.d("Found a nice frame at time $timestamp")
                    foundFrame(frame)
                } else {
                    AxisLog.w("Found null/corrupt frame at time $timestamp")
                    foundFrame(null)
                }
            }
        }

    }

    private fun diff(x: Long, y: Long): Long {
        return if (x < y) y - x else x - y
    }

    private class ScrubRetriever(private val scrubRequest: ScrubRequest) : AutoCloseable {

        val width
            get() = retriever.width

        val height
            get() = retriever.height

        /**
         * Any exception from decoding becomes a null frame, which the caller treats as a failed
         * download.
         */
        fun seekFrameAtTime(frameTimeInUs: Long = -1L): Bitmap? {
            return try {
                retriever.getFrameAtTime(frameTimeInUs)
            } catch (e: java.lang.Exception) {
                AxisLog.e("Frame seeking crashed with exception $e")
                null
            }
        }

        /**
         * A failing setDataSource is only logged, and the retriever is left without a source.
         */
        private val retriever = MetadataRetriever().apply {
            AxisLog.v("FFmpegMediaMetadataRetriever was initialized with url ${StreamingHelper.hideCredentials(scrubRequest.url)} and headers ${scrubRequest.headers?.keys}")
            try {
                if (scrubRequest.headers == null) {
                    setDataSource(scrubRequest.url)
                } else {
                    setDataSource(scrubRequest.url, scrubRequest.headers)
                }
            } catch (e: Exception) {
                AxisLog.e("FFmpeg meta data retriever setDataSource crashed with exception $e")
            }
        }

        /**
         * Called by the use block in downloadScrubFrameAt once the frame has been read.
         */
        override fun close() {
            AxisLog.v("Release resources used by ffmpegmediadataretriever")
            retriever.close()
        }
    }
}
