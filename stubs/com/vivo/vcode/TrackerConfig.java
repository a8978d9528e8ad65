/*
 * Stand-in for the phone maker's analytics tracker settings (com.vivo.vcode.TrackerConfig), which
 * is not available. Only the members the app calls. It keeps what the app sets: the on/off switch,
 * the context and identifier source handed to init, and the identifier type set per module.
 */
package com.vivo.vcode;

import android.content.Context;
import android.util.Log;

import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.HashMap;
import java.util.Map;

public final class TrackerConfig {
    private static final String TAG = "TrackerConfig";

    private static volatile boolean trackerEnabled = false;
    private static volatile Context context;
    private static volatile IIdentifier identifier;
    private static volatile boolean initFlag;
    private static final Map<String, Integer> identifierTypes = new HashMap<>();

    private TrackerConfig() {
    }

    /** Switches event recording on or off; Tracker drops every event while it is off. */
    public static void setTrackerEnable(boolean enable) {
        trackerEnabled = enable;
        Log.d(TAG, "setTrackerEnable " + enable);
    }

    public static boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    /** Keeps the application context and the identifier source; flag is kept as the caller gives it. */
    public static void init(Context ctx, boolean flag, IIdentifier iIdentifier) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        initFlag = flag;
        identifier = iIdentifier;
        Log.d(TAG, "init flag:" + flag + ", identifier:" + (iIdentifier == null ? null : iIdentifier.getClass().getName()));
    }

    /** Sets which identifier type the given module's events are sent with. */
    public static void setIdentifier(String moduleId, int type) {
        synchronized (identifierTypes) {
            identifierTypes.put(moduleId, type);
        }
        Log.d(TAG, "setIdentifier " + moduleId + " -> " + type);
    }

    /** The type set for moduleId by setIdentifier, or -1 if none was set. */
    public static int getIdentifierType(String moduleId) {
        synchronized (identifierTypes) {
            Integer type = identifierTypes.get(moduleId);
            return type == null ? -1 : type;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static IIdentifier getIdentifier() {
        return identifier;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static boolean getInitFlag() {
        return initFlag;
    }
}
