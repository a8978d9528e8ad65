/*
 * Stand-in for the phone maker's analytics SDK PC debug link (com.vivo.vcodecommon.PCConnUtil),
 * which is not available. Only the members the app calls. No debugging PC can connect here, so
 * there is never a connection and event reports are only logged.
 */
package com.vivo.vcodecommon;

import android.util.Log;

public final class PCConnUtil {
    private static final String TAG = "PCConnUtil";

    private PCConnUtil() {
    }

    public static boolean isConnection() {
        return false;
    }

    /** The result code of one event record (rid) and its message, for the debug link. */
    public static void eventReport(String rid, int code, String msg) {
        Log.d(TAG, "eventReport rid:" + rid + ", code:" + code + ", msg:" + msg);
    }
}
