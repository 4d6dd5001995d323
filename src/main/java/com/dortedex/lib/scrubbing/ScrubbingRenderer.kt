package com.dortedex.lib.scrubbing

import android.widget.ImageView
import com.dortedex.lib.log.AxisLog

@Suppress("MemberVisibilityCanBePrivate")
class ScrubbingRenderer(
        private val view: ImageView,
        provider: SourceProvider,
        cacheProvider: CacheProvider,
        memoryThreshold: Double = 0.3) {
    private val scrubber = Scrubber(provider, cacheProvider, memoryThreshold)

    fun render(timestamp: Long) {
        scrubber.frameAt(timestamp) {
            AxisLog.v("Attempting to display scrubbed frame for timestamp $timestamp")

            // Fetched frames arrive on a background thread, so display is posted (run once the view
            // is attached, if it is not yet). The returned timestamp becomes the last rendered one.
            view.post { view.setImageBitmap(it) }
            timestamp
        }
    }
}
