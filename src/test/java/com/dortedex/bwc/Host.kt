package com.dortedex.bwc

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The platform's part that Robolectric leaves out: it creates the content providers of the manifest. */
object Host {
    @JvmStatic
    fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        // A device starts each app in a new process; in the sandbox these outlive a test: ML Kit refuses a
        // second start, and the view-model factory keeps the first test's application.
        MlKitContext::class.java.getDeclaredField("zzb").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
}
