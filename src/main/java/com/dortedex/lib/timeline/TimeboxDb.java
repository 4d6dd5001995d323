package com.dortedex.lib.timeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A time span whose events are loaded. The timeboxes are kept in memory by their start time.
 */
public class TimeboxDb {

    private static final Map<Long, TimeboxDb> TIMEBOXES = new ConcurrentHashMap<>();

    private final long startTimeMillis;
    private final long endTimeMillis;

    private TimeboxDb(long startTimeMillis, long endTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    static void save(long startTimeMillis, long endTimeMillis) {
        TIMEBOXES.put(startTimeMillis, new TimeboxDb(startTimeMillis, endTimeMillis));
    }

    /**
     * Returns the timebox starting at the given time, or null
     */
    public static TimeboxDb find(long startTimeMillis) {
        return TIMEBOXES.get(startTimeMillis);
    }

    /**
     * Returns the timebox holding the given time, else one ending at it (the last box holds the timeline end), or null
     */
    static TimeboxDb findAt(long timeMillis) {
        TimeboxDb endingAtTime = null;
        for (TimeboxDb timebox : TIMEBOXES.values()) {
            if (timebox.startTimeMillis <= timeMillis && timeMillis < timebox.endTimeMillis) return timebox;
            if (timebox.endTimeMillis == timeMillis) endingAtTime = timebox;
        }
        return endingAtTime;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }
}
