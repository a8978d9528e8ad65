package t1;

import android.util.Log;

/** Debug trace log of the display code. */
public final class TraceLog {
    private TraceLog() {
    }

    public static void log(String tag, String message) {
        // Debug level under the caller's tag, with nothing prefixed.
        Log.d(tag, message);
    }
}
