// Stand-in for the maker's native video player library (not available): the view the player
// renders into. This one shows no picture; it passes touches to the app's gesture detector and
// zooms on a pinch.
package com.dortedex.lib.streaming.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var gestureDetector: GestureDetector? = null
    private var zoomDetectionListener: ZoomDetectionListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            zoomDetectionListener?.zoomDetected(ZoomDetectionListener.GestureType.PINCH)
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    /** Drops the last rendered picture and the zoom. */
    fun resetTexture() {
        scaleX = 1f
        scaleY = 1f
        invalidate()
    }

    fun setCustomGestureDetector(detector: GestureDetector) {
        gestureDetector = detector
    }

    fun attachZoomDetectionListener(listener: ZoomDetectionListener) {
        zoomDetectionListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
        // Clicks still reach the click listener.
        super.onTouchEvent(event)
        return true
    }

    private companion object {
        const val MAX_ZOOM = 4f
    }
}
