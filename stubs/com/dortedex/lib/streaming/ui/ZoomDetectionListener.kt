// Stand-in for the maker's native video player library (not available): told when the user zooms the video view.
package com.dortedex.lib.streaming.ui

interface ZoomDetectionListener {
    fun zoomDetected(type: GestureType?)

    enum class GestureType { PINCH }
}
