package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.bwc.R

/**
 * One camera stat on the Assistant screen: icon and label (attributes infoIcon, infoLabel) and a level in
 * percent. The level is also set on the icon, so a level-list drawable can follow it.
 */
class CameraInfoView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.camera_info_view, this)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CameraInfoView, 0, 0)
        try {
            findViewById<ImageView>(R.id.camera_info_icon)
                    ?.setImageDrawable(typedArray.getDrawable(R.styleable.CameraInfoView_infoIcon))
            findViewById<TextView>(R.id.camera_info_label)
                    ?.text = typedArray.getText(R.styleable.CameraInfoView_infoLabel)
        } finally {
            typedArray.recycle()
        }
    }

    /** level is a percentage, 0 to 100. */
    fun setLevel(level: Int) {
        findViewById<TextView>(R.id.camera_info_level)?.text = resources.getString(R.string.camera_info_level, level)
        findViewById<ImageView>(R.id.camera_info_icon)?.setImageLevel(level)
    }
}
