package httpdns;

import network.NetworkListener;

/**
 * Holds the HTTP-DNS network observer type that network.NetworkChangeCallback notifies.
 */
public final class HttpDnsManager {

    /**
     * Never instantiated; it exists only as the outer type of NetworkObserver.
     */
    private HttpDnsManager() {
    }

    /**
     * Observes default-network changes for the dispatcher (InitTask's network-name update).
     */
    public interface NetworkObserver extends NetworkListener {
    }
}
