/*
 * Receives the overlay's button taps and seek-bar start, change and release events as Long
 * positions.
 */
package com.dortedex.bwc.video

interface VideoOverlayListener {
    fun playPauseButtonTapped()
    fun jumpBackButtonTapped()
    fun jumpForwardButtonTapped()
    fun seekbarTouchStart(currentProgress: Long)
    fun seekbarProgressChanged(progress: Long)
    fun seekbarTouchEnd(offset: Long)
}
