/*
 * Contract for storing and looking up bitmap frames by timestamp.
 */
package com.dortedex.bwc.scrubberlib

import android.graphics.Bitmap

interface CacheStrategy {

    fun storeFrame(timestamp: Long, frame: Bitmap?)
    fun getFrame(timestamp: Long): Bitmap?
}
