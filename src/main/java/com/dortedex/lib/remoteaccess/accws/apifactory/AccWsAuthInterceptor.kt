/*
 * OkHttp interceptor that copies each outgoing request, adds the Authorization header and any
 * headerData entries, then sends the copy down the chain.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import okhttp3.Interceptor
import okhttp3.Response

class AccWsAuthInterceptor(private val authorization: String,
                           private val headerData: Map<String, String>? = null) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val modifiedRequest = request.newBuilder().apply {
        // addHeader appends rather than replaces, so an Authorization header already on the
        // request is kept too.
        addHeader("Authorization", authorization)
        if (headerData != null) {
            for ((key, value) in headerData) {
            	addHeader(key, value)
          }
        }
      }.build()
      return chain.proceed(modifiedRequest)
    }
  }
