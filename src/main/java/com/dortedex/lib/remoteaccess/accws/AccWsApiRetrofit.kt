package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AccWsApiRetrofit {

    @POST(TURN_CREDENTIALS_PATH)
    fun getTurnCredentials(@Body body: TurnCredentialsRequestBody): Call<TurnCredentials>

    companion object {
        /** Absolute path on the AccWs host; the request is signed over host + this path. */
        const val TURN_CREDENTIALS_PATH = "/turncredentials"
    }
}
