/*
 * Holds the context that NetworkChangeCallback reads when refreshing the network type.
 */
package network;

import android.content.Context;

/**
 * 监听网络变换
 */
public final class NetworkMonitor {
    public final Context context;
    public NetworkChangeCallback callback;

    public NetworkMonitor(final Context context) {
        this.context = context;
    }
}
