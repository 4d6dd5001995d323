package com.dortedex.bwc.userguide

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.ImageView
import android.webkit.WebView
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(BwcTestRunner::class)
class UserGuideTest {
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun userGuideShowsTheBundledPageInTheLanguageOrEnglishAndSendsOtherLinksOut() {
        val activity = openHelp()
        activity.findViewById<View>(R.id.user_guide).performClick()
        idle()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/user_guide/en.html", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, request("file:///android_asset/user_guide/en.html")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/guide")))
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("https://example.org/guide", sent.dataString)

        val language = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMAN)
            activity.onBackPressed()
            idle()
            activity.findViewById<View>(R.id.user_guide).performClick()
            idle()
            assertEquals("file:///android_asset/user_guide/en.html", shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        } finally {
            Locale.setDefault(language)
        }
    }

    /** The bundled one-page PDF: a black 200-point square at (100, 100) from the bottom left of a 595 x 842 page. */
    @Test
    @Config(shadows = [PdfRendererShadow::class, PdfRendererShadow.PageShadow::class])
    fun dailyUseRendersPageOneOfTheBundledPdf() {
        val activity = openHelp()
        activity.findViewById<View>(R.id.daily_use).performClick()
        idle()
        val holder = activity.findViewById<ImageView>(R.id.pdf_holder)
        for (i in 1..50) if (holder.drawable == null) { Thread.sleep(100); idle() }
        val page = (holder.drawable as BitmapDrawable).bitmap
        assertEquals(R.id.dailyUseFragment, activity.destination())
        assertEquals(activity.resources.displayMetrics.widthPixels, page.width)
        assertEquals(842f / 595f, page.height.toFloat() / page.width, 0.01f)
        fun pixel(x: Int, y: Int) = page.getPixel(x * page.width / 595, y * page.height / 842)
        assertEquals(Color.BLACK, pixel(200, 642))
        assertEquals(Color.TRANSPARENT, pixel(50, 50))
    }
}
