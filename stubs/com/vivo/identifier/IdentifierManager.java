/*
 * Stand-in for the phone maker's device-identifier service client
 * (com.vivo.identifier.IdentifierManager), which is not available. Only the members the app calls.
 * The identifier service does not exist off the maker's devices, so it reports itself unsupported
 * and yields no identifiers (null), which the callers treat as "no id".
 */
package com.vivo.identifier;

import android.content.Context;
import android.util.Log;

public final class IdentifierManager {
    private static final String TAG = "IdentifierManager";

    private IdentifierManager() {
    }

    /** Whether the device offers the identifier service: never, off the maker's devices. */
    public static boolean isSupported(Context context) {
        Log.d(TAG, "isSupported: no identifier service on this device");
        return false;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
