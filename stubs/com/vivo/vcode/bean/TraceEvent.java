/*
 * Stand-in for the phone maker's analytics trace-event bean (com.vivo.vcode.bean.TraceEvent),
 * which is not available. Only the members the app calls; a null parameter map is allowed and
 * read as empty.
 */
package com.vivo.vcode.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TraceEvent {
    private final String moduleId;
    private final String eventId;
    private final Map<String, String> params;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(params));
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "TraceEvent{moduleId=" + moduleId + ", eventId=" + eventId + ", params=" + params + "}";
    }
}
