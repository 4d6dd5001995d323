/*
 * Holds a network name and password; toString returns only the SSID, so logging credentials never
 * prints the password.
 */
package com.dortedex.bwc.connection.wifi

data class Credentials(val ssid: String, val password: String) {
    override fun toString() = ssid
}
