package network;

import httpdns.HttpDnsManager;

/**
 * A network observer whose work is onUpdate: each network change runs it.
 */
public interface NetworkUpdateAction extends HttpDnsManager.NetworkObserver {

    void onUpdate();

    @Override
    default void onNetworkChanged() {
        onUpdate();
    }
}
