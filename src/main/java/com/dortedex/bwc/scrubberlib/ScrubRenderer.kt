/*
 * Shows frames from a Scrubber, built over the given provider and cache, in an ImageView, posting
 * each update through the view's handler.
 */
package com.dortedex.bwc.scrubberlib

import android.graphics.Bitmap
import android.widget.ImageView
import com.dortedex.lib.log.AxisLog

class ScrubRenderer(val view: ImageView, provider: ProviderProtocol, cacheStrategy: CacheStrategy) {

    private val scrubber = Scrubber(provider, cacheStrategy)

    fun render(frame: Bitmap) {
        view.handler.post {
            view.setImageBitmap(frame)
        }
    }

    fun render(timestamp: Long, id: String? = null, resolved: (Bitmap?) -> Unit = {}) {
        scrubber.getScrubbedFrame(timestamp) { image ->
            AxisLog.v("Attempting to display scrubbed frame for timestamp $timestamp")
            view.handler?.post {
                image?.let {
                    // A non-empty id that differs from the view's tag means the view has moved on,
                    // so the frame is dropped.
                    if (view.tag != id && !id.isNullOrEmpty()) {
                        return@post
                    }

                    view.setImageBitmap(it)
                }
            }
            resolved(image)
            // Returned to the Scrubber as the rendered timestamp.
            timestamp
        }
    }
}
