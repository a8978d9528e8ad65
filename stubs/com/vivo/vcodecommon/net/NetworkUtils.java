/*
 * Stand-in for the phone maker's analytics SDK network state utility
 * (com.vivo.vcodecommon.net.NetworkUtils), which is not available. Only the members the app
 * calls. updateNetWorkType reads the active network from ConnectivityManager and keeps its type and
 * subtype (-1 when there is none); the getters return what was kept.
 */
package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private static volatile int netWorkType = -1;
    private static volatile int netWorkSubType = -1;
    private static volatile boolean available;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void updateNetWorkType(Context context) {
        int type = -1;
        int subType = -1;
        boolean connected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null) {
                type = info.getType();
                subType = info.getSubtype();
                connected = info.isConnected();
            }
        }
        netWorkType = type;
        netWorkSubType = subType;
        available = connected;
    }

    public static int getNetWorkType() {
        return netWorkType;
    }

    public static int getNetWorkSubType() {
        return netWorkSubType;
    }

    public static boolean isAvailable() {
        return available;
    }
}
