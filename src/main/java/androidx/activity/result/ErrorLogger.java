package androidx.activity.result;

/** Another name of the outlined "append the exception's message and log" step (see LogHelper). */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logError(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logMessage(e, sb, tag);
    }

    public static void logWarning(Throwable e, StringBuilder sb, String tag) {
        // Passes no throwable to the log, only the message text.
        LogHelper.logWarning(e, sb, tag);
    }
}
