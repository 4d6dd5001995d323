package com.dortedex.bwc.adapters

object AdapterConstants {
    /**
     * Fade-in length in milliseconds, passed to the view animator's duration.
     */
    const val ANIM_DURATION = 400L
}
