package androidx.activity.result;

import app.weather.db.WeatherLog;

/**
 * The step that the compiler outlined out of many catch blocks: append the exception's message to
 * the text built so far and log the result under the tag. The other outline names
 * (ErrorLogger, CustomRepo.logError) call these.
 */
public final class LogHelper {

    private LogHelper() {
    }

    private static String withMessage(Throwable e, StringBuilder sb) {
        // Appends to the caller's builder and so changes it; a null message is appended as the
        // text null.
        sb.append(e.getMessage());
        return sb.toString();
    }

    /** Error level. */
    public static void logMessage(Throwable e, StringBuilder sb, String tag) {
        WeatherLog.error(tag, withMessage(e, sb));
    }

    /** Error level. */
    public static void logException(Throwable e, StringBuilder sb, String tag) {
        WeatherLog.error(tag, withMessage(e, sb));
    }

    /** Verbose level (the parse-detail failures that the older parser logs verbosely). */
    public static void logError(Throwable e, StringBuilder sb, String tag) {
        // Verbose level despite the method name.
        WeatherLog.verbose(tag, withMessage(e, sb));
    }

    /** Debug level. */
    public static void logDebug(Throwable e, StringBuilder sb, String tag) {
        WeatherLog.debug(tag, withMessage(e, sb));
    }

    /** Warning level. */
    public static void logWarning(Throwable e, StringBuilder sb, String tag) {
        // Only the message text is logged; no throwable is passed.
        WeatherLog.warn(tag, withMessage(e, sb), null);
    }

    /** The outlined three-part string join. */
    public static String concat(String first, String second, String third) {
        // A null part becomes the text null.
        return first + second + third;
    }
}
