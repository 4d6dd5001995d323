/*
 * Tests EventProvider against events saved in EventDb on a TimelineView: which event is current,
 * what the forward and backward jump playlists hold, and which events fall between the punch times
 * for export. Each test saves events on its own day and node, builds a timeline around a center
 * time and wraps an EventProvider in Provider, which counts playlist and export updates. Since the
 * provider works on background threads, the tests wait through until, and jumpThrough walks a
 * playlist one jump at a time, waiting for an export find after each jump so the current event has
 * settled.
 */
package com.dortedex.lib.timeline

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicInteger

/**
 * The library logs through android.util.Log, so the tests run in Robolectric; they need no app. Each test has its
 * own day and camera node.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventProviderTest {
    private val min = 60_000L
    private val hour = 60 * min

    private fun day(n: Int) = 1_767_600_000_000L + n * 24 * hour // 08:00 UTC, the start of a four-hour timebox

    private fun event(node: String, id: String, start: Long, end: Long, type: UiEventType = UiEventType.EVENT) =
        EventDb.save(node, EventDb(id, type, start, start, end))

    /**
     * Polls every 10 ms and fails with "timed out" after 5 s.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** An EventProvider with the defaults, counting its playlist and export updates. */
    private inner class Provider(node: String, timeline: TimelineView, scrubFilter: Set<UiEventType>? = null,
                                 jumpFilter: Set<UiEventType>? = null) : EventProvider.EventProviderListener {
        /**
         * Registered as its own listener, so the counters below see every update.
         */
        val provider = EventProvider(node, 1000, timeline, null, null, null, scrubFilter, jumpFilter).also { it.addEventProviderListener(this) }
        val playlistUpdates = AtomicInteger()
        private val exportUpdates = AtomicInteger()

        override fun onCurrentEventChanged(currentEvent: EventDb?) {}
        override fun onScrubEventChanged(scrubEvent: EventDb?) {}
        override fun onJumpPlaylistUpdated() { playlistUpdates.incrementAndGet() }
        override fun onEventsToExportUpdated() { exportUpdates.incrementAndGet() }
        override fun onJumpPlaylistLoadingChanged() {}

        /** Finds the events to export and waits for them: the event finds asked before have then been delivered. */
        fun findEventsToExport() {
            // Read before the call, so an update already counted does not end the wait.
            val before = exportUpdates.get()
            provider.findEventsToExportAsync()
            until { exportUpdates.get() > before }
        }

        /** Jumps through one playlist, forward from its head or backward from its tail: the events made current. */
        fun jumpThrough(forward: Boolean): List<String> {
            val ids = mutableListOf<String>()
            // Loops until no event is left in that direction; the collected ids are the playlist
            // in jump order.
            while (if (forward) provider.forwardJumpEventExists() else provider.backwardJumpEventExists()) {
                if (forward) provider.jumpToNextEvent() else provider.jumpToPreviousEvent()
                findEventsToExport()
                ids += provider.currentEvent.id
            }
            return ids
        }
    }

    @Test
    fun findsEventToPlayJumpPlaylistsAndEventsToExport() {
        val t = day(0)
        // Two-minute events starting at 5, 19, 30 and 45 min.
        for ((id, at) in listOf("a" to 5, "b" to 19, "c" to 30, "d" to 45)) event("job", id, t + at * min, t + (at + 2) * min)
        // Center at 20 min falls inside "b" (19 to 21 min); the punch times 4 to 20 min take in
        // "a" and "b".
        val timeline = TimelineView(t, t + hour, 1000, 3600.0, false).apply { setCenterTime(t + 20 * min); setPunchTimes(t + 4 * min, t + 20 * min) }
        val job = Provider("job", timeline)
        // Waits until the provider has loaded its backward playlist.
        until { job.provider.backwardJumpEventExists() }
        job.findEventsToExport()

        assertEquals("b", job.provider.currentEvent.id)
        assertEquals(listOf("a", "b"), job.provider.exportEvents.map { it.id })
        // Forward from "b" are the later events, backward from it "b" itself and then "a".
        assertEquals(listOf("c", "d"), job.jumpThrough(forward = true))
        assertEquals(listOf("b", "a"), job.jumpThrough(forward = false))
    }

    @Test
    fun endMargin_backwardPlaylistEndsTwoSecondsBeforeCenter_nextEventFoundFromEndOfEndingEvent() {
        // Events relative to c: "early" 60 to 50 s before, "ending" 30 s before to 1 s after,
        // "just" 1 s before to 1 s after, "following" 5 to 20 s after.
        val c = day(2) + 20 * min
        event("end", "early", c - 60000, c - 50000)
        event("end", "ending", c - 30000, c + 1000)
        event("end", "just", c - 1000, c + 1000)
        event("end", "following", c + 5000, c + 20000)
        // Center 9 s before c, where only "ending" runs.
        val timeline = TimelineView(c - hour, c + hour, 1000, 600.0, false).apply { setCenterTime(c - 9000) }
        val end = Provider("end", timeline)
        until { end.provider.backwardJumpEventExists() }
        end.findEventsToExport()
        assertEquals("ending", end.provider.currentEvent.id)

        val updates = end.playlistUpdates.get()
        timeline.setCenterTime(c)
        // At c, after two playlist updates, the current event is "following", not "ending" or
        // "just".
        until { end.playlistUpdates.get() == updates + 2 && end.provider.currentEvent.id == "following" }
        // "just" started 1 s before the center, so the backward playlist holds only "ending" and
        // "early".
        assertEquals(listOf("ending", "early"), end.jumpThrough(forward = false))
    }

    @Test
    fun startMargin_playingEventJoinsBackwardPlaylistTwoSecondsAfterItsStart() {
        // "before" runs 10 to 9 min before c, "next" 1 to 5 min after c.
        val c = day(4) + 20 * min
        event("start", "before", c - 10 * min, c - 9 * min)
        event("start", "next", c + min, c + 5 * min)
        val timeline = TimelineView(c - hour, c + hour, 100, 1000.0, true).apply { setCenterTime(c) }
        val start = Provider("start", timeline)
        until { start.provider.currentEvent?.id == "next" && start.provider.backwardJumpEventExists() && !start.provider.isBackwardPlaylistLoading }
        val updates = start.playlistUpdates.get()

        // One second into "next": no playlist update yet.
        timeline.setCenterTime(c + min + 1000)
        assertEquals(updates, start.playlistUpdates.get())
        // Three seconds into "next": exactly one update, and "next" heads the backward playlist.
        timeline.setCenterTime(c + min + 3000)
        assertEquals(updates + 1, start.playlistUpdates.get())
        assertEquals(listOf("next", "before"), start.jumpThrough(forward = false))
    }

    @Test
    fun playlistOrder_outsideVisibleTimelineSearchesShiftedTimeboxes_cleanupEndsTheFetchThreads() {
        // Events lie 4 to 6 h from the center and are saved out of time order.
        val c = day(6) + 2 * hour // 10:00, in the box 08:00-12:00
        // Threads alive before the provider, so its fetch threads can be told apart.
        val before = Thread.getAllStackTraces().keys
        event("order", "b0", c - 5 * hour - 30 * min, c - 5 * hour)
        event("order", "f2", c + 5 * hour + 30 * min, c + 6 * hour)
        event("order", "b1", c - 4 * hour - 30 * min, c - 4 * hour)
        event("order", "f1", c + 4 * hour + 30 * min, c + 5 * hour)
        val order = Provider("order", TimelineView(c - 12 * hour, c + 12 * hour, 100, 1000.0, true).apply { setCenterTime(c) })
        until { order.provider.currentEvent?.id == "f1" && order.provider.backwardJumpEventExists() && !order.provider.isBackwardPlaylistLoading }

        // Both playlists come out in time order outward from the center: f1 then f2, b1 then b0.
        assertEquals(listOf("f1", "f2"), order.jumpThrough(forward = true))
        assertEquals(listOf("b1", "b0"), order.jumpThrough(forward = false))

        val fetchThreads = Thread.getAllStackTraces().keys.filter { it !in before && !it.isDaemon }
        // Exactly two new non-daemon threads; cleanup must end both within 5 s each.
        assertEquals(2, fetchThreads.size)
        order.provider.cleanup()
        fetchThreads.forEach { it.join(5000) }
        assertEquals(listOf<Thread>(), fetchThreads.filter { it.isAlive })
    }

    @Test
    fun filters_jumpFilterLeavesTypesOutOfPlaylists_scrubFilterOutOfScrubEvent() {
        val c = day(8) + 20 * min
        // Around c: "continuous" spans 10 min each way and "event" 1 min each way; "back" lies
        // behind, "forwardContinuous" and "forward" ahead.
        event("filter", "continuous", c - 10 * min, c + 10 * min, UiEventType.CONTINUOUS)
        event("filter", "event", c - min, c + min)
        event("filter", "back", c - 5 * min, c - 4 * min)
        event("filter", "forwardContinuous", c + 2 * min, c + 5 * min, UiEventType.CONTINUOUS)
        event("filter", "forward", c + 3 * min, c + 4 * min)
        val timeline = TimelineView(c - hour, c + hour, 1000, 3600.0, false).apply { setCenterTime(c) }
        // Scrub filter EVENT, jump filter CONTINUOUS.
        val filter = Provider("filter", timeline, EnumSet.of(UiEventType.EVENT), EnumSet.of(UiEventType.CONTINUOUS))
        until { filter.provider.backwardJumpEventExists() }
        filter.findEventsToExport()
        // Of the two events covering c, "event" is current.
        assertEquals("event", filter.provider.currentEvent.id)

        timeline.setUserInteractionOngoing(true)
        // While the user is interacting, the scrub event is "continuous", as the scrub filter
        // leaves "event" out.
        until { filter.provider.currentScrubEvent?.id == "continuous" }
        // The jump filter leaves CONTINUOUS events out: forward holds only "forward", backward
        // "event" then "back".
        assertEquals(listOf("forward"), filter.jumpThrough(forward = true))
        assertEquals(listOf("event", "back"), filter.jumpThrough(forward = false))
    }
}
