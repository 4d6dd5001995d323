/*
 * Builds the AccWsApiRetrofit service: a shared OkHttp builder plus the auth interceptor, aimed at
 * accWsHost, with Gson converting bodies.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import com.dortedex.lib.remoteaccess.accws.AccWsApiRetrofit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AccWsApiServiceFactory(
  private val accWsHost: String,
  private val accWsAuthInterceptor: AccWsAuthInterceptor
) {

  fun makeAccWsService(): AccWsApiRetrofit {
    return with(AccWsOkHttpClientBuilderFactory.createClientBuilder()) {
      // Must come before build() below, since a built client keeps only the interceptors already
      // registered.
      addInterceptor(accWsAuthInterceptor)
      Retrofit.Builder()
        .client(build())
        .baseUrl(accWsHost)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AccWsApiRetrofit::class.java)
    }
  }
}
