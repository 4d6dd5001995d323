/*
 * Tags and sub-tags for playback user-input events. The first group names the input, the second
 * its direction or play state, with UNKNOWN for unmatched jumps.
 */
package com.dortedex.bwc.analytics

object PlaybackUserInput {

    const val FRAME_JUMP = "frame_jump"
    const val QUICK_JUMP = "quick_jump"
    const val ZOOM = "zoom"
    const val SLOW_MOTION = "slow_motion"
    const val SEEKBAR = "seekbar"

    const val BACK = "back"
    const val FORWARD = "forward"
    const val PLAY = "play"
    const val PAUSE = "pause"
    const val UNKNOWN = "unknown"
}
