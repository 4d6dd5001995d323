package com.dortedex.lib.timeline;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The README's example: an EventProvider over an hour of a camera's timeline, centred at 08:20, prints the event
 * to play, the events to export and the jump playlists (walked by jumping, as a player would). The library logs
 * through android.util.Log, so the example runs in Robolectric (it needs no app).
 */
public class TimelineExample {

    static final long T0 = 1767600000000L; // 2026-01-05 08:00 UTC
    static final long MIN = 60000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Run {
        @Test
        public void run() throws InterruptedException {
            String camera = "camera-1";
            EventDb.save(camera, new EventDb("e1", UiEventType.EVENT, T0 + 5 * MIN, T0 + 5 * MIN, T0 + 6 * MIN));
            EventDb.save(camera, new EventDb("e2", UiEventType.CONTINUOUS, T0 + 10 * MIN, T0 + 10 * MIN, T0 + 12 * MIN));
            EventDb.save(camera, new EventDb("e3", UiEventType.EVENT, T0 + 19 * MIN, T0 + 19 * MIN, T0 + 25 * MIN));
            EventDb.save(camera, new EventDb("e4", UiEventType.EVENT, T0 + 30 * MIN, T0 + 30 * MIN, T0 + 31 * MIN));
            EventDb.save(camera, new EventDb("e5", UiEventType.CONTINUOUS, T0 + 40 * MIN, T0 + 40 * MIN, T0 + 41 * MIN));
            EventDb.save(camera, new EventDb("e6", UiEventType.EVENT, T0 + 45 * MIN, T0 + 45 * MIN, T0 + 46 * MIN));

            // 08:00 to 09:00, 1000 px of 3.6 s each: the whole hour is visible
            TimelineView timeline = new TimelineView(T0, T0 + 60 * MIN, 1000, 3600, false);
            timeline.setCenterTime(T0 + 20 * MIN);
            timeline.setPunchTimes(T0 + 10 * MIN + 30000, T0 + 20 * MIN);

            // Null comparators and scrub filter: the defaults. The jump playlists leave continuous recording out.
            final EventProvider provider = new EventProvider(camera, 1000, timeline, null, null, null, null,
                    EnumSet.of(UiEventType.CONTINUOUS));
            // The finds run in the background: the backward playlist comes last, then the events to export.
            await(provider::backwardJumpEventExists);
            provider.findEventsToExportAsync();
            await(() -> !provider.getExportEvents().isEmpty());

            System.out.println("Event to play:    " + describe(provider.getCurrentEvent()));
            System.out.println("Events to export: " + describe(provider.getExportEvents()));

            final AtomicInteger currentEventChanges = new AtomicInteger();
            provider.addEventProviderListener(new EventProvider.EventProviderListener() {
                public void onCurrentEventChanged(EventDb currentEvent) { currentEventChanges.incrementAndGet(); }
                public void onScrubEventChanged(EventDb scrubEvent) { }
                public void onJumpPlaylistUpdated() { }
                public void onEventsToExportUpdated() { }
                public void onJumpPlaylistLoadingChanged() { }
            });
            // A jump makes the event current at once, then looks up the event to play from there in the background.
            StringBuilder forward = new StringBuilder();
            while (provider.forwardJumpEventExists()) {
                int changes = currentEventChanges.get();
                provider.jumpToNextEvent();
                await(() -> currentEventChanges.get() == changes + 2);
                forward.append(describe(provider.getCurrentEvent())).append(' ');
            }
            StringBuilder backward = new StringBuilder();
            while (provider.backwardJumpEventExists()) {
                int changes = currentEventChanges.get();
                provider.jumpToPreviousEvent();
                await(() -> currentEventChanges.get() == changes + 2);
                backward.append(describe(provider.getCurrentEvent())).append(' ');
            }
            System.out.println("Jumps forward:    " + forward);
            System.out.println("Jumps backward:   " + backward);
            provider.cleanup();
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) Thread.sleep(10);
    }

    static String describe(EventDb event) {
        return event.getId() + " " + event.getUiEventType() + " " + clock(event.getStartTimeMillis()) + "-"
                + clock(event.getEndTimeMillis());
    }

    static String clock(long time) {
        long minutes = (time - T0) / MIN;
        return String.format("%02d:%02d", 8 + minutes / 60, minutes % 60);
    }

    static String describe(List<EventDb> events) {
        StringBuilder text = new StringBuilder();
        for (EventDb event : events) text.append(describe(event)).append(' ');
        return text.toString();
    }
}
