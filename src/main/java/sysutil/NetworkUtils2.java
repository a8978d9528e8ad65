/*
 * Reads the active network from ConnectivityManager and stores a coarse category in the shared
 * networkType field. getNetworkInfo yields null on any lookup failure, and updateNetworkType maps
 * that to -1. Otherwise the checks run in a fixed order: connected, available, Wi-Fi, mobile. The
 * first check that decides the case sets the code and returns.
 */
package sysutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import log.dlog.DLog;

/**
 * The utility to get the network info.
 */
public final class NetworkUtils2 {
    /**
     * -1 unknown, -4 disconnected, -5 not available, 1 wifi,
     * 2/3/4/6 mobile 2G/3G/4G/5G, 5 other.
     */
    public static final AtomicInteger networkType = new AtomicInteger(-1);
    public static final AtomicReference<String> networkName;

    static {
        new AtomicReference<>(null);
        networkName = new AtomicReference<>(null);
    }

    /**
     * Get the network info.
     *
     * @param context the context
     * @return the network info
     */
    public static NetworkInfo getNetworkInfo(Context context) {

        ConnectivityManager cm = null;
        try {
            // Throwable is caught so that a failing service lookup yields null instead of
            // propagating an error.
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable e) {
            if (DLog.logEnabled)
                DLog.writeLog(6, "NetworkUtils", "get net systemService exception", e);
        }
        if (cm == null) {
            return null;
        }

        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            if (DLog.logEnabled)
                DLog.writeLog(3, "NetworkUtils", "get getActiveNetworkInfo exception", e);
        }

        return info;
    }

    /**
     * Update network type.
     *
     * @param context the context
     */
    public static void updateNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);

        if (info == null) {
            networkType.set(-1);
            return;
        }

        // Connection is tested before availability, so a network that is neither connected nor
        // available reports -4, not -5.
        if (!info.isConnected()) {
            networkType.set(-4);
            return;
        }

        if (!info.isAvailable()) {
            networkType.set(-5);
            return;
        }

        // WiMAX is counted together with Wi-Fi as type 1.
        if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                info.getType() == ConnectivityManager.TYPE_WIMAX) {
            networkType.set(1);
            return;
        }

        // Any non-mobile type other than Wi-Fi or WiMAX, such as Ethernet, becomes 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            networkType.set(5);
            return;
        }

        // The mobile subtype picks the generation. For example, subtype 13 sets 4 and subtype 20
        // sets 6.
        switch (info.getSubtype()) {
            case 4: // NETWORK_TYPE_CDMA
            case 1: // NETWORK_TYPE_GPRS
            case 2: // NETWORK_TYPE_EDGE
            case 16: // NETWORK_TYPE_GSM
            case 11: // NETWORK_TYPE_IDEN
            case 7: // NETWORK_TYPE_1xRTT
                networkType.set(2);
                break;

            case 3: // NETWORK_TYPE_UMTS
            case 8: // NETWORK_TYPE_HSDPA
            case 10: // NETWORK_TYPE_HSPA
            case 9: // NETWORK_TYPE_HSUPA
            case 5: // NETWORK_TYPE_EVDO_0
            case 6: // NETWORK_TYPE_EVDO_A
            case 15: // NETWORK_TYPE_HSPAP
            case 14: // NETWORK_TYPE_EHRPD
            case 12: // NETWORK_TYPE_EVDO_B
            case 17: // NETWORK_TYPE_TD_SCDMA

                networkType.set(3);
                break;
            // IWLAN is grouped with LTE under code 4.
            case 18: // NETWORK_TYPE_IWLAN
            case 13: // NETWORK_TYPE_LTE
                networkType.set(4);
                break;
            case 20: // NETWORK_TYPE_NR
                networkType.set(6);
                break;
            default:
                // Subtypes not listed here fall back to the reported subtype name: TD-SCDMA, WCDMA
                // or CDMA2000 in any letter case count as 3, and anything else as 5.
                String subTypeName = info.getSubtypeName();
                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                    networkType.set(3);
                } else {
                    networkType.set(5);
                }
                break;
        }
    }

}
