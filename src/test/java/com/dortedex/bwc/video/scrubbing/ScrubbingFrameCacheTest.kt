/*
 * Fills a ScrubbingFrameCache with 90 frames, one per second, on a clock that ticks by 1 ms per
 * call, then reads seconds 0 to 9 so they count as recent. Storing frame 90 must then evict the 15
 * least recently used frames, seconds 10 to 24.
 */
package com.dortedex.bwc.video.scrubbing

import android.graphics.Bitmap
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.util.TimeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(BwcTestRunner::class)
class ScrubbingFrameCacheTest {
    @Test
    fun aFullCacheDropsItsLeastRecentlyUsedFramesBeforeStoringANewOne() {
        var now = 0L
        val cache = ScrubbingFrameCache(timeProvider = object : TimeProvider() {
            // Every store and read gets a distinct, later time, so recency follows call order
            // exactly.
            override fun currentTimeMillis() = now++
        })
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        (0L until 90L).forEach { cache.storeFrame(it, frame) }
        // Reading seconds 0..9 makes them recent: 10..24 are the oldest now.
        (0L until 10L).forEach { assertEquals(frame, cache.getFrame(it)) }

        cache.storeFrame(90, frame)

        // 90 frames plus 1 is 91, less the 15 evicted, leaves 76.
        assertEquals(76, cache.storageSize())
        assertTrue((0L until 10L).all(cache::hasFrame) && cache.hasFrame(25) && cache.hasFrame(90))
        assertFalse((10L until 25L).any(cache::hasFrame))
    }
}
