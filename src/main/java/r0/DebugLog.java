package r0;

import com.android.volley.VolleyLog;

/** The HTTP queue's error log. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void error(String message) {
        // The message is passed as an argument, so a "%" in it is not read as a format.
        VolleyLog.e("%s", message);
    }
}
