/*
 * Provides null-check helpers that throw an exception whose message names the null value. Before
 * throwing, they trim the exception's stack trace so it starts at the caller rather than inside
 * these helpers. Both check methods rely on sanitizeStackTrace for that trimming.
 */
package app.util.lambda;

import java.util.Arrays;

public final class NullChecks {

    /**
     * Null-safe equality.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Checks for null and throws IllegalStateException if true.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            IllegalStateException e = new IllegalStateException(message.concat(" must not be null"));
            sanitizeStackTrace(e);
            throw e;
        }
    }

    /**
     * Checks for null and throws IllegalArgumentException if true.
     */
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            // The frame depth is fixed at 3, so calling this through an extra wrapper method
            // changes which class and method the message names.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            String className = caller.getClassName();
            String methodName = caller.getMethodName();
            IllegalArgumentException e = new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName);
            sanitizeStackTrace(e);
            throw e;
        }
    }

    /**
     * Drops the stack frames up to and including the last one of this class.
     */
    public static void sanitizeStackTrace(RuntimeException e) {
        String className = NullChecks.class.getName();
        StackTraceElement[] stackTrace = e.getStackTrace();
        int lastIntrinsic = -1;
        // Scans the whole trace and keeps the last matching index, so all frames from nested calls
        // among these helpers are dropped. For example, frames [checkNotNull, caller, main] give
        // index 0 and keep [caller, main].
        for (int i = 0, len = stackTrace.length; i < len; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        // When no frame belongs to this class, lastIntrinsic stays -1 and the full trace is kept.
        e.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, stackTrace.length));
    }
}
