package network;

/**
 * Told when the default network changes (NetworkChangeCallback: gained or lost).
 */
public interface NetworkListener {
    /**
     * Called both when the default network is gained and when it is lost; the call carries no
     * state.
     */
    void onNetworkChanged();
}
