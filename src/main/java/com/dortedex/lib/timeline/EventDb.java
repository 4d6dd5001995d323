package com.dortedex.lib.timeline;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event of a camera node. The events are kept in memory, per camera node.
 */
public class EventDb {

    private static final Map<String, List<EventDb>> EVENTS_BY_CAMERA_NODE = new ConcurrentHashMap<>();

    private final String id;
    private final UiEventType uiEventType;
    private final long originalStartTimeMillis;
    private final long startTimeMillis;
    private final long endTimeMillis;

    /**
     * @param originalStartTimeMillis start of the whole event; an event stored in parts shares its id and
     *                                original start between them, each part having its own start time.
     */
    public EventDb(String id, UiEventType uiEventType, long originalStartTimeMillis, long startTimeMillis, long endTimeMillis) {
        this.id = id;
        this.uiEventType = uiEventType;
        this.originalStartTimeMillis = originalStartTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    public static void save(String cameraNodeId, EventDb event) {
        EVENTS_BY_CAMERA_NODE.computeIfAbsent(cameraNodeId, node -> new CopyOnWriteArrayList<>()).add(event);
    }

    static List<EventDb> getEvents(String cameraNodeId) {
        return EVENTS_BY_CAMERA_NODE.getOrDefault(cameraNodeId, Collections.<EventDb>emptyList());
    }

    public String getId() {
        return id;
    }

    public UiEventType getUiEventType() {
        return uiEventType;
    }

    public long getOriginalStartTimeMillis() {
        return originalStartTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }
}
