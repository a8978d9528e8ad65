/*
 * Stand-in for the phone maker's analytics SDK log switch (com.vivo.vcodecommon.logcat.LogCtrl),
 * which is not available. Only the member the app calls: whether verbose SDK logging is on, read
 * from the platform's per-tag log level (setprop log.tag.VCodeLog DEBUG).
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public final class LogCtrl {
    private static final String TAG = "VCodeLog";

    private LogCtrl() {
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
