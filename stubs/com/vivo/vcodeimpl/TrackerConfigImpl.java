/*
 * Stand-in for the phone maker's analytics SDK settings holder (com.vivo.vcodeimpl.TrackerConfigImpl),
 * which is not available. Only the members the app calls; it reads what the app set through the
 * TrackerConfig stand-in.
 */
package com.vivo.vcodeimpl;

import android.content.Context;

import com.vivo.vcode.TrackerConfig;

public final class TrackerConfigImpl {
    private static final TrackerConfigImpl INSTANCE = new TrackerConfigImpl();

    private TrackerConfigImpl() {
    }

    public static TrackerConfigImpl getInstance() {
        return INSTANCE;
    }

    /** The context handed to TrackerConfig.init, or null before it. */
    public Context getContext() {
        return TrackerConfig.getContext();
    }

    public boolean isTrackerEnabled() {
        return TrackerConfig.isTrackerEnabled();
    }
}
