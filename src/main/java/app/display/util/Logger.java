package app.display.util;

/** The responsive-layout debug log; it writes through AppUtils.logDebug (tag "ResponsiveDebug/..."). */
public class Logger {
    /**
     * Both arguments go unchanged and in the same order to AppUtils.logDebug.
     */
    public static void logDebug(String life, String tag) {
        AppUtils.logDebug(life, tag);
    }
}
