/*
 * Checks that ScrubbingRenderer keeps a frame rendered into an ImageView that is not yet in any
 * window and shows it once the view is attached. The source provider answers at once and the cache
 * returns the same bitmap for every timestamp, so the only open question is when the frame reaches
 * the view.
 */
package com.dortedex.lib.scrubbing

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library's scrubbing, for a caller (no screen of the app uses it), so with a plain application. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrubbingRendererTest {
    @Test
    fun aFrameRenderedBeforeTheViewIsAttachedIsShownOnceItIs() {
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(activity)
        ScrubbingRenderer(view, object : SourceProvider {
            override fun getSource(timestamp: Long, result: (ScrubbingSource) -> Unit) = result(ScrubbingSource(frame))
            override fun resolved(source: ScrubbingSource, duration: Long, error: Throwable?) {}
        }, object : CacheProvider {
            override fun getFrame(timestamp: Long) = frame
            override fun clearCache() {}
            override fun storeFrame(timestamp: Long, frame: Bitmap) {}
        }).render(1000)

        activity.setContentView(view)
        // Runs whatever the renderer posted to the main thread for the now attached view.
        shadowOf(Looper.getMainLooper()).idle()
        // The very bitmap given to the cache is the one shown.
        assertSame(frame, (view.drawable as BitmapDrawable).bitmap)
    }
}
