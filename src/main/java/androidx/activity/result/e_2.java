package androidx.activity.result;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import seckey.CipherLog;
import platform.CipherState;

/**
 * Shared steps that the compiler outlined out of several classes: string joins, and the
 * "log, then build a SecurityKeyException" step of the key cipher.
 */
public final class e_2 {

    private e_2() {
    }

    /** Logs {@code log} as an error under {@code tag} and returns the exception to throw. */
    public static SecurityKeyException a(int code, String tag, String log, String msg) {
        CipherLog.logError(tag, log);
        return new SecurityKeyException(msg, code);
    }

    /** Logs {@code log} as an error for the cipher state and returns the exception to throw. */
    public static SecurityKeyException b(CipherState state, String log, String msg, int code) {
        CipherLog.error(state, log);
        return new SecurityKeyException(msg, code);
    }

    public static String c(int value, String prefix) {
        return prefix + value;
    }

    public static String d(String first, String second) {
        return first + second;
    }

    public static String f(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder h(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }

    /** Appends the exception's message to the text and logs it as an error (see LogHelper). */
    public static void m(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logMessage(e, sb, tag);
    }

    /** Appends the exception's message to the text and logs it at verbose level (see LogHelper). */
    public static void p(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logError(e, sb, tag);
    }

    /** Appends the exception's message to the text and logs it at debug level (see LogHelper). */
    public static void q(Throwable e, StringBuilder sb, String tag) {
        LogHelper.logDebug(e, sb, tag);
    }

    /** Appends the value and then the text to the builder. */
    public static void j(int value, StringBuilder builder, String text) {
        builder.append(value);
        builder.append(text);
    }

    /**
     * The outlined step before an unreachable {@code throw null}: it does nothing with the value;
     * the throw that follows is the failure.
     */
    public static void n(Object value) {
    }
}
