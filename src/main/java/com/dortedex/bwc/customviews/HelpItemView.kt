/*
 * Inflates a help-item layout and fills its title text and image from the helpTitle and helpImage
 * XML attributes. The values are read once in init, and this class offers no setters to change
 * them later.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.bwc.R

class HelpItemView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view  = inflater.inflate(R.layout.help_item_view, this)

        // The constructor's defStyleAttr is not passed on here, because both default style
        // arguments are 0.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
                R.styleable.HelpItemView,
                0,
                0)

        try {
            // The ?. calls skip a title or image view that is absent from the layout. An attribute
            // that is not set yields null text or a null drawable.
            view.findViewById<TextView>(R.id.help_title)
                    ?.text = typedArray.getText(R.styleable.HelpItemView_helpTitle)
            view.findViewById<ImageView>(R.id.help_image)
                    ?.setImageDrawable(typedArray.getDrawable(R.styleable.HelpItemView_helpImage))
        } finally {
            // Recycling in finally returns the TypedArray even if setting a value throws.
            typedArray.recycle()
        }
    }
}
