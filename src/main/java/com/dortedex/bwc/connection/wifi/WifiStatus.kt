/*
 * Pairs a Status with an optional message, empty by default, and is Serializable.
 */
package com.dortedex.bwc.connection.wifi

import java.io.Serializable

data class WifiStatus(val status: Status, val message: String = "") : Serializable
