/*
 * Stores the AccWs host from a site-resources response, so that later blob and TURN requests go
 * there, then tells the listener.
 */
package com.dortedex.lib.remoteaccess.accws.handlers

import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.interfaces.ResponseHandler
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener

import org.json.JSONObject

/**
 * Reads the site resources, {"AccWsHost": String, "OAuthHost": String}, into SiteResourcesUrlHolder.
 */
class SiteResourcesUrlHandler(private val listener: SiteResourcesUrlListener) : ResponseHandler<JSONObject> {

    override fun handleResponse(response: JSONObject) {
        // A missing AccWsHost throws JSONException before anything is stored, and the listener is
        // not called; a missing OAuthHost becomes null.
        SiteResourcesUrlHolder.setSiteResources(
            AccWsSiteResources(response.getString("AccWsHost"), response.optString("OAuthHost", null)))
        listener.onSiteResourcesUrlsDone()
    }
}
