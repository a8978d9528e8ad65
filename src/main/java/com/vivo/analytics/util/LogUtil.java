/*
 * Static logging front end. It prefixes each tag with "VivoData." and hands the message to
 * LogBackend at the matching level, but only while LogConfig.enabled is true. Each method returns
 * the backend's result, or -1 when logging is off, so callers can tell that nothing was written. s
 * is gated by LogConfig.traceEnabled instead and writes at info level. The error overloads that
 * take a Throwable flatten it to a stack-trace string appended after the message.
 */
package com.vivo.analytics.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.log.impl.LogBackend;

import java.io.File;

@NoPorGuard
public final class LogUtil {

    private static final String EVENT_TAG = "VivoData.EventLog";
    private static final String LOG_TAG = "VivoData.";

    private static final String LOG_FILE_DIRECTORY = "log";
    private static final String REG = "@";
    /**
     * Two placeholders joined by an underscore under the log directory. For example, the arguments
     * "a" and "b" give "log/a_b.txt".
     */
    private static final String LOG_FILE = LOG_FILE_DIRECTORY + "/%s_%s.txt";
    private static final long LOG_MAX_LENGTH = 100000000L;
    private static final Object LOCK = new Object();
    private static final Object FILE_LOCK = new Object();
    private static File sLogFile = null;

    private static HandlerThread sHandlerThread = null;
    private static Handler sHandler = null;

    /**
     * Only static methods are used, so instances are never created.
     */
    private LogUtil() {
    }

    public static int e(String tag, String msg) {
        if (LogConfig.enabled) {
            // The tag "ExIdentifier" becomes "VivoData.ExIdentifier" in the backend.
            return LogBackend.error(LOG_TAG + tag, msg);
        }
        return -1;
    }

    public static int e(String tag, Throwable tr) {
        // A throwable with no message still gets the placeholder text "none!" ahead of its trace.
        return e(tag, "none!", tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (LogConfig.enabled) {
            // The stack trace starts on its own line, after the message.
            return LogBackend.error(LOG_TAG + tag, msg + "\n" + getThrowable(tr));
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        if (LogConfig.enabled) {
            return LogBackend.warn(LOG_TAG + tag, msg);
        }
        return -1;
    }

    public static int d(String tag, String msg) {
        if (LogConfig.enabled) {
            return LogBackend.debug(LOG_TAG + tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (LogConfig.enabled) {
            return LogBackend.info(LOG_TAG + tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (LogConfig.enabled) {
            return LogBackend.info(LOG_TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int v(String tag, String msg) {
        if (LogConfig.enabled) {
            return LogBackend.verbose(LOG_TAG + tag, msg);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (LogConfig.enabled) {
            return LogBackend.verbose(LOG_TAG + tag, msg, tr);
        }
        return -1;
    }

    public static int s(String tag, String msg) {
        // Tracing is controlled separately from the general enabled flag. It can therefore log
        // while the other methods are silent, and the reverse.
        if (LogConfig.traceEnabled) {
            return LogBackend.info(LOG_TAG + tag, msg);
        }
        return -1;
    }

    private static String getThrowable(Throwable e) {
        return LogBackend.getStackTraceString(e);
    }
}
