/*
 * Fetches and displays video frames for a requested timestamp, using the cache first and otherwise
 * fetching in the background on Dispatchers.Default. frameAt renders a cached frame at once. On a
 * cache miss it starts a fetch, or, if a fetch is still active, parks the request in
 * pendingRender, which onComplete launches when the fetch ends. handleSource asks the
 * SourceProvider for a source, uses a Bitmap directly or seeks an I-frame through a retriever, and
 * reports the time taken and any error back to the provider. A fetched frame is rendered if
 * nothing has been shown yet or if it is nearer the latest requested timestamp than the frame last
 * shown.
 */
package com.dortedex.lib.scrubbing

import android.graphics.Bitmap
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

class Scrubber constructor(private val provider: SourceProvider,
                           private val cache: CacheProvider,
                           memoryThreshold: Double,
                           private val scrubRetrieverProvider: ScrubRetrieverProvider = ScrubRetrieverProvider()) : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default
    private var getFrameRoutine: Deferred<Unit>? = null
    /**
     * Holds only the newest parked request, so each request made during a fetch replaces the
     * previous one and the timestamps in between are never fetched.
     */
    private var pendingRender: Pair<Long, (Bitmap) -> (Long)>? = null
    /**
     * A value of -1 means nothing has been rendered yet; it is otherwise the value returned by the
     * renderFrame callback.
     */
    private var lastRenderedTimestamp = -1L
    private var currentTimestamp = -1L
    /**
     * A threshold of zero or below disables the guard entirely.
     */
    private val memoryGuard = if (memoryThreshold > 0) MemoryGuard(cache, memoryThreshold) else null
    private val onComplete: (Throwable?) -> Unit = { throwable: Throwable? ->
        if (throwable != null) {
            AxisLog.e("Exception while getting frame: $throwable", throwable)
        }

        synchronized(this) {
            pendingRender?.let {
                pendingRender = null
                getFrameRoutine = startGetFrameRoutine(it.first, it.second)
            }
        }
    }

    /**
     * Returns null when the frame came from the cache or the request was parked, and otherwise
     * returns the new fetch. currentTimestamp is set first so that fetches already running compare
     * against the newest position.
     */
    fun frameAt(timestamp: Long, renderFrame: (Bitmap) -> (Long)): Deferred<Unit>? {
        currentTimestamp = timestamp
        cache.getFrame(timestamp)?.let {
            AxisLog.v("Got scrub frame from cache at time $timestamp")
            lastRenderedTimestamp = renderFrame(it)
            return null
        }

        synchronized(this) {
            getFrameRoutine?.let {
                if (it.isActive) {
                    pendingRender = Pair(timestamp, renderFrame)
                    AxisLog.v("getFrameRoutine already running. Saving a pendingRender at time ${pendingRender?.first}")
                    return null
                }
            }
        }

        AxisLog.v("Starting downloading of scrub frame at time $timestamp")
        val getFrameRoutine = startGetFrameRoutine(timestamp, renderFrame)
        this.getFrameRoutine = getFrameRoutine

        return getFrameRoutine
    }

    private fun startGetFrameRoutine(timestamp: Long, renderFrame: (Bitmap) -> (Long)): Deferred<Unit> {
        val job = async {
            handleSource(timestamp) {
                memoryGuard?.guard()
                // Frames of 1x1 or smaller, such as the placeholder from emptyBitmap, are not
                // cached but can still be rendered.
                if (it.width > EMPTY_BITMAP_SIZE && it.height > EMPTY_BITMAP_SIZE) {
                    AxisLog.d("Found a nice frame at time $timestamp")
                    cache.storeFrame(timestamp, it)
                }
                // Render if cancel signal has not been sent and no new timestamp has been rendered,
                // or the currentTimestamp is closer to the downloaded than the latest rendered one.
                if ((getFrameRoutine?.isCancelled == false && lastRenderedTimestamp == -1L)
                        || abs(timestamp - currentTimestamp) < abs(lastRenderedTimestamp - currentTimestamp)) {
                    // For example, with currentTimestamp 5000 and the last rendered frame at 4000,
                    // a frame fetched at 4800 renders because 200 < 1000, while one fetched at
                    // 3500 is skipped because 1500 is not less than 1000.
                    AxisLog.v("Will render downloaded scrub frame at time $timestamp")
                    lastRenderedTimestamp = renderFrame(it)
                }
            }
        }

        // Chains the parked request, if there is one, onto the end of this job.
        job.invokeOnCompletion(onComplete)
        return job
    }

    internal fun handleSource(timestamp: Long, foundFrame: (Bitmap) -> (Unit)) {
        try {
            provider.getSource(timestamp) {
                var error: Throwable? = null
                val startTime = System.currentTimeMillis()
                when (it.source) {
                    is Bitmap -> {
                        foundFrame(it.source)
                    }
                    else -> {
                        try {
                            // use closes the retriever after seeking. Any failure is logged and
                            // passed to resolved instead of being thrown.
                            scrubRetrieverProvider.getRetriever(it).use { retriever ->
                                foundFrame(retriever.seekIFrame())
                            }
                        } catch (throwable: Throwable) {
                            error = throwable
                            AxisLog.e("Scrubbing failed with error message: ${throwable.message}", throwable)
                            // Only an OutOfMemoryError found as the cause clears the cache. The
                            // exception is otherwise only logged.
                            if (throwable.cause is OutOfMemoryError) {
                                AxisLog.d("Out of memory, clearing cache.")
                                cache.clearCache()
                            }
                        }
                    }
                }
                // The duration is measured in milliseconds from the start of the callback and is
                // reported even when extraction failed.
                val duration = System.currentTimeMillis() - startTime
                provider.resolved(it, duration, error)
            }
        } catch (error: Throwable) {
            // RuntimeExceptions propagate and fail the coroutine. Any other Throwable is logged
            // and yields a 1x1 placeholder, so the caller still receives a frame.
            if (error is RuntimeException) {
                throw error
            }
            AxisLog.e("Scrubbing getSource failed, time: $timestamp error message: ${error.message}", error)
            foundFrame(emptyBitmap())
        }
    }

    fun emptyBitmap(): Bitmap {
        return Bitmap.createBitmap(EMPTY_BITMAP_SIZE, EMPTY_BITMAP_SIZE, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val EMPTY_BITMAP_SIZE = 1
    }
}
