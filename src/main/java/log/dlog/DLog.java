/*
 * Process-wide logger that reads its switches once from system properties in the static
 * initializer. It then formats each message, splits it into 4000-character pieces and routes every
 * piece to VLog and, when one is set, to a FileLogger. The property-derived flags are final, so
 * property changes take effect only in a new process, while logPrefix and fileLogger stay
 * assignable. error, info and warn are thin wrappers that pass no throwable.
 */
package log.dlog;

import android.util.Log;

import sysutil.SystemProps;

import vivo.util.VLog;

public final class DLog {

    public static final boolean logCtrl;
    public static final boolean fileLogEnabled;
    public static final boolean logEnabled;
    public static boolean overrideEnabled;
    public static final boolean sensitiveLog;
    public static final boolean tagEnabled;
    public static final boolean threadEnabled;
    public static final boolean packageEnabled;
    public static final int maxFileSize;
    public static String logPrefix;
    public static FileLogger fileLogger;

    static {
        // Only the exact string "yes" turns this on; it gates debug and verbose output to logcat.
        logCtrl = "yes".equals(SystemProps.getString("persist.sys.log.ctrl", "no"));
        overrideEnabled = false;
        fileLogEnabled = SystemProps.getBoolean("persist.httpdns.file.log", false);
        int size = -1;
        try {
            // The getInt reflection handle is cached in SystemProps so later readers skip the
            // lookup; any failure leaves the size at -1.
            if (SystemProps.getIntMethod == null) {
                SystemProps.getIntMethod = SystemProps.systemPropertiesClass.getMethod("getInt", String.class, int.class);
            }
            size = (Integer) SystemProps.getIntMethod.invoke(null, "persist.httpdns.file.log.size", -1);
        } catch (Throwable ignored) {
        }
        maxFileSize = size;
        tagEnabled = SystemProps.getBoolean("persist.httpdns.log.gtag", true);
        threadEnabled = SystemProps.getBoolean("persist.httpdns.log.thread", true);
        packageEnabled = SystemProps.getBoolean("persist.httpdns.log.package", true);
        // Needs the property to be exactly "true" and, in addition, either logcat control or file
        // logging switched on.
        logEnabled = SystemProps.getString("prop.httpdns.log", "false").equals("true") && (logCtrl || fileLogEnabled);
        sensitiveLog = SystemProps.getString("prop.httpdns.sensitive.log", "false").equals("true");
        logPrefix = "";
        fileLogger = null;
    }

    public static void error(String tag, String message) {
        writeLog(Log.ERROR, tag, message, null);
    }

    public static void info(String tag, String message) {
        writeLog(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        writeLog(Log.WARN, tag, message, null);
    }

    public static void writeLog(int priority, String tag, String message, Throwable throwable) {
        // With tagEnabled, the caller's tag moves into the message as "[tag]:" and logcat sees the
        // fixed tag chosen below instead.
        final String nullTag = tagEnabled ? "[" + tag + "]:" : "";
        final String nullPrefix = packageEnabled ? "[" + logPrefix + "]" : "";
        final String prefix = nullTag + nullPrefix;
        // Example with all switches on: tag "Net", prefix "app", thread 12 named "main" and
        // message "hi" give "[Net]:[app][12][main] hi".
        final String transferId = threadEnabled ? "[" + Thread.currentThread().getId() + "][" + Thread.currentThread().getName() + "] " : "";
        String finalMsg = prefix + transferId + message;
        final String finalTag = tagEnabled ? "Vhs_HttpDns" : tag;
        // logcat truncates long lines, so the message is written in chunks
        int start, each = 4000;
        // A 9000-character message yields pieces 0-4000, 4000-8000 and 8000-9000; an empty message
        // yields no pieces, so nothing is logged.
        for (start = 0; start < finalMsg.length(); start += each) {
            String segment;
            if (finalMsg.length() < start + each) {
                segment = finalMsg.substring(start);
            } else {
                segment = finalMsg.substring(start, start + each);
            }
            try {
                // Error, info and warning always reach VLog, while debug and verbose reach it only
                // when logCtrl is set, and any other priority is dropped. Every handled level is
                // queued to the file logger when one exists, and the throwable is attached to each
                // piece.
                switch (priority) {
                    case Log.ERROR:
                        if (null == throwable) {
                            VLog.e(finalTag, segment);
                        } else {
                            VLog.e(finalTag, segment, throwable);
                        }
                        if (null != fileLogger) {
                            fileLogger.enqueue("E", finalTag, segment, throwable);
                        }
                        break;
                    case Log.INFO:
                        if (null == throwable) {
                            VLog.i(finalTag, segment);
                        } else {
                            VLog.i(finalTag, segment, throwable);
                        }
                        if (null != fileLogger) {
                            fileLogger.enqueue("I", finalTag, segment, throwable);
                        }
                        break;
                    case Log.WARN:
                        if (null == throwable) {
                            VLog.w(finalTag, segment);
                        } else {
                            VLog.w(finalTag, segment, throwable);
                        }
                        if (null != fileLogger) {
                            fileLogger.enqueue("W", finalTag, segment, throwable);
                        }
                        break;
                    case Log.DEBUG:
                        if (logCtrl) {
                            if (null == throwable) {
                                VLog.d(finalTag, segment);
                            } else {
                                VLog.d(finalTag, segment, throwable);
                            }
                        }
                        if (null != fileLogger) {
                            fileLogger.enqueue("D", finalTag, segment, throwable);
                        }
                        break;
                    case Log.VERBOSE:
                        if (logCtrl) {
                            if (null == throwable) {
                                VLog.v(finalTag, segment);
                            } else {
                                VLog.v(finalTag, segment, throwable);
                            }
                        }
                        if (null != fileLogger) {
                            fileLogger.enqueue("V", finalTag, segment, throwable);
                        }
                        break;
                }
            } catch (Exception e) {
                // A failure on one piece is reported through the plain Android log, and the loop
                // goes on with the next piece.
                Log.e("DLog", "writeInner:" + e);
            }
        }
    }
}
