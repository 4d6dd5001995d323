/*
 * Reports failed camera requests as analytics events. The exception is turned into a short
 * message, then sent together with the request type's name under the camera-communication
 * category.
 */
package com.dortedex.bwc.analytics

import android.os.Bundle

import com.dortedex.bwc.connection.RequestType
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.vapix3.NoContactVapixException
import com.dortedex.lib.vapix3.NotFoundVapixException

object AnalyticsCameraApi {

    fun logCameraRequestError(requestType: RequestType, exception: Exception) {
        val errorMessage = getRequestError(exception)

        val bundle = Bundle()
        bundle.putString(BwaParam.ERROR_MESSAGE, errorMessage)
        bundle.putString(BwaParam.TYPE, requestType.typeName)
        DataAnalyticsManager.getInstance().logEvent(getEvent(BwaCategory.CAMERA_COMMUNICATION, BwaEvent.REQUEST_ERROR), bundle)
    }

    private fun getRequestError(e: Exception): String {
        // Two known exception types get fixed text. Any other exception uses its own message, or a
        // fallback when that message is null.
        return when (e) {
            is NoContactVapixException -> "Not available"
            is NotFoundVapixException -> "Unknown url"
            else -> e.message ?: "Unknown request error"
        }
    }
}
