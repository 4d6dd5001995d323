package com.dortedex.lib.remoteaccess.accws.interfaces

/**
 * Told when a blob has been loaded into the RemoteAccessManager.
 */
interface GetBlobListener {
    fun onGetBlobDone()
}
