/*
 * Turns a scrub position into a stream request for the camera recording and hands it to a
 * callback. The position is added to the recording's scrub start time. The sum and the value one
 * unit after it are formatted for the camera as the start and end of a minimal window. The
 * resulting stream URL is passed on with a session-token header when a token exists.
 */
package com.dortedex.bwc.video.scrubbing

import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.extensions.millis
import com.dortedex.bwc.scrubberlib.ProviderProtocol
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.scrubberlib.ScrubRequest
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.bwc.util.VapixUrlBuilder
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamingHelper
import com.dortedex.lib.vapix3.VapixDevice

class ScrubProvider(
    private val recordingInfo: RecordingInfo?,
    private val device: VapixDevice) : ProviderProtocol
{

    override fun download(timestamp: Long, result: (ScrubRequest) -> Unit) {
        // With no scrub data the callback is never invoked, so callers get no request at all.
        if (recordingInfo?.scrub == null) return

        val offset = recordingInfo.scrub.startTime.millis()
        val start = (timestamp + offset)

        val startTimestamp = TimeFormattingUtils.formatForCamera(start)
        val endTimestamp = TimeFormattingUtils.formatForCamera(start+1)

        val streamUrl = VapixUrlBuilder().getStream(
            device,
            recordingInfo.scrub.recordingId,
            startTimestamp,
            endTimestamp
        ).url
        AxisLog.d("Scrub export request: ${StreamingHelper.hideCredentials(streamUrl)}")
        result(ScrubRequest(url = streamUrl,
            headers = ConnectionManager.getSessionData()?.sessionToken?.let {
                mapOf(VapixUrlBuilder.AXIS_BWS_SESSION_TOKEN_HEADER to it)
            }
        ))
    }
}
