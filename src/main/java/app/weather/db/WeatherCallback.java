package app.weather.db;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The caller's reply channel of the atomization AIDL service
 * (descriptor com.vivo.weather.provider.IRemoteServiceCallback).
 */
public interface WeatherCallback extends IInterface {
    /**
     * This must equal the descriptor of the caller's stub, because the interface token is checked
     * on the receiving side.
     */
    String DESCRIPTOR = "com.vivo.weather.provider.IRemoteServiceCallback";
    // Transaction codes of the callback, in declaration order.
    int TRANSACTION_onSuccess = 1;
    int TRANSACTION_onFailure = 2;
    int TRANSACTION_onResult = 3;

    /**
     * Each call may throw RemoteException when the caller's process has gone away.
     */
    void onSuccess(String result) throws RemoteException;

    void onFailure(String reason) throws RemoteException;

    void onResult(Bundle result) throws RemoteException;
}
