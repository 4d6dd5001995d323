package com.dortedex.lib.remoteaccess.accws.interfaces

/**
 * Signs AccWs requests: gives the Authorization header value for a full request URL and HTTP method.
 */
interface OauthHeaderHelper {
    fun generateAuthorization(url: String, httpMethod: String): String
}
