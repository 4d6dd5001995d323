package com.dortedex.lib.vapix3.configuration

import bolts.CancellationToken
import com.dortedex.lib.vapix3.VapixDevice
import java.net.HttpURLConnection

/**
 * Lets the app configure every connection (e.g. TLS socket factory, hostname verifier) before it
 * is connected.
 */
interface VapixConnectionConfiguration {
    fun customConfiguration(connection: HttpURLConnection, vapixDevice: VapixDevice, cancellation: CancellationToken)
}
