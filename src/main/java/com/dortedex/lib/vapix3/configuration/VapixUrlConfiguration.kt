package com.dortedex.lib.vapix3.configuration

import com.dortedex.lib.vapix3.VapixDevice
import java.net.URL

/**
 * Lets the app rewrite every URL the library builds for a device before it is opened.
 */
interface VapixUrlConfiguration {
    fun configureUrl(url: URL, device: VapixDevice): URL
}
