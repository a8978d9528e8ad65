/*
 * Stand-in for the phone maker's analytics SDK single event (com.vivo.analytics.single.SingleEvent),
 * used by monitor/DefaultCollector: an event id, two labels and its parameters.
 */
package com.vivo.analytics.single;

import java.util.HashMap;
import java.util.Map;

public final class SingleEvent {
    public final String eventId;
    public final String label;
    public final String extra;
    public final Map<String, String> params;
    public final long time = System.currentTimeMillis();

    public SingleEvent(String eventId, String label, String extra, Map<String, String> params) {
        this.eventId = eventId;
        this.label = label;
        this.extra = extra;
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    @Override
    public String toString() {
        return "SingleEvent{eventId=" + eventId + ", label=" + label + ", extra=" + extra + ", time=" + time
                + ", params=" + params + "}";
    }
}
