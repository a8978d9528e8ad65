/*
 * Reacts to connectivity changes reported by ConnectivityManager. When a network becomes available
 * or is lost, it refreshes the stored network type using the monitor's context. It then tells the
 * HTTP DNS observer that the network changed, always in that order, so the type is current before
 * the observer runs.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import sysutil.NetworkUtils2;

import httpdns.HttpDnsManager;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor monitor;
    public final NetworkListener callback;

    public NetworkChangeCallback(final NetworkMonitor monitor, final HttpDnsManager.NetworkObserver callback) {
        this.monitor = monitor;
        this.callback = callback;
    }

    @Override
    public final void onAvailable(final Network network) {
        // 网络状态变化，更新网络信息
        NetworkUtils2.updateNetworkType(monitor.context);
        // The field is typed as NetworkListener, but the constructor only accepts a
        // NetworkObserver, so this cast holds for any instance built here.
        HttpDnsManager.NetworkObserver observer = ((HttpDnsManager.NetworkObserver) callback);
        // 触发网络状态变化更新
        observer.onNetworkChanged();
    }

    @Override
    public final void onLost(final Network network) {
        // 网络状态变化，更新网络信息
        NetworkUtils2.updateNetworkType(monitor.context);
        HttpDnsManager.NetworkObserver observer = ((HttpDnsManager.NetworkObserver) callback);
        // 触发网络状态变化更新
        observer.onNetworkChanged();
    }
}
