/*
 * Keeps scrub frames keyed by timestamp and stamps each with the time it was last stored or read.
 * When a store finds the map at exactly maxSize, the discardSizeWhenFull least recently used
 * entries are dropped first. With the defaults, 90 frames shrink to 75 before the new one is
 * added.
 */
package com.dortedex.bwc.video.scrubbing

import android.graphics.Bitmap
import com.dortedex.bwc.scrubberlib.CacheStrategy
import com.dortedex.bwc.util.TimeProvider
import com.dortedex.lib.log.AxisLog

class ScrubbingFrameCache(
        val maxSize: Int = 90,
        val discardSizeWhenFull:Int = 15,
        val timeProvider:TimeProvider = TimeProvider()):CacheStrategy
{
    private val storage = mutableMapOf<Long, BitmapHolder>()

    override fun storeFrame(timestamp: Long, frame: Bitmap?) {
        // Equality check only, so overwriting an existing timestamp at full size still evicts.
        if (storage.size == maxSize) {
            freeUpStorage()
        }

        storage[timestamp] = BitmapHolder(frame, timeProvider.currentTimeMillis())
        AxisLog.d("Number scrub frames stored: ${storage.size}")
    }

    override fun getFrame(timestamp: Long): Bitmap? {
        val bitmapHolder = storage[timestamp]
        bitmapHolder?.lastUsed = timeProvider.currentTimeMillis()
        return storage[timestamp]?.bitmap
    }

    fun storageSize() = storage.size

    fun hasFrame(timestamp: Long) = storage[timestamp] != null

    // Drops the least recently used frames
    private fun freeUpStorage() {
        storage
                .toList()
                .sortedBy { (_, value) -> value.lastUsed }
                .subList(0,discardSizeWhenFull)
                .forEach { entry -> storage.remove(entry.first) }
    }
}
