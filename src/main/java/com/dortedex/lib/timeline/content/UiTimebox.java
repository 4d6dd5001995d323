package com.dortedex.lib.timeline.content;

import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimeboxStatus;

/**
 * A span of the timeline whose events are loaded as one box
 */
public class UiTimebox {

    public final long start;
    public final long end;

    public UiTimebox(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The box is done once its span is stored as a {@link TimeboxDb}
     */
    public TimeboxStatus getStatus() {
        return TimeboxDb.find(start) != null ? TimeboxStatus.DONE : TimeboxStatus.NOT_FETCHED;
    }
}
