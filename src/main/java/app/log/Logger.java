package app.log;

import android.util.Log;

/** Debug log of the spring (rebound) classes. */
public final class Logger {
    private Logger() {
    }

    /**
     * Writes at debug level to the Android log, with tag unchanged.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
