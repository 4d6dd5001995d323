/*
 * Fetches TURN credentials with one signed POST to the ACC WS and reports the outcome through
 * callbacks. execute signs the full URL and puts the signature and extra headers into an
 * interceptor. It then builds the service and runs the request on an IO coroutine, so it returns
 * before the request finishes. Success goes to the credentials listener and each failure goes to
 * the error listener as AccWsErrorData; both are called from the IO coroutine. The shared
 * cancellation token can abort the request while it runs.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsApiServiceFactory
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsAuthInterceptor
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Retrieves a set of TURN credentials using the ACC WS.
 */
class TurnCredentialsTask(
    private val turnCredentialsListener: TurnCredentialsListener,
    private val errorListener: TurnCredentialsErrorListener,
    private val oauthHelper: OauthHeaderHelper,
    private val host: String,
    private val cancellationToken: TaskCancellation,
    private val headerData: MutableMap<String, String>,
    private val turnCredentialsRequestBody: TurnCredentialsRequestBody,
    private val urlPath: String
) {

    fun execute() {
        // The signature covers host plus path and the POST method, so both must match the request
        // that getTurnCredentials sends.
        val authorization = oauthHelper.generateAuthorization("$host${urlPath}", "POST")
        val auth = AccWsAuthInterceptor(authorization, headerData)
        val accWsApiService = AccWsApiServiceFactory(host, auth).makeAccWsService()

        // This new scope is tied to no lifecycle, so after execute returns only the cancellation
        // token can stop the work.
        CoroutineScope(Dispatchers.IO).launch {
            val call = accWsApiService.getTurnCredentials(turnCredentialsRequestBody)

            val cancelListener = TaskCancellation.OnCancelListener {
                // Abort connection. Called from external thread.
                call.cancel()
            }

            try {
                // Register the listener such that the connection is aborted when the cancel method
                // is called from an external thread.
                cancellationToken.addListener(cancelListener)

                // This blocking call runs on the IO dispatcher, not on the caller's thread.
                val response = call.execute()

                when {
                    response.isSuccessful -> {
                        // The body can be null even on a 2xx response, and the listener then
                        // receives null.
                        val turnCredentials = response.body()
                        turnCredentials?.setCreationTime()

                        AxisLog.d("Successfully retrieved turn credentials.")
                        turnCredentialsListener.onGetCredentialsDone(response.body())
                    }
                    else -> {
                        AxisLog.d("Http error: ${response.code()} ${response.message()}")
                        reportError(AccWsErrorData(response.code(), ErrorType.HTTP_ERROR, host))
                    }
                }
            } catch (e: UnknownHostException) {
                AxisLog.d("UnknownHostException ${e.message}")
                // errorCode keeps its default of 0, which marks a non HTTP failure, as in the
                // UNKNOWN case below.
                reportError(AccWsErrorData(errorType = ErrorType.UNKNOWN_HOST, host = host))
            } catch (e: Exception) {
                AxisLog.d("Unknown error ${e.message}")
                reportError(AccWsErrorData(errorType = ErrorType.UNKNOWN, host = host))
            } finally {
                // The listener is removed in finally, whichever branch ran, so a later cancel does
                // not act on a call that is already done.
                cancellationToken.removeListener(cancelListener)
            }
        }
    }

    private fun reportError(accWsErrorData: AccWsErrorData) {
        errorListener.onGetCredentialsFailed(accWsErrorData)
    }
}
