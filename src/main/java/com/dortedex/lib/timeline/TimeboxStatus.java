package com.dortedex.lib.timeline;

/**
 * Status of a timebox of the timeline
 */
public enum TimeboxStatus {
    /** The events of the box's span are not loaded yet */
    NOT_FETCHED,
    /** The events of the box's span are loaded */
    DONE
}
