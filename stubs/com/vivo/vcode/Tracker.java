/*
 * Stand-in for the phone maker's analytics tracker facade (com.vivo.vcode.Tracker), which is not
 * available; no analytics server exists either. Only the members the app calls. While
 * TrackerConfig's switch is on, each event handed in is logged and kept in memory (the newest
 * MAX_EVENTS), so that a test can read what the app reported; while it is off, events are dropped.
 */
package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Tracker {
    private static final String TAG = "Tracker";
    public static final int MAX_EVENTS = 500;

    private static final LinkedList<Object> events = new LinkedList<>();

    private Tracker() {
    }

    public static void onSingleEvent(SingleEvent event) {
        record(event);
    }

    public static void onTraceEvent(TraceEvent event) {
        record(event);
    }

    private static void record(Object event) {
        if (event == null) {
            return;
        }
        if (!TrackerConfig.isTrackerEnabled()) {
            Log.d(TAG, "tracker disabled, event dropped: " + event);
            return;
        }
        synchronized (events) {
            events.add(event);
            while (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Log.i(TAG, "event: " + event);
    }

    /** The kept single events, oldest first. */
    public static List<SingleEvent> getSingleEvents() {
        List<SingleEvent> list = new ArrayList<>();
        synchronized (events) {
            for (Object o : events) {
                if (o instanceof SingleEvent) {
                    list.add((SingleEvent) o);
                }
            }
        }
        return list;
    }

    /** The kept trace events, oldest first. */
    public static List<TraceEvent> getTraceEvents() {
        List<TraceEvent> list = new ArrayList<>();
        synchronized (events) {
            for (Object o : events) {
                if (o instanceof TraceEvent) {
                    list.add((TraceEvent) o);
                }
            }
        }
        return list;
    }

    public static void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }
}
