package com.dortedex.bwc.video

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet that the user cannot drag: it is opened and closed only through [visibility],
 * so it closes through the sheet's own buttons. Named as layout_behavior in the layout.
 */
class LockedBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?)
    : BottomSheetBehavior<V>(context, attrs) {

    init {
        isHideable = true
        skipCollapsed = true
        isDraggable = false
    }

    /**
     * Shows the sheet fully expanded, or hides it.
     */
    fun visibility(visible: Boolean) {
        state = if (visible) STATE_EXPANDED else STATE_HIDDEN
    }
}
