/*
 * Inflates a permission row layout and exposes setters that fill its icon and description. Each
 * setter looks up its view on every call and may be called repeatedly.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.bwc.R

class PermissionView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.permission_view_item, this)
    }

    fun setIcon(iconId: Int) {
        val icon = findViewById<ImageView>(R.id.permission_icon)
        // iconId must be a drawable resource id, which setImageResource loads.
        icon.setImageResource(iconId)
    }

    fun setDescription(description: String) {
        val desc = findViewById<TextView>(R.id.permission_description)
        // Replaces any description set earlier.
        desc.text = description
    }
}
