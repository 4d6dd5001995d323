/*
 * Bundle keys for analytics event parameters. For example, the certificate logger writes time left
 * and error code under CERTIFICATE_TIME_LEFT and ERROR_CODE, and playback inputs use INPUT and
 * TYPE.
 */
package com.dortedex.bwc.analytics

object BwaParam {

    const val DESCRIPTION_CHANGED = "description_changed"
    const val CATEGORY_CHANGED = "category_changed"

    const val INPUT = "input"
    const val TYPE = "type"

    const val NBR_CATEGORIES = "nbr_categories"

    const val GENERATIONS_REMOVED = "generations_removed"
    const val GENERATIONS_REMAINING = "generations_remaining"

    const val CERTIFICATE_TIME_LEFT = "certificate_time_left"
    const val ERROR_CODE = "error_code"
    const val ERROR_MESSAGE = "error_message"
}
