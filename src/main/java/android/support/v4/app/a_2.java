package android.support.v4.app;

import androidx.activity.result.LogHelper;

/**
 * Steps that the compiler outlined out of several classes: logging an exception's message after
 * a text (see androidx.activity.result.LogHelper) and small string joins.
 */
public final class a_2 {

    private a_2() {
    }

    /** Appends the exception's message to the text and logs it as an error. */
    public static void k(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logMessage(e, sb, tag);
    }

    /** Appends the exception's message to the text and logs it at debug level. */
    public static void p(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logDebug(e, sb, tag);
    }

    public static String c(String prefix, int value) {
        return prefix + value;
    }

    public static String e(String first, String second) {
        return first + second;
    }

    public static String f(String first, String second, String third) {
        return LogHelper.concat(first, second, third);
    }

    public static StringBuilder j(String first, String second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }

    public static String o(String prefix, Object value) {
        return prefix + value;
    }
}
