/*
 * Position reading in which every field is nullable and needs a check before use.
 */
package com.dortedex.bwc.connection.metadata.keepalive

data class GPSData(
    val latitude: Double?,
    val longitude: Double?,
    val age: Int?,
    val timestamp: String?,
    val eph: Double?

)
