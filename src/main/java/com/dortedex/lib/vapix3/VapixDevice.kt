package com.dortedex.lib.vapix3

/**
 * A camera reachable over VAPIX: its address and port, the credentials of its account and its
 * serial number.
 */
class VapixDevice(
    val address: String,
    val port: Int,
    val username: String,
    val password: String,
    val serialNumber: String
)
