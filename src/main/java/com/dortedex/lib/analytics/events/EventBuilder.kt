package com.dortedex.lib.analytics.events

/** Builds analytics event names from a category and an event. */
object EventBuilder {

    @JvmStatic
    fun getEvent(category: String, event: String): String = "$category/$event"
}
