/*
 * Hears how a connection attempt ends: an error, or a connected data channel.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.turn.DataChannel

interface IceConnectionListener {
    fun onError()

    fun onDataChannelConnected(dataChannel: DataChannel)
}
