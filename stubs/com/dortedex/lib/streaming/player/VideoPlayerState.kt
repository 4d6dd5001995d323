// Stand-in for the maker's native video player library (not available): the player's states.
package com.dortedex.lib.streaming.player

enum class VideoPlayerState {
    STARTING, PLAYING, STOPPING, STOPPED
}
