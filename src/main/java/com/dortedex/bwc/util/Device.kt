/*
 * Holds connection settings for one device and creates its VapixDevice from them only when first
 * read.
 */
package com.dortedex.bwc.util

import com.dortedex.lib.vapix3.VapixDevice

class Device(
    val address: String = "192.168.0.90",
    val port: Int = 443,
    val username: String = "root",
    val password: String = "pass",
    val serialNumber: String = ""
) {
    val vapixDevice: VapixDevice by lazy { VapixDevice(address, port, username, password, serialNumber) }
}
