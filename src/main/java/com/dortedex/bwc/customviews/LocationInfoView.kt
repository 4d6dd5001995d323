/*
 * Shows a location's coordinates and its age inside an inflated layout, plus an optional
 * view-in-map link. The age is shown only once it exceeds a threshold read from the
 * showAgeThreshold XML attribute at construction. setCoordinates and setAge may be called
 * repeatedly, and each call overwrites the previous text. Registering a map listener makes the
 * link visible and routes its clicks to that listener.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.dortedex.bwc.R
import com.dortedex.bwc.util.TimeFormattingUtils

class LocationInfoView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Compared directly with the age passed to setAge. It defaults to 0 when the attribute is
     * absent, so then any positive age is shown.
     */
    private val showLocationAgeThreshold: Int

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.location_info_view, this)

        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.LocationInfoView, 0 , 0)
        showLocationAgeThreshold = try {
            typedArray.getInteger(R.styleable.LocationInfoView_showAgeThreshold, 0)
        } finally {
            typedArray.recycle()
        }

        val viewInMap = findViewById<TextView>(R.id.view_in_map)
        // The handler reads mapClickListener at click time, so a listener registered later is
        // still used.
        viewInMap.setOnClickListener { mapClickListener?.invoke() }
    }

    fun setCoordinates(coordinates: String?) {
        val coordinatesText = findViewById<TextView>(R.id.coordinates_value)
        // A null string shows the location_not_available text instead.
        coordinatesText.text = coordinates ?: resources.getString(R.string.location_not_available)
    }

    fun setAge(age: Long) {
        val ageView = findViewById<TextView>(R.id.age_value)
        // The comparison is strict: with a threshold of 60, an age of 60 clears the text and 61
        // shows it. The age is multiplied by 1000 before formatting, so 90 becomes 90000.
        ageView.text = if (age > showLocationAgeThreshold) {
            resources.getString(R.string.updated_hours_minutes_ago,
                    TimeFormattingUtils.formatDurationForUI(resources, age * 1000))
        } else {
            ""
        }
    }

    var mapClickListener: (() -> Unit)? = null
    fun setViewInMapClickListener(listener: () -> Unit) {
        val viewInMap = findViewById<TextView>(R.id.view_in_map)
        // Nothing in this class hides the link again, even if the listener is replaced.
        viewInMap.visibility = VISIBLE
        mapClickListener = listener
    }
}
