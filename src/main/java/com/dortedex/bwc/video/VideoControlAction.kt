/*
 * Names the playback commands, from start and stop to pause, resume and single-frame jumps.
 */
package com.dortedex.bwc.video

enum class VideoControlAction {
    STOP,
    START,
    SNEAK_START,
    PAUSE,
    RESUME,
    FRAME_JUMP_BACKWARD,
    FRAME_JUMP_FORWARD
}
