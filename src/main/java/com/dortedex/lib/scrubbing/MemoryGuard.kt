package com.dortedex.lib.scrubbing

import com.dortedex.lib.log.AxisLog

/**
 * When running low on memory, able to free up more by clearing the cache.
 * This is evaluated based on the maximum available heap.
 */
class MemoryGuard(
  private val cacheProvider: CacheProvider,
  threshold: Double,
  private val runtime: RuntimeWrapper = RuntimeWrapper(Runtime.getRuntime())
) {

  companion object {
    private const val DEFAULT_THRESHOLD = 0.3
  }

  private val threshold: Double

  init {
    // Values outside 0..1 fall back to 0.3, since the free-heap ratio always lies in that range.
    this.threshold = if (threshold > 1 || threshold < 0) {
      AxisLog.e("Initialized MemoryGuard with invalid threshold $threshold")
      DEFAULT_THRESHOLD
    } else {
      threshold
    }

    AxisLog.d("Running scrubbing MemoryGuard with threshold: ${this.threshold}")
  }

  /**
   * Clear cache if available memory is less than the set threshold
   */
  fun guard() {
    val maxHeapMb = runtime.maxHeapInMb()
    val availableSpaceMb = maxHeapMb - runtime.usedMemoryInMb()

    // Example: 512 MB max and 400 MB used gives 112 / 512 ≈ 0.22, below 0.3, so the cache is
    // cleared.
    if (availableSpaceMb / maxHeapMb < threshold) {
      cacheProvider.clearCache()
      AxisLog.d("MemoryGuard emptied cache, available heap size: $availableSpaceMb MB")
    }
  }
}
