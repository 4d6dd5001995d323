/*
 * Holds one fixed analytics parameter value, the cancelled marker.
 */
package com.dortedex.bwc.analytics

object BwaParamValue {
    const val CANCELLED = "cancelled"
}
