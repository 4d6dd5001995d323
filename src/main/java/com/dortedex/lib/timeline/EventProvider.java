package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Can be used together with the {@link TimelineView} to find events in the database and give access to them.
 * It finds the event to play, the forward and backward jump playlists, the event found while scrubbing on the
 * timeline and the events to export. The {@link EventProviderListener} lets the owner of this class react to
 * changes of these events.
 */
public class EventProvider {

    /**
     * Time that must have passed since the start of the current {@link EventDb} before it is added to the
     * backward playlist during playback.
     */
    private static final int EVENT_START_TIME_MARGIN_MILLIS = 2000;

    /**
     * Margin before the center time used as the end of the backward playlist search, and the distance to the end of
     * the current event within which it is considered close to its end.
     */
    private static final int EVENT_END_TIME_MARGIN_MILLIS = 2000;

    /**
     * Max number of shifted timeboxes searched when looking for the first forward or backward jump event
     */
    private static final int MAXIMUM_TIMEBOX_FETCH = 42;

    /**
     * Orders events by start time, the default for the jump playlist finder
     */
    private static final Comparator<EventDb> DEFAULT_START_TIME_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb eventDb1, EventDb eventDb2) {
            return Long.compare(eventDb1.getStartTimeMillis(), eventDb2.getStartTimeMillis());
        }
    };

    /**
     * Orders events by UI event type, the default for the event and scrub event finders
     */
    private static final Comparator<EventDb> DEFAULT_EVENT_PRIORITY_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb eventDb1, EventDb eventDb2) {
            return eventDb1.getUiEventType().compareTo(eventDb2.getUiEventType());
        }
    };

    public interface EventProviderListener {
        void onCurrentEventChanged(EventDb currentEvent);
        void onScrubEventChanged(EventDb scrubEvent);
        void onJumpPlaylistUpdated();
        void onEventsToExportUpdated();
        void onJumpPlaylistLoadingChanged();
    }

    private boolean allowJumpOutsideVisibleTimeline;

    /**
     * Each call on these lists is synchronized on the list. They are written from finder callbacks
     * and read from public methods.
     */
    private final List<EventDb> forwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> backwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> exportEvents = Collections.synchronizedList(new ArrayList<EventDb>());

    private TimeboxDb currentTimebox = null;
    private final Object objectLock = new Object();

    private final List<EventProviderListener> eventProviderListeners;
    private final TimelineView timeline;

    private final EventFinder eventFinder;
    private final EventFinder scrubEventFinder;
    private final EventFinder jumpPlaylistFinder;

    private EventDb currentEvent;
    private EventDb currentScrubEvent;

    private UiTimebox nextTimeboxInTime;
    private UiTimebox previousTimeboxInTime;

    private final Set<UiEventType> scrubEventFilter;
    private final Set<UiEventType> jumpPlaylistFilter;

    private boolean isForwardPlaylistLoading;
    private boolean isBackwardPlaylistLoading;

    private ExecutorService timeboxForwardExecutor;
    private ExecutorService timeboxBackwardExecutor;

    private int findJumpToNextAttempt = 0;
    private int findJumpToPreviousAttempt = 0;

    /**
     * Registers the timeline listeners and starts finding the next event and the jump playlists.
     */
    EventProvider(TimelineView timeline,
                  Set<UiEventType> scrubEventFilterSet,
                  Set<UiEventType> jumpPlaylistFilterSet,
                  EventFinder eventFinder,
                  EventFinder scrubEventFinder,
                  EventFinder jumpPlaylistFinder,
                  boolean allowJumpOutsideVisibleTimeline) {

        // A copy-on-write list lets listeners be added or removed during the notify loops without
        // a ConcurrentModificationException.
        this.eventProviderListeners = new CopyOnWriteArrayList<>();
        this.timeline = timeline;
        this.timeline.addTimeboxStatusChangedListener(timeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timeChangedListener);
        this.eventFinder = eventFinder;
        this.scrubEventFinder = scrubEventFinder;
        this.jumpPlaylistFinder = jumpPlaylistFinder;

        // Null filters become NO_FILTER so that contains calls on them need no null check.
        this.scrubEventFilter = scrubEventFilterSet == null ? EventFinder.NO_FILTER : scrubEventFilterSet;
        this.jumpPlaylistFilter = jumpPlaylistFilterSet == null ? EventFinder.NO_FILTER : jumpPlaylistFilterSet;
        this.allowJumpOutsideVisibleTimeline = allowJumpOutsideVisibleTimeline;

        // Both searches start before the constructor returns, after the timeline listeners are
        // registered.
        findNextEventAsync();
        updateJumpPlaylistsAsync();
    }

    public EventProvider(final String cameraNodeId,
                         final int cameraViewWidth,
                         final TimelineView timeline,
                         final Comparator<EventDb> eventFinderComparator,
                         final Comparator<EventDb> scrubEventFinderComparator,
                         final Comparator<EventDb> smartEventFinderComparator,
                         final Set<UiEventType> scrubEventFilterSet,
                         final Set<UiEventType> jumpPlaylistFilterSet) {

        // Null comparators fall back to event priority for the event and scrub finders and to
        // start time for the jump finder.
        this(timeline,
                scrubEventFilterSet,
                jumpPlaylistFilterSet,
                new EventFinder(cameraNodeId, cameraViewWidth, eventFinderComparator != null ? eventFinderComparator : DEFAULT_EVENT_PRIORITY_COMPARATOR),
                new EventFinder(cameraNodeId, cameraViewWidth, scrubEventFinderComparator != null ? scrubEventFinderComparator : DEFAULT_EVENT_PRIORITY_COMPARATOR),
                new EventFinder(cameraNodeId, cameraViewWidth, smartEventFinderComparator != null ? smartEventFinderComparator : DEFAULT_START_TIME_COMPARATOR),
                timeline.findEventOutsideVisibleTimeline());
    }

    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    public EventDb getCurrentScrubEvent() {
        return currentScrubEvent;
    }

    public boolean forwardJumpEventExists() {
        return !forwardJumpPlaylist.isEmpty();
    }

    public boolean backwardJumpEventExists() {
        return !backwardJumpPlaylist.isEmpty();
    }

    /**
     * Invalidates all events and playlists and should be called from the EventProvider owner when the underlying
     * events are about to change.
     */
    public void invalidateEvents() {
        // Listeners are told about the cleared state in the same call.
        cancelJumpFetch();
        currentEvent = null;
        currentScrubEvent = null;
        clearCurrentTimebox();
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
        exportEvents.clear();
        notifyCurrentEventChanged();
        notifyJumpPlaylistUpdated();
        notifyEventsToExportUpdated();
    }

    /**
     * Returns the current list of events to export, found between the punch in and punch out time of the timeline.
     *
     * @return the list of events to export.
     */
    public List<EventDb> getExportEvents() {
        // This is the live list, not a copy, and it is cleared and refilled on every export
        // update.
        return exportEvents;
    }

    /**
     * Finds the next event to play, up to the first event of the forward playlist or the bounded end time
     */
    public void findNextEventAsync() {

        // In jump-outside mode the search ends at the end of the first forward event instead of
        // the visible bound.
        if (allowJumpOutsideVisibleTimeline && !forwardJumpPlaylist.isEmpty()) {
            findNextEvent(forwardJumpPlaylist.get(0).getEndTimeMillis());
        } else {
            findNextEvent(getBoundedEndTime());
        }
    }

    /**
     * Finds the event at the center time of the timeline while scrubbing, if scrubbing is enabled.
     */
    public void findCurrentScrubEventAsync() {
        // This is a static flag, so it applies to every provider.
        if (!TimelineView.scrubbingEnabled) return;

        scrubEventFinder.findScrubEventFilteredAsync(timeline.getCenterTime(), scrubEventFilter, eventFinderListener);
    }

    /**
     * Finds the events between the punch in and punch out time of the timeline. Listeners are notified when
     * the events to export are updated.
     */
    public void findEventsToExportAsync() {
        eventFinder.findExportEventsAsync(timeline.getPunchInTimeInMillis(), timeline.getPunchOutTimeInMillis(), eventFinderListener);
    }

    /**
     * Use to jump to the next event, will trigger event fetch for next event.
     */
    public void jumpToNextEvent() {
        if (forwardJumpEventExists()) {
            // With the timebox cleared, any shifted search still in flight returns at its next
            // step.
            clearCurrentTimebox();
            // A forward jump takes the head of the list and a backward jump takes the tail. The
            // tail is the latest event before the center.
            EventDb newCurrentEvent = forwardJumpPlaylist.remove(0);
            eventFinderListener.onEventToPlayFound(newCurrentEvent);
            eventFinder.findNextEventToPlayAsync(newCurrentEvent.getStartTimeMillis(),
                    newCurrentEvent.getEndTimeMillis(), (long) timeline.getMillisPerPixel(), false, eventFinderListener);
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Use to jump to the prev event, will trigger event fetch for prev event.
     */
    public void jumpToPreviousEvent() {
        if (backwardJumpEventExists()) {
            clearCurrentTimebox();
            EventDb newCurrentEvent = backwardJumpPlaylist.remove(backwardJumpPlaylist.size() - 1);
            eventFinderListener.onEventToPlayFound(newCurrentEvent);
            eventFinder.findNextEventToPlayAsync(newCurrentEvent.getStartTimeMillis(),
                    newCurrentEvent.getEndTimeMillis(), (long) timeline.getMillisPerPixel(), false, eventFinderListener);
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Returns the next upcoming event {@link EventDb} without removing it.
     */
    public EventDb nextEvent() {
        return forwardJumpEventExists() ? forwardJumpPlaylist.get(0) : null;
    }

    /**
     * Tells if the center time of the timeline is closer to the end of the current {@link EventDb} than
     * the end time margin.
     */
    public boolean isCloseToEndOfEvent() {
        EventDb currentEvent = this.currentEvent;
        // The absolute value makes this true within 2 s on either side of the end. Example: end
        // 60000 with center 58500 is true, and with 62500 it is false.
        return currentEvent == null ? false : Math.abs(currentEvent.getEndTimeMillis() - timeline.getCenterTime()) < EVENT_END_TIME_MARGIN_MILLIS;
    }

    /**
     * Adding a listener to let UI know when any change has been made to the current, back or forward list
     */
    public void addEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.add(listener);
    }

    /**
     * Removing a listener
     */
    public void removeEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.remove(listener);
    }

    /**
     * Removes the timeline listeners, clears the current event, cancels ongoing jump fetches and ends the
     * time box fetch threads
     */
    public void cleanup() {
        this.timeline.removeTimeboxStatusChangedListener(timeboxStatusChangedListener);
        this.timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.removeTimeChangedListener(timeChangedListener);
        this.currentEvent = null;
        cancelJumpFetch();
        if (timeboxForwardExecutor != null) timeboxForwardExecutor.shutdown();
        if (timeboxBackwardExecutor != null) timeboxBackwardExecutor.shutdown();
        timeboxForwardExecutor = null;
        timeboxBackwardExecutor = null;
    }

    /**
     * Remove the next event in the forward playlist.
     */
    public void removeNextEventInForwardJumpPlaylist() {
        if (forwardJumpEventExists()) forwardJumpPlaylist.remove(0);
    }

    /**
     * Updates the forward and backward jump playlists. When jumps outside the visible timeline are allowed, the
     * time box at the center time is fetched first and its callback triggers the jump event fetch.
     */
    public void updateJumpPlaylistsAsync() {
        if (allowJumpOutsideVisibleTimeline) {
            // The result arrives in eventFinderListener.onTimeboxFound, which then starts both
            // playlist fetches.
            jumpPlaylistFinder.fetchTimebox(timeline.getCenterTime(), eventFinderListener, lazyLoadExecutorForwardTimeBox());
        } else {
            jumpPlaylistFinder.findPlaylistFilteredAsync(timeline.getCenterTime(),
                    getBoundedEndTime(), true, jumpPlaylistFilter, forwardJumpPlayListFinder);
            // The backward search ends 2 s before the center, the same margin the other backward
            // searches use.
            jumpPlaylistFinder.findPlaylistFilteredAsync(getBoundedStartTime(),
                    timeline.getCenterTime() - EVENT_END_TIME_MARGIN_MILLIS, false, jumpPlaylistFilter, backwardJumpPlayListFinder);
        }
    }

    /**
     * Cancels ongoing jump fetches and resets the jump search state.
     */
    public void cancelJumpFetch() {
        if (jumpPlaylistFinder != null) {
            jumpPlaylistFinder.cancel();
        }
        clearCurrentTimebox();
        // The counters are reset so the next search starts at attempt 1 with its full budget.
        findJumpToNextAttempt = 0;
        findJumpToPreviousAttempt = 0;
        isForwardPlaylistLoading = false;
        isBackwardPlaylistLoading = false;
        synchronized (objectLock) {
            // The shifted boxes are cleared so that a later DONE box does not restart a cancelled
            // search.
            previousTimeboxInTime = null;
            nextTimeboxInTime = null;
        }
    }

    public boolean isForwardPlaylistLoading() {
        return isForwardPlaylistLoading;
    }

    public boolean isBackwardPlaylistLoading() {
        return isBackwardPlaylistLoading;
    }

    /**
     * Update the forward jump playlist
     */
    private void updateForwardJumpPlaylistFromCenterTimeAsync(final long endTimeMillis) {
        // At most one forward load is in flight. An extra request is dropped, not queued.
        if (isForwardPlaylistLoading) {
            AxisLog.w("Forward jump playlist loading already ongoing, ignore update request");
            return;
        }

        isForwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();

        jumpPlaylistFinder.findPlaylistFilteredAsync(timeline.getCenterTime(), endTimeMillis,
                true, jumpPlaylistFilter, forwardJumpPlayListFinder);
    }

    /**
     * Update the backward jump playlist to the current center time
     */
    private void updateBackwardJumpPlaylistToCenterTimeAsync(final long startTimeMillis) {

        // At most one backward load is in flight. An extra request is dropped, not queued.
        if (isBackwardPlaylistLoading) {
            AxisLog.w("Backward jump playlist loading already ongoing, ignore update request");
            return;
        }

        isBackwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();

        jumpPlaylistFinder.findPlaylistFilteredAsync(startTimeMillis, timeline.getCenterTime() - EVENT_END_TIME_MARGIN_MILLIS,
                false, jumpPlaylistFilter, backwardJumpPlayListFinder);
    }

    /**
     * Looks for the first forward jump event in the current time box shifted forward by the given attempt count.
     */
    private void findFirstJumpToNextEventInTime(int attempt) {
        synchronized (objectLock) {
            // Every exit path clears the forward loading flag and notifies listeners. The search
            // stops when the current timebox was cleared by a jump, stop or cancel, when the
            // attempt is 0, when the attempt budget is used up, or when a forward event was
            // already found.
            if (currentTimebox == null || attempt == 0 || findJumpToNextAttempt > MAXIMUM_TIMEBOX_FETCH || !forwardJumpPlaylist.isEmpty()) {
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }

            AxisLog.d("Trying to find first jump to next event time box attempt: " + attempt);

            // Shift by four hours per attempt
            long timeBoxShift = attempt * TimelineView.TIMEBOX_LENGTH_MILLIS;
            // Example: a current box of 0..14400000 on attempt 2 becomes 28800000..43200000. The
            // shift is always measured from currentTimebox, not from the previously shifted box,
            // so attempts do not compound.
            nextTimeboxInTime = new UiTimebox(currentTimebox.getStartTimeMillis() + timeBoxShift, currentTimebox.getEndTimeMillis() + timeBoxShift);

            // The search stops once the shifted box starts after the timeline end. The counter is
            // reset so the next search starts with a full budget.
            if (timeline.getEndTime() < nextTimeboxInTime.start) {
                findJumpToNextAttempt = 0;
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }

            // The fetch result is delivered to forwardJumpPlayListFinder.onTimeboxFound.
            jumpPlaylistFinder.fetchTimebox(nextTimeboxInTime, timeline.getMillisPerPixel(),
                    forwardJumpPlayListFinder, lazyLoadExecutorForwardTimeBox());
        }
    }

    /**
     * Looks for the first backward jump event in the current time box shifted backward by the given attempt count.
     */
    private void findFirstJumpToPreviousEventInTime(int attempt) {

        synchronized (objectLock) {
            // This mirrors the forward search. Every exit clears the backward loading flag, and a
            // non-empty backward list ends the search.
            if (currentTimebox == null || attempt == 0 || findJumpToPreviousAttempt > MAXIMUM_TIMEBOX_FETCH || !backwardJumpPlaylist.isEmpty()) {
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }

            AxisLog.d("Trying to find first jump to previous event time box attempt: " + attempt);

            // Shift by four hours per attempt
            long timeBoxShift = attempt * TimelineView.TIMEBOX_LENGTH_MILLIS;
            previousTimeboxInTime = new UiTimebox(currentTimebox.getStartTimeMillis() - timeBoxShift, currentTimebox.getEndTimeMillis() - timeBoxShift);

            // The search stops once the shifted box ends before the timeline start. There is
            // nothing earlier to search, so the counter is reset.
            if (timeline.getStartTime() > previousTimeboxInTime.end) {
                findJumpToPreviousAttempt = 0;
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }

            // The fetch result is delivered to backwardJumpPlayListFinder.onTimeboxFound.
            jumpPlaylistFinder.fetchTimebox(previousTimeboxInTime, timeline.getMillisPerPixel(),
                    backwardJumpPlayListFinder, lazyLoadExecutorBackwardTimeBox());
        }
    }

    /**
     * Get the start time of the timeline bounded by the visible start time
     */
    private long getBoundedStartTime() {

        long highestStartTime = timeline.getStartTime();
        if (timeline.getVisibleStartTime() > timeline.getStartTime()) {
            highestStartTime = timeline.getVisibleStartTime();
        }

        return highestStartTime;
    }

    /**
     * Get the end time of the timeline bounded by the visible end time
     */
    private long getBoundedEndTime() {

        long lowestEndTime = timeline.getEndTime();
        if (timeline.getVisibleEndTime() < timeline.getEndTime()) {
            lowestEndTime = timeline.getVisibleEndTime();
        }
        return lowestEndTime;
    }

    /**
     * Anyone listening on CURRENT event change will be notified (we have our new current event)
     */
    private void notifyCurrentEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onCurrentEventChanged(currentEvent);
        }
    }

    /**
     * Anyone listening on SCRUB event change will be notified
     */
    private void notifyScrubEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onScrubEventChanged(currentScrubEvent);
        }
    }

    /**
     * Anyone listening on any change in ANY event jump playlist will be notified (back and forward jump)
     */
    private void notifyJumpPlaylistUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistUpdated();
        }
    }

    /**
     * Anyone listening on any change in events found for export
     */
    private void notifyEventsToExportUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onEventsToExportUpdated();
        }
    }

    /**
     * Anyone listening on any loading state change in ANY event jump playlist will be notified (back and forward jump)
     */
    private void notifyJumpPlaylistLoadingChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistLoadingChanged();
        }
    }

    private final JumpPlayListFinder forwardJumpPlayListFinder = new JumpPlayListFinder() {

        @Override
        public void onPlaylistFound(List<EventDb> jumpPlaylist) {

            // The playing event is dropped from the forward list so that a forward jump does not
            // land on the event already playing.
            filterEventsOnCurrentEvent(jumpPlaylist);

            forwardJumpPlaylist.clear();
            forwardJumpPlaylist.addAll(jumpPlaylist);
            notifyJumpPlaylistUpdated();

            // The counter is pre-incremented because attempt 0 makes
            // findFirstJumpToNextEventInTime return at once. With MAXIMUM_TIMEBOX_FETCH at 42,
            // counts 0..41 retry, so at most 42 shifted boxes are searched, 4 hours apart.
            if (jumpPlaylist.isEmpty() && shouldRetryEventFetchForward()) {
                findFirstJumpToNextEventInTime(++findJumpToNextAttempt);
            } else {
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findJumpToNextAttempt = 0;
                synchronized (objectLock) {
                    nextTimeboxInTime = null;
                }
                // The next event search is rerun after the forward list settles. In jump-outside
                // mode it is bounded by the end of the first forward event.
                findNextEventAsync();
            }
        }


        @Override
        public void onTimeboxFound(TimeboxDb matchingTimebox) {

            // A null box means no timebox matched the shifted range. The timeline is asked to
            // create it, and the search resumes from onTimeboxFetched once that box reports DONE.
            if (matchingTimebox == null) {
                synchronized (objectLock) {
                    if (nextTimeboxInTime != null) {
                        // This flag is true when the shifted box extends past the timeline end.
                        boolean createNewBoxTooFarInFuture = timeline.getEndTime() < nextTimeboxInTime.end;
                        timeline.requestATimeBox(nextTimeboxInTime.start, nextTimeboxInTime.end, timeline.getEndTime(), createNewBoxTooFarInFuture);
                    }
                }
                return;
            }

            long startTimestamp = matchingTimebox.getStartTimeMillis();

            // When the center lies inside the box, the search starts at the center so that events
            // before it are not treated as forward jumps.
            if (isCenterWithinTimebox(matchingTimebox)) {
                startTimestamp = timeline.getCenterTime();
            }

            // The end is capped at the timeline end.
            jumpPlaylistFinder.findForwardPlaylistFilteredAsync(startTimestamp, Math.min(matchingTimebox.getEndTimeMillis(), timeline.getEndTime()),
                    true, jumpPlaylistFilter, forwardJumpPlayListFinder);
        }
    };

    private final JumpPlayListFinder backwardJumpPlayListFinder = new JumpPlayListFinder() {

        @Override
        public void onPlaylistFound(List<EventDb> jumpPlaylist) {

            // Unlike the forward list, the current event is not filtered out here.
            backwardJumpPlaylist.clear();
            backwardJumpPlaylist.addAll(jumpPlaylist);
            notifyJumpPlaylistUpdated();

            // If the playlist is empty, retry in an earlier time box
            if (jumpPlaylist.isEmpty() && shouldRetryEventFetchBackward()) {
                // The counter is pre-incremented for the same reason as in the forward search.
                findFirstJumpToPreviousEventInTime(++findJumpToPreviousAttempt);
            } else {
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findJumpToPreviousAttempt = 0;
                synchronized (objectLock) {
                    previousTimeboxInTime = null;
                }
            }
        }

        @Override
        public void onTimeboxFound(TimeboxDb matchingTimebox) {

            if (matchingTimebox == null) {
                synchronized (objectLock) {
                    if (previousTimeboxInTime != null) timeline.requestATimeBox(previousTimeboxInTime.start, previousTimeboxInTime.end, timeline.getEndTime(), false);
                }
                return;
            }

            long endTimestamp = matchingTimebox.getEndTimeMillis();

            // Example: center 100000 gives an end of 98000, so an event starting within the last 2
            // s is not a backward target.
            if (isCenterWithinTimebox(matchingTimebox)) {
                endTimestamp = timeline.getCenterTime() - EVENT_END_TIME_MARGIN_MILLIS;
            }

            // The start is clamped to the timeline start.
            jumpPlaylistFinder.findBackwardPlaylistFilteredAsync(Math.max(timeline.getStartTime(), matchingTimebox.getStartTimeMillis()), endTimestamp,
                    false, jumpPlaylistFilter, backwardJumpPlayListFinder);
        }
    };

    /**
     * Custom event finder listener
     */
    private final EventFinder.EventFinderListener eventFinderListener = new EventFinder.EventFinderListener() {

        @Override
        public void onEventToPlayFound(EventDb eventToPlay) {
            if (allowJumpOutsideVisibleTimeline) {
                // In jump-outside mode the event is accepted whatever the current timebox status
                // is.
                currentEvent = eventToPlay;
            } else {
                // The current event is only set once the current time box is done
                currentEvent = timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE ? null : eventToPlay;
            }
            AxisLog.d(String.format("New current event %s.", (currentEvent != null ? "with id: " + currentEvent.getId() : "is null")));
            notifyCurrentEventChanged();
        }

        @Override
        public void onScrubEventFound(EventDb scrubEvent) {

            // If the current time box is not done, clear any current scrub event.
            if (timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE) {
                if (currentScrubEvent != null) {
                    currentScrubEvent = null;
                    notifyScrubEventChanged();
                }
            } else if ((currentScrubEvent == null) ^ (scrubEvent == null) ||
                    (scrubEvent != null && !scrubEvent.getId().equals(currentScrubEvent.getId()))) {
                currentScrubEvent = scrubEvent;
                notifyScrubEventChanged();
            }
        }

        @Override
        public void onEventsToExportFound(List<EventDb> eventsToExport) {
            exportEvents.clear();
            exportEvents.addAll(eventsToExport);
            notifyEventsToExportUpdated();
        }

        @Override
        public void onPlaylistFound(List<EventDb> eventList) {
            // eventFinderListener is never used to find playlist
        }

        @Override
        public void onTimeboxFound(final TimeboxDb matchingTimebox) {

            // Only jump-outside mode issues this timebox fetch, from updateJumpPlaylistsAsync.
            if (!allowJumpOutsideVisibleTimeline) return;

            synchronized (objectLock) {
                currentTimebox = matchingTimebox;
            }

            if (matchingTimebox != null) {
                // The forward search ends at the earlier of box end and timeline end, and the
                // backward search starts at the later of box start and timeline start. With no
                // box, the visible bounds are used instead.
                updateForwardJumpPlaylistFromCenterTimeAsync(Math.min(matchingTimebox.getEndTimeMillis(), timeline.getEndTime()));
                updateBackwardJumpPlaylistToCenterTimeAsync(Math.max(matchingTimebox.getStartTimeMillis(), timeline.getStartTime()));

            } else {
                updateForwardJumpPlaylistFromCenterTimeAsync(getBoundedEndTime());
                updateBackwardJumpPlaylistToCenterTimeAsync(getBoundedStartTime());
            }
        }
    };

    /**
     * Listen to any status changes to the time box. We want to make sure that when we have this "current" time box the jump
     * playlists are also fetched.
     */
    private final TimeboxStatusChangedListener timeboxStatusChangedListener = new TimeboxStatusChangedListener() {

        private boolean isUpdateJumpPlaylistNeeded(UiTimebox timebox) {
            synchronized (objectLock) {
                // The lists are refreshed when no timebox is current or the changed box starts
                // where the current one starts.
                return currentTimebox == null || timebox.start == currentTimebox.getStartTimeMillis();
            }
        }

        @Override
        public void onTimeboxFetched(UiTimebox timebox) {
            // Continue the search for the first forward and backward jump events once a requested time box is fetched
            if (timebox.getStatus() == TimeboxStatus.DONE) {
                synchronized (objectLock) {
                    // Forward continuation needs an exact start match, while backward continuation
                    // accepts any fetched box starting at or before the shifted start. This is
                    // called while holding objectLock, and the findFirst methods lock it again,
                    // which Java monitors allow because they are reentrant.
                    if (nextTimeboxInTime != null && timebox.start == nextTimeboxInTime.start) {
                        findFirstJumpToNextEventInTime(findJumpToNextAttempt);
                    }
                    if (previousTimeboxInTime != null && timebox.start <= previousTimeboxInTime.start) {
                        findFirstJumpToPreviousEventInTime(findJumpToPreviousAttempt);
                    }
                }
            }
        }

        @Override
        public void onTimeboxStatusChanged(UiTimebox currentTimebox) {
            if (currentTimebox.getStatus() == TimeboxStatus.DONE) {
                if (EventProvider.this.currentEvent == null) {
                    // A next event search runs only while no event is set, so an event already
                    // playing is not replaced.
                    findNextEventAsync();
                }
                if (isUpdateJumpPlaylistNeeded(currentTimebox)) {
                    // Update playlist if not already loading, playlist will also be updated on onTimelineAnimationStopped
                    if (!isBackwardPlaylistLoading && !isForwardPlaylistLoading) {
                        // Loading already in progress is left alone, and
                        // onTimelineAnimationStopped refreshes the lists later.
                        updateJumpPlaylistsAsync();
                    } else {
                        AxisLog.d("Ignored updating playlists after UI timebox was done, loading already ongoing");
                    }
                }
                findEventsToExportAsync();
                findCurrentScrubEventAsync();
            }
        }
    };

    /**
     * Helper to listen for interaction on the timeline, finding the scrub event when interaction starts and the next
     * event and jump playlists when the timeline stops.
     */
    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onTimelineZoomed() {
            //noop
        }

        @Override
        public void onTimelineScrolled(int reason) {
            //noop
        }

        @Override
        public void onTimelineStopped() {
            // The stale box is cleared first so that the shifted searches started before the
            // scroll end at their next step.
            clearCurrentTimebox();
            findNextEventAsync();
            updateJumpPlaylistsAsync();
        }

        @Override
        public void onTimelineClick(long clickX, long clickY) {
            //noop
        }

        @Override
        public void onUserInteractionStarted() {
            findCurrentScrubEventAsync();
        }
    };

    /**
     * Helper to listen for time change on the timeline. During user interaction the scrub event is searched,
     * otherwise forward and backward playlist updates are checked.
     */
    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {
        /** Minimum time difference between two handled time changes outside user interaction */
        private static final long MIN_TIMESTAMP_DIFF_MILLIS = 1000;

        private long lastTimeStamp;

        @Override
        public void onTimeChanged(long currentTime) {

            if (timeline.isUserInteractionOngoing()) {
                lastTimeStamp = currentTime;
                findCurrentScrubEventAsync();
                return;
            }

            // Only update the jump playlists if the time has changed enough since the last update
            if (Math.abs(currentTime - lastTimeStamp) >= MIN_TIMESTAMP_DIFF_MILLIS) {
                lastTimeStamp = currentTime;

                if (allowJumpOutsideVisibleTimeline) {
                    // The playing event goes to the backward list only while it has not ended and
                    // its type is not excluded by the jump filter. Example with start 50000: it is
                    // added once the time passes 50000 if the backward list is empty, otherwise
                    // once it passes 52000.
                    if (currentEvent != null && currentEvent.getEndTimeMillis() > currentTime && !jumpPlaylistFilter.contains(currentEvent.getUiEventType())) {
                        if (backwardJumpPlaylist.isEmpty() && currentEvent.getStartTimeMillis() < currentTime) {
                            updateBackPlaylist(currentEvent);
                        } else if (currentEvent.getStartTimeMillis() + EVENT_START_TIME_MARGIN_MILLIS < currentTime) {
                            updateBackPlaylist(currentEvent);
                        }
                    } else if (!forwardJumpPlaylist.isEmpty() && forwardJumpPlaylist.get(0).getStartTimeMillis() < currentTime) {
                        updateBackPlaylist(forwardJumpPlaylist.remove(0));
                    }
                } else {
                    updateJumpPlaylistsAsync();
                }
            }
        }

        @Override
        public void onTimelineAnimationStopped() {
            // The UI timeboxes are refreshed before the playlists are searched again.
            timeline.updateUiTimeboxes(false);
            updateJumpPlaylistsAsync();
        }

        @Override
        public void onEndTimeReached() {
            //noop
        }
    };

    private void filterEventsOnCurrentEvent(List<EventDb> jumpPlaylist) {
        EventDb currentEvent = this.currentEvent;
        // Filtering applies only once the center has reached the original start of the current
        // event. Id and start time must both match, so the same id at another start is kept.
        if (currentEvent != null && timeline.getCenterTime() >= currentEvent.getOriginalStartTimeMillis()) {
            Iterator<EventDb> iterator = jumpPlaylist.iterator();
            while (iterator.hasNext()) {
                EventDb event = iterator.next();
                if (currentEvent.getId().equals(event.getId()) && currentEvent.getStartTimeMillis() == event.getStartTimeMillis()) {
                    iterator.remove();
                }
            }
        }
    }

    private ExecutorService lazyLoadExecutorForwardTimeBox() {
        // The executors are created lazily, one per direction, each with a single thread, so
        // fetches in one direction run one after another.
        if (timeboxForwardExecutor == null) {
            timeboxForwardExecutor = Executors.newSingleThreadExecutor();
        }
        return timeboxForwardExecutor;
    }

    private ExecutorService lazyLoadExecutorBackwardTimeBox() {
        if (timeboxBackwardExecutor == null) {
            timeboxBackwardExecutor = Executors.newSingleThreadExecutor();
        }
        return timeboxBackwardExecutor;
    }

    private boolean shouldRetryEventFetchForward() {
        // Retries happen only in jump-outside mode and while the counter is below 42.
        return MAXIMUM_TIMEBOX_FETCH > findJumpToNextAttempt && allowJumpOutsideVisibleTimeline;
    }

    private boolean shouldRetryEventFetchBackward() {
        return MAXIMUM_TIMEBOX_FETCH > findJumpToPreviousAttempt && allowJumpOutsideVisibleTimeline;
    }

    private boolean isCenterWithinTimebox(TimeboxDb box) {
        // The bounds are strict, so a center exactly at the box start or end counts as outside.
        return timeline.getCenterTime() < box.getEndTimeMillis() && timeline.getCenterTime() > box.getStartTimeMillis();
    }

    private void findNextEvent(long endTimeMillis) {
        // Near the end of the current event, the search starts from its end so that the ending
        // event is not found again.
        long timeToFindFrom = isCloseToEndOfEvent() ? currentEvent.getEndTimeMillis() : timeline.getCenterTime();
        eventFinder.findNextEventToPlayAsync(timeToFindFrom, endTimeMillis,
                (long) timeline.getMillisPerPixel(), true, eventFinderListener);
    }

    private void clearCurrentTimebox() {
        synchronized (objectLock) {
            this.currentTimebox = null;
        }
    }

    private void updateBackPlaylist(EventDb moveNextEvent) {
        // contains uses EventDb.equals, which keeps repeated time changes from adding the same
        // event twice.
        if (backwardJumpPlaylist.contains(moveNextEvent)) {
            return;
        }
        backwardJumpPlaylist.add(moveNextEvent);
        notifyJumpPlaylistUpdated();
    }

    private abstract class JumpPlayListFinder implements EventFinder.EventFinderListener {

        @Override
        public void onEventToPlayFound(EventDb eventToPlay) {
            // NoOp
        }

        @Override
        public void onScrubEventFound(EventDb scrubEvent) {
            // NoOp
        }

        @Override
        public void onEventsToExportFound(List<EventDb> exportEvents) {
            // NoOp
        }
    }
}
