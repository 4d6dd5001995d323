package com.dortedex.lib.remoteaccess.accws.apifactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object AccWsOkHttpClientBuilderFactory {
    /** The same 45 s as the AccWs GET requests (JsonTask). */
    private const val TIMEOUT_SECONDS = 45L

    fun createClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
