/*
 * Stand-in for the phone maker's analytics SDK string utility (com.vivo.vcodecommon.StringUtil),
 * which is not available. Only the member the app calls.
 */
package com.vivo.vcodecommon;

public final class StringUtil {
    private StringUtil() {
    }

    /** The parts joined in order, each as String.valueOf gives it. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
