/*
 * Data-binding adapters that map XML attributes onto views: plain and fading visibility, an
 * optional bitmap, and a numeric keypad that types into a code field. Each function runs when its
 * bound attribute value changes. The keypad adapter keeps the partly typed code only in the
 * TextView's text and reads it back on every key press.
 */
package com.dortedex.bwc.adapters

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.dortedex.bwc.adapters.AdapterConstants.ACTIVATION_CODE_LENGTH
import com.dortedex.bwc.adapters.AdapterConstants.ANIM_DURATION
import com.dortedex.bwc.customviews.NumericKeyboardView

@BindingAdapter(value = ["visibility"])
fun setVisibility(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter(value = ["animated_visibility"])
fun View.setAnimatedVisibility(visible: Boolean) {
    if(visible) {
        // The fade only starts when the view was hidden, so rebinding true on a visible view does
        // not restart it.
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            // Starting at zero alpha lets the fade run from 0 to 1 over ANIM_DURATION
            // milliseconds.
            alpha = 0F

            Runnable {
                animate().alpha(1F).duration = ANIM_DURATION
            }.run()
        }
    } else {
        // Unlike setVisibility, which uses GONE, this keeps the hidden view's layout space.
        visibility = View.INVISIBLE
    }
}

@BindingAdapter("bitmap")
fun ImageView.setBitmap(bitmap: Bitmap?) {
    // A null bitmap leaves the current image in place.
    bitmap?.let {
        setImageBitmap(it)
    }
}

/**
 * Types the keypad's digits into [codeView]. A code of ACTIVATION_CODE_LENGTH digits is handed to
 * [onCodeEntered] and the field is cleared for another try.
 */
@BindingAdapter(value = ["codeView", "onCodeEntered"])
fun NumericKeyboardView.setOnCodeEntered(codeView: TextView, onCodeEntered: ((String) -> Unit)?) {
    setOnKeyListener { key ->
        val code = codeView.text.toString()
        when (key) {
            NumericKeyboardView.Key.BACKSPACE -> codeView.text = code.dropLast(1)
            NumericKeyboardView.Key.NONE -> {}
            else -> {
                val newCode = code + key.entry
                // With a length of 6, digits one to five are shown, while the sixth clears the
                // field and passes the full six-digit code on.
                codeView.text = if (newCode.length < ACTIVATION_CODE_LENGTH) newCode else ""
                if (newCode.length == ACTIVATION_CODE_LENGTH) onCodeEntered?.invoke(newCode)
            }
        }
    }
}
