package com.dortedex.lib.remoteaccess.accws.handlers

import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.data.Blob
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener
import com.dortedex.lib.remoteaccess.accws.interfaces.ResponseHandler

import org.json.JSONObject

/**
 * Loads the AccWs blob, {"Version": Long, "Certificates": String holding the certificates' JSON},
 * into the RemoteAccessManager.
 */
class JsonBlobHandler(private val listener: GetBlobListener) : ResponseHandler<JSONObject> {

    override fun handleResponse(response: JSONObject) {
        RemoteAccessManager.loadBlob(Blob.fromJsonCertificates(response.getLong("Version"), response.optString("Certificates")))
        listener.onGetBlobDone()
    }
}
