/*
 * Stand-in for the phone maker's analytics SDK tracker (com.vivo.analytics.VivoSDKTracker) that
 * the HTTP-DNS monitor (monitor/DefaultCollector) reports to. Only the members the app calls.
 * Events are kept per app id and logged; manualReport hands the queued events over (to the log)
 * and empties the queue. Nothing leaves the device.
 */
package com.vivo.analytics;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.single.SingleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VivoSDKTracker {
    private static final String TAG = "VivoSDKTracker";
    private static final Map<String, Config> CONFIGS = new HashMap<>();
    private static final Map<String, String> VERSIONS = new HashMap<>();
    private static final Map<String, List<SingleEvent>> PENDING = new HashMap<>();
    private static Context context;

    private VivoSDKTracker() {
    }

    public static synchronized void setConfig(String appId, Config config) {
        CONFIGS.put(appId, config);
    }

    public static synchronized void init(Context ctx, String appId, String version) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        VERSIONS.put(appId, version);
        Log.i(TAG, "init appId=" + appId + ", version=" + version + ", config=" + CONFIGS.get(appId));
    }

    public static synchronized void onDelayEvent(String appId, SingleEvent event) {
        if (!VERSIONS.containsKey(appId)) {
            throw new IllegalStateException("tracker " + appId + " is not initialised");
        }
        List<SingleEvent> events = PENDING.get(appId);
        if (events == null) {
            events = new ArrayList<>();
            PENDING.put(appId, events);
        }
        events.add(event);
    }

    /**
     * Reports the queued events of appId now; returns how many were reported.
     */
    public static synchronized int manualReport(String appId) {
        List<SingleEvent> events = PENDING.remove(appId);
        int count = events == null ? 0 : events.size();
        if (events != null) {
            Config config = CONFIGS.get(appId);
            String url = config != null ? config.singleDelayUrl : null;
            for (SingleEvent event : events) {
                Log.i(TAG, "report " + appId + " to " + url + ": " + event);
            }
        }
        return count;
    }

    /**
     * Events of appId queued and not yet reported (for tests).
     */
    public static synchronized List<SingleEvent> getPendingEvents(String appId) {
        List<SingleEvent> events = PENDING.get(appId);
        return events == null ? new ArrayList<SingleEvent>() : new ArrayList<>(events);
    }
}
