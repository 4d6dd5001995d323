/*
 * Listener called with one flag for whether connectedToBodyCam holds.
 */
package com.dortedex.bwc.connection.login

interface ConnectivityChangedListener {
    fun onConnectivityChanged(connectedToBodyCam: Boolean)
}
