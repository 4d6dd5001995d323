package com.dortedex.bwc

/**
 * Class to hold data for a warning message.
 *
 * Attributes:
 *      messageResId: Resource ID for the message to display.
 *      argument: Optional argument for the message.
 *      duration: The duration to display the warning message.
 */
data class WarningMessageInfo (val messageResId: Int, val argument: String? = null, val duration: Int)
