package com.torviria.core.utils;

import android.util.Log;

/** Log of the widget library (tag "vcore" unless one is given); debug lines only when enabled. */
public final class LogUtils {
    /**
     * Read once when the class loads. A later change to the log property only has an effect if
     * this field is set again.
     */
    public static boolean debugEnabled = Log.isLoggable("vcore", Log.DEBUG);

    private LogUtils() {
    }

    public static void log(String msg) {
        Log.i("vcore", msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        // Checked on every call, so changing debugEnabled turns debug output on or off at once.
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
