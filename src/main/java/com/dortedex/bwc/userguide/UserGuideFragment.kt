package com.dortedex.bwc.userguide

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsOfflineHelp
import java.util.Locale

class UserGuideFragment : Fragment() {

    companion object {
        const val USER_GUIDE_FOLDER = "user_guide"
        const val ASSETS_PATH = "file:///android_asset/$USER_GUIDE_FOLDER/"
        const val FILE_EXT = ".html"
        const val ASSETS_PREFIX = "file://"
        const val DEFAULT_USER_GUIDE = ASSETS_PATH + "en" + FILE_EXT
    }

    protected lateinit var viewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.apply {
            viewModel = ViewModelProviders.of(this).get(BWAViewModel::class.java)
            viewModel.newState(FragmentId.OFFLINE_HELP)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_user_guide, container, false)
        val webViewClient = object : WebViewClient() {
            // Links outside the bundled assets are opened in an external app
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                // Returning true stops the WebView from loading the link; a null request or URL
                // returns false, so the WebView proceeds.
                val url = request?.url?.toString()
                var handled = false
                if (url != null && !url.startsWith(ASSETS_PREFIX)) {
                    startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                    handled = true
                }
                return handled
            }
        }

        v?.findViewById<WebView>(R.id.web_view)?.apply {
            settings?.apply {
                javaScriptEnabled = true
            }
            loadUrl(getUrlBasedOnLocale())
            setWebViewClient(webViewClient)
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        AnalyticsOfflineHelp.offlineHelpViewEntered()
    }

    override fun onPause() {
        super.onPause()
        AnalyticsOfflineHelp.logOfflineHelpViewExit()
    }

    private fun getUrlBasedOnLocale(): String {
        val localePath = Locale.getDefault().language + FILE_EXT
        val localeUrl = ASSETS_PATH + localePath
        val hasLocaleLanguageUserGuide = resources.assets?.list(USER_GUIDE_FOLDER)?.contains(localePath)
        return if (hasLocaleLanguageUserGuide == true) localeUrl else DEFAULT_USER_GUIDE
    }
}
