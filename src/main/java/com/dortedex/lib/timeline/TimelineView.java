package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of a timeline: its time span, center time, zoom, punch in and punch out times, user interaction and the
 * timeboxes shown. Tells its listeners when these change.
 */
public class TimelineView {

    /** Timeboxes are four-hour spans, aligned on multiples of four hours */
    static final long TIMEBOX_LENGTH_MILLIS = 14400000;

    public static boolean scrubbingEnabled = true;

    private final long startTime;
    private final long endTime;
    private final int widthPixels;
    private final double millisPerPixel;
    private final boolean findEventOutsideVisibleTimeline;

    private volatile long centerTime;
    private volatile long punchInTimeInMillis;
    private volatile long punchOutTimeInMillis;
    private volatile boolean userInteractionOngoing;

    private final List<UiTimebox> uiTimeboxes = new CopyOnWriteArrayList<>();
    private final List<TimeboxStatusChangedListener> timeboxStatusChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineUserInteractionListener> timelineUserInteractionListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * The center starts at the start time, punch in and punch out at the ends of the timeline.
     */
    public TimelineView(long startTime, long endTime, int widthPixels, double millisPerPixel,
                        boolean findEventOutsideVisibleTimeline) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.widthPixels = widthPixels;
        this.millisPerPixel = millisPerPixel;
        this.findEventOutsideVisibleTimeline = findEventOutsideVisibleTimeline;
        centerTime = startTime;
        punchInTimeInMillis = startTime;
        punchOutTimeInMillis = endTime;
        updateUiTimeboxes(false);
    }

    public void addTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.add(listener);
    }

    public void removeTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.remove(listener);
    }

    public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        timelineUserInteractionListeners.add(listener);
    }

    public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        timelineUserInteractionListeners.remove(listener);
    }

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    /**
     * Tells if events are searched outside the visible part of the timeline, up to its ends.
     */
    public boolean findEventOutsideVisibleTimeline() {
        return findEventOutsideVisibleTimeline;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCenterTime() {
        return centerTime;
    }

    /**
     * Moves the center, makes the timeboxes that become visible and tells the time listeners.
     */
    public void setCenterTime(long centerTime) {
        this.centerTime = Math.max(startTime, Math.min(centerTime, endTime));
        updateUiTimeboxes(false);
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onTimeChanged(this.centerTime);
        }
    }

    public double getMillisPerPixel() {
        return millisPerPixel;
    }

    public long getVisibleStartTime() {
        return centerTime - (long) (widthPixels * millisPerPixel / 2);
    }

    public long getVisibleEndTime() {
        return centerTime + (long) (widthPixels * millisPerPixel / 2);
    }

    public long getPunchInTimeInMillis() {
        return punchInTimeInMillis;
    }

    public long getPunchOutTimeInMillis() {
        return punchOutTimeInMillis;
    }

    public void setPunchTimes(long punchInTimeInMillis, long punchOutTimeInMillis) {
        this.punchInTimeInMillis = punchInTimeInMillis;
        this.punchOutTimeInMillis = punchOutTimeInMillis;
    }

    public boolean isUserInteractionOngoing() {
        return userInteractionOngoing;
    }

    /**
     * Starts or stops the user's interaction (a touch on the timeline) and tells the interaction listeners.
     */
    public void setUserInteractionOngoing(boolean userInteractionOngoing) {
        this.userInteractionOngoing = userInteractionOngoing;
        for (TimelineUserInteractionListener listener : timelineUserInteractionListeners) {
            if (userInteractionOngoing) {
                listener.onUserInteractionStarted();
            } else {
                listener.onTimelineStopped();
            }
        }
    }

    /**
     * Status of the timebox at the center time
     */
    public TimeboxStatus getCurrentTimeboxStatus() {
        for (UiTimebox timebox : uiTimeboxes) {
            if (holdsCenter(timebox)) return timebox.getStatus();
        }
        return TimeboxStatus.NOT_FETCHED;
    }

    /**
     * Requests the timeboxes of the visible part of the timeline that are not there yet.
     *
     * @param refetch true to request the timeboxes already there again
     */
    public void updateUiTimeboxes(boolean refetch) {
        if (refetch) uiTimeboxes.clear();
        long last = Math.min(getVisibleEndTime(), endTime);
        for (long start = Math.floorDiv(Math.max(getVisibleStartTime(), startTime), TIMEBOX_LENGTH_MILLIS) * TIMEBOX_LENGTH_MILLIS;
             start < last; start += TIMEBOX_LENGTH_MILLIS) {
            if (!hasUiTimebox(start)) {
                requestATimeBox(start, start + TIMEBOX_LENGTH_MILLIS, endTime, endTime < start + TIMEBOX_LENGTH_MILLIS);
            }
        }
    }

    /**
     * Loads the events of a timebox. The events are kept in memory, so the box's span is stored at once and
     * the box is done.
     *
     * @param tooFarInFuture the box reaches past the timeline end, where nothing is recorded: it is cut there
     */
    public void requestATimeBox(long start, long end, long timelineEnd, boolean tooFarInFuture) {
        UiTimebox timebox = new UiTimebox(start, tooFarInFuture ? timelineEnd : end);
        TimeboxDb.save(timebox.start, timebox.end);
        uiTimeboxes.add(timebox);
        for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
            listener.onTimeboxFetched(timebox);
            if (holdsCenter(timebox)) listener.onTimeboxStatusChanged(timebox);
        }
    }

    /**
     * A box holds the times from its start up to its end, and the last box also the timeline end time
     */
    private boolean holdsCenter(UiTimebox timebox) {
        return timebox.start <= centerTime && (centerTime < timebox.end || centerTime == endTime && timebox.end == endTime);
    }

    private boolean hasUiTimebox(long start) {
        for (UiTimebox timebox : uiTimeboxes) {
            if (timebox.start == start) return true;
        }
        return false;
    }
}
