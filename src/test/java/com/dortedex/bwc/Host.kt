package com.dortedex.bwc

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The platform's part that Robolectric leaves out: it creates the content providers of the manifest. */
object Host {
    @JvmStatic
    fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            val provider = Class.forName(it.name) as Class<ContentProvider>
            try {
                Robolectric.buildContentProvider(provider).create(it)
            } catch (e: IllegalStateException) {
                // ML Kit's context is process-wide and outlives a test: later tests in the sandbox keep it.
            }
        }
    }
}
