/*
 * A mutable pair of a playback action, STOP by default, and optional start/stop times.
 */
package com.dortedex.bwc.video

import com.dortedex.bwc.util.ExportPropertiesUtils

data class PlayInfo(var videoControlAction: VideoControlAction = VideoControlAction.STOP,
                    var times: ExportPropertiesUtils.StartAndStopTimes? = null)
