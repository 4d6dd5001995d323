package com.dortedex.bwc.adapters

object AdapterConstants {
    /**
     * Fade-in length in milliseconds, passed to the view animator's duration.
     */
    const val ANIM_DURATION = 400L

    /**
     * Number of digits in the activation code entered during pairing.
     */
    const val ACTIVATION_CODE_LENGTH = 6
}
