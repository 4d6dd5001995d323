/*
 * Pairs an optional frame bitmap with its mutable last-access time.
 */
package com.dortedex.bwc.video.scrubbing

import android.graphics.Bitmap

data class BitmapHolder(
        val bitmap: Bitmap?,
        var lastUsed: Long
)
