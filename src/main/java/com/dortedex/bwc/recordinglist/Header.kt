/*
 * Draws section headers in a vertical RecyclerView as an item decoration. sectionHolders maps
 * adapter positions to a Section. getItemOffsets reserves header space above each mapped row, and
 * onDrawOver paints the section title and optional date into that space, above the row's top edge.
 */
package com.dortedex.bwc.recordinglist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.bwc.R

class Header(val context: Context) : DividerItemDecoration(context, RecyclerView.VERTICAL) {
    /**
     * Null means no headers are drawn and offsets are not touched; assigning a new map does not
     * redraw the list by itself.
     */
    var sectionHolders: Map<Int, Section>? = null

    private val textOffset = dimension(R.dimen.recordings_list_header_text_offset)
    private val height: Float = dimension(R.dimen.recordings_list_header_height)
    private val padding: Float = dimension(R.dimen.recordings_list_header_padding)

    /**
     * Built lazily, so the paints are first created on the first header draw.
     */
    private val titlePaint: Paint by lazy {
        Paint().apply {
            textSize = dimension(R.dimen.recordings_list_header_text_size)
            color = context.resources.getColor(R.color.recordings_list_header, null)
        }
    }

    private val datePaint: Paint by lazy {
        Paint().apply {
            textSize = dimension(R.dimen.recordings_list_header_date_size)
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
            color = context.resources.getColor(R.color.recordings_list_date, null)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only attached child views are visited, so only headers of rows on screen are drawn.
        for (child in parent.children) {
            val position = parent.getChildAdapterPosition(child)

            sectionHolders?.get(position)?.let {
                // With a label, the string resource is formatted with the label as its argument;
                // without one, the plain string is used.
                val title = it.label?.let { label -> context.resources.getString(it.stringResId, label) }
                        ?: run { context.resources.getString(it.stringResId) }

                // The trailing space is measured so the date starts one space after the title. For
                // example, if "Today " measures 55px, the date is drawn at child.left + 55 +
                // padding.
                val titleLength = titlePaint.measureText("$title ")
                c.drawText(title, child.left + padding, child.top - textOffset, titlePaint)

                it.date?.let { date ->
                    c.drawText(date, child.left + titleLength + padding, child.top - textOffset, datePaint)
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows whose position is a key get a top inset of height cut to an int; for keys {0, 5},
        // only rows 0 and 5 are pushed down.
        sectionHolders?.let { outRect.set(0, if (it.containsKey(position)) height.toInt() else 0, 0, 0) }
    }

    /**
     * getDimension returns the value in pixels as a float, scaled for the screen density.
     */
    private fun dimension(resourceId: Int) = context.resources.getDimension(resourceId)
}
