/*
 * Stand-in for the phone maker's analytics single-event bean (com.vivo.vcode.bean.SingleEvent),
 * which is not available. Only the members the app calls: an immutable event with a generated
 * record id; a null parameter map is allowed and read as empty.
 */
package com.vivo.vcode.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SingleEvent {
    private final String moduleId;
    private final String eventId;
    private final long startTime;
    private final long duration;
    private final Map<String, String> params;
    private final String rid = UUID.randomUUID().toString();

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = params == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(params));
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** All parameters of the event; this stand-in adds none to the caller's. */
    public Map<String, String> getAllParams() {
        return params;
    }

    /** The record id, unique per event. */
    public String getRid() {
        return rid;
    }

    @Override
    public String toString() {
        return "SingleEvent{moduleId=" + moduleId + ", eventId=" + eventId + ", startTime=" + startTime
                + ", duration=" + duration + ", params=" + params + ", rid=" + rid + "}";
    }
}
