/*
 * Draws a translucent layer over the whole view with a rounded square left clear in its middle,
 * then outlines that square in white. setViewFinderSize sets the square's side and corner radius
 * in pixels and redraws.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Dims the camera preview around a clear rounded square, centred in the view, where the QR code is to be held.
 */
class BarCodeBackgroundView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * Stays zero until setViewFinderSize is called, so the window is empty and the whole view is
     * dimmed.
     */
    private var viewFinderSize = 0f
    private var cornerRadius = 0f
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DIM_COLOR }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // FRAME_WIDTH_DP scaled to pixels: 2 dp on a density 3 screen gives a 6 px stroke.
        strokeWidth = FRAME_WIDTH_DP * resources.displayMetrics.density
    }

    /** size is the window's side and cornerRadius its corners' radius, both in pixels. */
    fun setViewFinderSize(size: Float, cornerRadius: Float) {
        viewFinderSize = size
        this.cornerRadius = cornerRadius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the window: a 1080 by 1920 view with size 600 gives left 240 and top 660.
        val left = (width - viewFinderSize) / 2
        val top = (height - viewFinderSize) / 2
        val window = RectF(left, top, left + viewFinderSize, top + viewFinderSize)
        val dimmed = Path().apply {
            // Under EVEN_ODD, the area covered by both the rectangle and the rounded window is
            // left unfilled, which cuts the clear window out of the dimmed layer.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRoundRect(window, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.drawPath(dimmed, dimPaint)
        // Drawn after the dim layer so the white stroke lies on top of it.
        canvas.drawRoundRect(window, cornerRadius, cornerRadius, framePaint)
    }

    private companion object {
        const val DIM_COLOR = 0x99000000.toInt()
        const val FRAME_WIDTH_DP = 2f
    }
}
