package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Finds events of a camera node, in the background. The events found are ordered by the comparator given, and by
 * start time where it ranks them equal. A filter is the set of event types left out.
 */
public class EventFinder {

    public static final Set<UiEventType> NO_FILTER = Collections.emptySet();

    public interface EventFinderListener {
        void onEventToPlayFound(EventDb eventToPlay);
        void onScrubEventFound(EventDb scrubEvent);
        void onEventsToExportFound(List<EventDb> eventsToExport);
        void onPlaylistFound(List<EventDb> eventList);
        void onTimeboxFound(TimeboxDb matchingTimebox);
    }

    private final String cameraNodeId;
    private final Comparator<EventDb> comparator;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventFinder");
        thread.setDaemon(true);
        return thread;
    });
    /** Raised by cancel(), so that finds started before it deliver no result */
    private final AtomicInteger generation = new AtomicInteger();

    public EventFinder(String cameraNodeId, int cameraViewWidth, Comparator<EventDb> comparator) {
        this.cameraNodeId = cameraNodeId;
        this.comparator = comparator;
    }

    /**
     * Drops the results of the finds still running
     */
    public void cancel() {
        generation.incrementAndGet();
    }

    /**
     * Finds the event to play from fromMillis up to toMillis: the first to start, an event running at fromMillis
     * counting as starting there if includeOngoing is set. Of the events starting within one pixel of the first,
     * the comparator picks.
     */
    public void findNextEventToPlayAsync(final long fromMillis, final long toMillis, final long millisPerPixel,
                                         final boolean includeOngoing, final EventFinderListener listener) {
        findAsync(executor, () -> {
            List<EventDb> candidates = new ArrayList<>();
            long firstStart = Long.MAX_VALUE;
            for (EventDb event : sortedEvents(NO_FILTER)) {
                if ((event.getStartTimeMillis() >= fromMillis || includeOngoing && event.getEndTimeMillis() > fromMillis)
                        && event.getStartTimeMillis() <= toMillis) {
                    candidates.add(event);
                    firstStart = Math.min(firstStart, Math.max(event.getStartTimeMillis(), fromMillis));
                }
            }
            for (EventDb event : candidates) {
                if (Math.max(event.getStartTimeMillis(), fromMillis) <= firstStart + millisPerPixel) return event;
            }
            return null;
        }, listener::onEventToPlayFound);
    }

    /**
     * Finds the event running at the given time
     */
    public void findScrubEventFilteredAsync(final long timeMillis, final Set<UiEventType> filter, final EventFinderListener listener) {
        findAsync(executor, () -> {
            for (EventDb event : sortedEvents(filter)) {
                if (event.getStartTimeMillis() <= timeMillis && timeMillis < event.getEndTimeMillis()) return event;
            }
            return null;
        }, listener::onScrubEventFound);
    }

    /**
     * Finds the events running between the punch in and punch out times
     */
    public void findExportEventsAsync(final long punchInMillis, final long punchOutMillis, final EventFinderListener listener) {
        findAsync(executor, () -> {
            List<EventDb> events = new ArrayList<>();
            for (EventDb event : sortedEvents(NO_FILTER)) {
                if (event.getStartTimeMillis() < punchOutMillis && event.getEndTimeMillis() > punchInMillis) events.add(event);
            }
            return events;
        }, listener::onEventsToExportFound);
    }

    /**
     * Finds the events starting from startMillis up to endMillis. A forward list starts from the center time, so
     * an event starting exactly at startMillis is left out of it.
     */
    public void findPlaylistFilteredAsync(final long startMillis, final long endMillis, final boolean forward,
                                          final Set<UiEventType> filter, final EventFinderListener listener) {
        findAsync(executor, () -> {
            List<EventDb> events = new ArrayList<>();
            for (EventDb event : sortedEvents(filter)) {
                long start = event.getStartTimeMillis();
                if ((forward ? start > startMillis : start >= startMillis) && start <= endMillis) events.add(event);
            }
            return events;
        }, listener::onPlaylistFound);
    }

    public void findForwardPlaylistFilteredAsync(long startMillis, long endMillis, boolean forward,
                                                 Set<UiEventType> filter, EventFinderListener listener) {
        findPlaylistFilteredAsync(startMillis, endMillis, forward, filter, listener);
    }

    public void findBackwardPlaylistFilteredAsync(long startMillis, long endMillis, boolean forward,
                                                  Set<UiEventType> filter, EventFinderListener listener) {
        findPlaylistFilteredAsync(startMillis, endMillis, forward, filter, listener);
    }

    /**
     * Finds the stored timebox holding the given time
     */
    public void fetchTimebox(final long timeMillis, final EventFinderListener listener, ExecutorService executorService) {
        findAsync(executorService, () -> TimeboxDb.findAt(timeMillis), listener::onTimeboxFound);
    }

    /**
     * Finds the stored timebox starting where the given box starts
     */
    public void fetchTimebox(final UiTimebox timebox, double millisPerPixel, final EventFinderListener listener,
                             ExecutorService executorService) {
        findAsync(executorService, () -> TimeboxDb.find(timebox.start), listener::onTimeboxFound);
    }

    private <T> void findAsync(ExecutorService executorService, final Supplier<T> find, final Consumer<T> listener) {
        final int started = generation.get();
        executorService.execute(() -> {
            T result = find.get();
            if (started == generation.get()) listener.accept(result);
        });
    }

    private List<EventDb> sortedEvents(Set<UiEventType> filter) {
        List<EventDb> events = new ArrayList<>();
        for (EventDb event : EventDb.getEvents(cameraNodeId)) {
            if (!filter.contains(event.getUiEventType())) events.add(event);
        }
        // Both sorts are stable, so the start time order stays among events the comparator ranks equal
        events.sort(Comparator.comparingLong(EventDb::getStartTimeMillis));
        events.sort(comparator);
        return events;
    }
}
