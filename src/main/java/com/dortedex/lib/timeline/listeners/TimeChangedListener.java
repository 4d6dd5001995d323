/*
 * Callbacks for timeline moves; onTimeChanged receives the clamped center time.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimeChangedListener {
    void onTimeChanged(long currentTime);
    void onTimelineAnimationStopped();
    void onEndTimeReached();
}
