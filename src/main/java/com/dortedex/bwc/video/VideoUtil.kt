/*
 * Holds string tag constants named for live, recordings list and recording playback.
 */
package com.dortedex.bwc.video

class VideoUtil {
    companion object {
        const val LIVE_TAG = "live_tag"
        const val RECORDINGS_LIST_TAG = "recordings_list_tag"
        const val RECORDING_PLAYBACK_TAG = "recording_playback_tag"
    }
}
