/*
 * Three states: the player should be playing, should be paused, or is idle.
 */
package com.dortedex.bwc.video

enum class PlayerState {
    SHOULD_BE_PLAYING, SHOULD_BE_PAUSED, IDLE
}
