package com.dortedex.lib.analytics.events.constants

/** How an analytics event is classed when it is recorded. */
enum class EventType {
    INFO
}
