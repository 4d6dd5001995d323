package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.async.ErrorListener

/**
 * Supplies the blob instead of the AccWs: it loads it with RemoteAccessManager.loadBlob, then tells
 * the listener, or reports the failure to the error listener.
 */
interface BlobProvider {
    fun fetchBlobAsync(listener: GetBlobListener, errorListener: ErrorListener)
}
