/*
 * Holds two optional process-wide hooks read by request code such as CgiClient: configureUrl
 * rewrites each URL before it is opened, and configureConnection adjusts each connection before it
 * is used.
 */
package com.dortedex.lib.vapix3.configuration

import bolts.CancellationToken
import com.dortedex.lib.vapix3.VapixDevice
import java.net.HttpURLConnection
import java.net.URL

/**
 * Process-wide hooks applied by the library to every request. Without them URLs and connections
 * are used as built.
 */
object VapixGlobalConfig {
    /**
     * Volatile so that a hook set on one thread is seen by the request threads.
     */
    @Volatile
    private var urlConfig: VapixUrlConfiguration? = null
    @Volatile
    private var connectionConfig: VapixConnectionConfiguration? = null

    /**
     * Takes a non-null hook, so a set hook can be replaced but not cleared.
     */
    @JvmStatic
    fun setUrlConfiguration(configuration: VapixUrlConfiguration) {
        urlConfig = configuration
    }

    @JvmStatic
    fun setConnectionConfiguration(configuration: VapixConnectionConfiguration) {
        connectionConfig = configuration
    }

    internal fun configureUrl(url: URL, device: VapixDevice): URL = urlConfig?.configureUrl(url, device) ?: url

    internal fun configureConnection(connection: HttpURLConnection, device: VapixDevice, cancellation: CancellationToken) {
        connectionConfig?.customConfiguration(connection, device, cancellation)
    }
}
