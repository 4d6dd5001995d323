package com.dortedex.bwc.userguide

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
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
        assertTrue(activity.assets.open("user_guide/en.html").reader().readText().contains("<body>"))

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

    /** Robolectric has no PDF renderer (no shadow, no pdfium natives on SDK 35): the page itself is not drawn here. */
    @Test
    fun dailyUseCopiesTheBundledPdfForTheRenderer() {
        val activity = openHelp()
        activity.findViewById<View>(R.id.daily_use).performClick()
        idle()
        assertEquals(R.id.dailyUseFragment, activity.destination())
        val copy = File(activity.cacheDir, "daily_use.pdf")
        val bundled = activity.assets.open("user_guide/axis_w100_daily_use.pdf").readBytes()
        for (i in 1..50) if (!copy.exists() || copy.length() < bundled.size) { Thread.sleep(100); idle() }
        assertArrayEquals(bundled, copy.readBytes())
        assertEquals("%PDF", String(bundled, 0, 4))
    }
}
