/*
 * Wraps an inflated description-editing layout that has done and cancel buttons, and reports their
 * clicks through two optional callbacks set after construction. Done fires the change callback and
 * then the close callback with true. Cancel fires only the close callback with false.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.bwc.R
import com.google.android.material.textfield.TextInputEditText

class EditDescriptionView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Both callbacks start null, so until the setters are called a click invokes nothing.
     */
    private var descriptionChangedListener: (() -> Unit)? = null
    private var closeListener: ((done: Boolean) -> Unit)? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.edit_description, this)

        val doneButton = findViewById<TextView>(R.id.done_button)
        doneButton.setOnClickListener {
            // The change callback runs before close(true), so a close handler can rely on the
            // change already having been reported.
            descriptionChangedListener?.invoke()
            closeListener?.invoke(true)
        }

        val cancelButton = findViewById<TextView>(R.id.cancel_button)
        cancelButton.setOnClickListener { closeListener?.invoke(false) }
    }

    fun setDescriptionChangedListener(listener: () -> Unit) {
        descriptionChangedListener = listener
    }

    fun setCloseListener(listener: (done: Boolean) -> Unit) {
        closeListener = listener
    }

    fun requestInputFocus() {
        // The input is looked up on every call. It can only be found because init inflated the
        // layout into this view.
        findViewById<TextInputEditText>(R.id.description_input).requestFocus()
    }
}
