package androidx.activity.result;

/**
 * Another name of the outlined "append the exception's message and log" step (see LogHelper); the
 * older CityDBHelper logs these failures at debug level.
 */
public final class CustomRepo {

    private CustomRepo() {
    }

    public static void logError(Throwable e, StringBuilder sb, String tag) {
        // Debug level, not error, whatever the method name says.
        LogHelper.logDebug(e, sb, tag);
    }
}
