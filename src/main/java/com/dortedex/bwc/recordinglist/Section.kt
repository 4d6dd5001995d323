/*
 * Holds a section's string resource id, optional label and date.
 */
package com.dortedex.bwc.recordinglist

import androidx.annotation.StringRes

data class Section(@param:StringRes val stringResId: Int,
                   var label: String? = null,
                   var date: String? = null)
