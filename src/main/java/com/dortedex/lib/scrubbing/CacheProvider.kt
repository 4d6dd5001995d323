/*
 * Contract for a bitmap frame cache keyed by timestamp, which MemoryGuard clears.
 */
package com.dortedex.lib.scrubbing

import android.graphics.Bitmap

interface CacheProvider {
  fun getFrame(timestamp: Long): Bitmap?
  fun clearCache()
  fun storeFrame(timestamp: Long, frame: Bitmap)
}
