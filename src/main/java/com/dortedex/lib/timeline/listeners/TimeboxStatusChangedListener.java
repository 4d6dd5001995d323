package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.content.UiTimebox;

public interface TimeboxStatusChangedListener {
    /** A requested timebox was fetched */
    void onTimeboxFetched(UiTimebox timebox);
    /** The status of the timebox at the center time changed */
    void onTimeboxStatusChanged(UiTimebox currentTimebox);
}
