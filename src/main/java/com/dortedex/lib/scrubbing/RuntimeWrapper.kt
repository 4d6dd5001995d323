package com.dortedex.lib.scrubbing

/**
 * Wraps the runtime and reports its memory figures in megabytes
 */
class RuntimeWrapper(private val runtime: Runtime) {
  companion object {
    /**
     * Bytes per megabyte; as a Double it keeps results fractional, e.g. 1,572,864 bytes gives 1.5
     * MB.
     */
    private const val TO_MEGABYTE = 1024.0 * 1024
  }

  /**
   * Get used memory in MegaBytes
   *
   * @return used memory in MB
   */
  fun usedMemoryInMb(): Double = (runtime.totalMemory() - runtime.freeMemory()) / TO_MEGABYTE

  /**
   * Get max memory in MegaBytes
   *
   * @return max memory in MB
   */
  fun maxHeapInMb(): Double = runtime.maxMemory() / TO_MEGABYTE
}
