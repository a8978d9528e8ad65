/*
 * Stand-in for the phone maker's analytics SDK test switches (com.vivo.vcode.tests.TestUtil), which
 * are not available. Only the members the app calls. The switches belong to the maker's test
 * builds; here no test mode exists, so each reads off.
 */
package com.vivo.vcode.tests;

public final class TestUtil {
    private TestUtil() {
    }

    public static boolean isLogSensitiveTestMode() {
        return false;
    }

    public static boolean isInnerTestMode() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }
}
