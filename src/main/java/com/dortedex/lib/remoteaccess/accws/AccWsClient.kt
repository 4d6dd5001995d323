package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import com.dortedex.lib.remoteaccess.accws.handlers.JsonBlobHandler
import com.dortedex.lib.remoteaccess.accws.handlers.SiteResourcesUrlHandler
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.ErrorListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import org.json.JSONException

/**
 * Starts the AccWs requests. Hosts are scheme://authority without a trailing slash; the blob and
 * the TURN credentials go to the host held by SiteResourcesUrlHolder.
 */
class AccWsClient(private val oauthHelper: OauthHeaderHelper) {

    /**
     * The application certificate (Base64 of its PEM) goes along as the client's public key, so the
     * relay can check the signature made with its private key.
     */
    @Throws(JSONException::class)
    fun getTurnCredentialsAsync(listener: TurnCredentialsListener, errorListener: TurnCredentialsErrorListener,
                                serialNumber: String, cancellationToken: TaskCancellation) {
        val publicKey = RemoteAccessManager.getCertificateManager().pemDataBase64 ?: ""
        TurnCredentialsTask(listener, errorListener, oauthHelper, SiteResourcesUrlHolder.getAccwsHost(), cancellationToken,
                            mutableMapOf(), TurnCredentialsRequestBody(serialNumber, publicKey),
                            AccWsApiRetrofit.TURN_CREDENTIALS_PATH).execute()
    }

    fun getBlobAsync(handler: JsonBlobHandler, errorListener: ErrorListener, cancellationToken: TaskCancellation) {
        JsonTask(handler, errorListener, oauthHelper, "GET", SiteResourcesUrlHolder.getAccwsHost(), cancellationToken)
            .execute(BLOB_PATH)
    }

    fun getAccWsSiteResourcesAsync(handler: SiteResourcesUrlHandler, errorListener: ErrorListener,
                                   cancellationToken: TaskCancellation, host: String) {
        JsonTask(handler, errorListener, oauthHelper, "GET", host, cancellationToken).execute(SITE_RESOURCES_PATH)
    }

    companion object {
        private const val BLOB_PATH = "/blob"
        private const val SITE_RESOURCES_PATH = "/siteresources"
    }
}
