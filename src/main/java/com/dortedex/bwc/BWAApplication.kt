/*
 * Sets up process-wide state once at application start. It stores the application context for
 * static access, enables file logging, initializes analytics, and installs a URL rewrite for
 * VapixDevice requests. It then loads the stored users and creates the notification channel.
 * Members are open so a subclass can override isRunningTest and device.
 */
package com.dortedex.bwc

import android.app.Application
import android.content.Context

import com.dortedex.bwc.notifications.BWANotificationManager
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration

import java.net.URL

open class BWAApplication : Application() {

    open val isRunningTest: Boolean = false

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        AxisLog.enableFileLogging(appContext)
        DataAnalyticsManager.getInstance().apply {
            // The second argument is true unless isRunningTest is overridden to true.
            initialize(appContext, !isRunningTest)
            VapixGlobalConfig.setUrlConfiguration(object : VapixUrlConfiguration {
                override fun configureUrl(url: URL, device: VapixDevice): URL {
                    return URL(url.toString().replace("http:", "https:"))
                }
            })
        }

        // Application.onCreate runs before any activity is created, so users are loaded before
        // BWAActivity reads MultiUserManager.
        MultiUserManager.loadUsers()
        BWANotificationManager.createNotificationChannel(appContext)
    }

    /**
     * Each read builds a new Device.
     */
    open val device: Device
        get() = Device()

    companion object {
        // Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
        lateinit var appContext: Context
            private set
    }
}
