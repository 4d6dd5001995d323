/*
 * Extension helpers for the recording list and other screens. A recording list is grouped into
 * Today, Yesterday or older-day section headers, keyed by the list index where each header should
 * appear. Navigation actions are skipped when the app is already at their destination. A view can
 * be drawn into a bitmap, tinted and blurred, and a snackbar's text can be allowed more lines. The
 * functions share no state with each other.
 */
package com.dortedex.bwc.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView

import androidx.core.view.children
import androidx.navigation.NavController

import com.dortedex.bwc.R
import com.dortedex.bwc.recordinglist.Section
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.log.AxisLog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

/**
 * Joins each item's toString() in list order, so [1, 2] gives "12" and an empty list gives an
 * empty string.
 */
fun <T> List<T>.concatToString() = fold("") { acc, item -> acc + item }

/**
 * Only the first recording of each formatted date gets an entry. Later recordings with the same
 * date add no header, so the map's keys are the list positions where a new day starts.
 */
fun List<RecordingInfo>.getSectionHolders(context: Context): Map<Int, Section> {
    val sections: MutableMap<Int, Section> = mutableMapOf()

    for (i in 0 until this.size) {
        val currentStartTime = this[i].track.startTime // TODO: Add timezone?
        val currentStartTimeMillis = currentStartTime.millis()
        val currentSection = when {
            DateUtils.isToday(currentStartTimeMillis) -> {
                Section(R.string.today)
            }
            // Plus a day, since a time that is today 24 hours later was yesterday
            DateUtils.isToday(currentStartTimeMillis + DateUtils.DAY_IN_MILLIS) -> {
                Section(R.string.yesterday)
            }
            else -> {
                // Older recordings also carry their weekday name, formatted with the "EEEE"
                // pattern.
                Section(R.string.older,
                        TimeFormattingUtils.formatDateForUI(currentStartTime, "EEEE"))
            }
        }
        currentSection.date = TimeFormattingUtils.formatDateForUI(currentStartTime)
        // Sections are compared by formatted date, not by kind, so two different older days still
        // get separate headers. For example, items 0 and 1 from today and item 2 from yesterday
        // give the keys 0 and 2.
        val dateAlreadyExists =
                if (sections.isNotEmpty()) {
                    sections.any { it.value.date == currentSection.date }
                } else {
                    false
                }

        if (!dateAlreadyExists) {
            sections[i] = currentSection
        }
    }
    return sections
}

/**
 * Navigate using NavController.navigate, unless the current destination already is the destination of the action.
 *
 * @returns true if a navigation to the destination was executed, otherwise false.
 */
fun NavController.navigateTo(action: Int): Boolean {
    // If the action id is not in the graph, the right side is null, and navigate still runs unless
    // the current destination is also null.
    return if (currentDestination?.id != graph.getAction(action)?.destinationId) {
        this.navigate(action)
        true
    } else {
        false
    }
}

fun View.blurredBitmap(context: Context?): Bitmap? {
    return try {
        // An IllegalArgumentException is thrown when the width or height is zero, for example
        // before layout, and the catch turns it into null.
        val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        draw(canvas)

        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // This draws a black filter image which is then rendered blurred so that a blurred background could be used
        // for items drawn in the image TODO: Parametrize these values.
        paint.colorFilter = LightingColorFilter(0xFFFFFFFF.toInt(), 0x222222)
        canvas.drawBitmap(returnedBitmap, 0f, 0f, paint)

        // The drawn bitmap is copied into an allocation and blurred at the maximum radius into a
        // second allocation of the same type. The result is then written back over the same
        // bitmap.
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, returnedBitmap)

        val output = Allocation.createTyped(rs, input.type)

        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        // Set blur radius (maximum 25.0)
        script.setRadius(25f)
        script.setInput(input)
        script.forEach(output)
        output.copyTo(returnedBitmap)
        input.destroy(); output.destroy(); script.destroy(); rs.destroy()
        returnedBitmap
    } catch (iae: IllegalArgumentException) {
        AxisLog.e("Exception when trying to create blurred bitmap: ${iae.message}")
        null
    }
}

/**
 * The cast at each level must match, or the snackbar is left unchanged; it is returned either way
 * so the call can be chained.
 */
fun Snackbar.allowLargeText(): Snackbar {
    (view as? Snackbar.SnackbarLayout)?.let { snackbarLayout ->
        snackbarLayout.children.first().let { snackbarContentLayout ->
            (snackbarContentLayout as? SnackbarContentLayout)?.children?.first()?.let { textView ->
                (textView as? TextView)?.apply {
                    maxLines = 3
                }
            }
        }
    }
    return this
}
