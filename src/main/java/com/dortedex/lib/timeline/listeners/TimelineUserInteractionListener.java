/*
 * Timeline touch callbacks; TimelineView calls onUserInteractionStarted or onTimelineStopped as
 * interaction starts or stops.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimelineUserInteractionListener {
    void onTimelineZoomed();
    void onTimelineScrolled(int reason);
    void onTimelineStopped();
    void onTimelineClick(long clickX, long clickY);
    void onUserInteractionStarted();
}
