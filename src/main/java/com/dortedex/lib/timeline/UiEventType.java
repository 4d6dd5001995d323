package com.dortedex.lib.timeline;

/**
 * Type of an event as shown on the timeline. The order is the priority order: an earlier type is found first
 * when events compete.
 */
public enum UiEventType {
    /** A recording started by a trigger */
    EVENT,
    /** Continuous recording */
    CONTINUOUS
}
