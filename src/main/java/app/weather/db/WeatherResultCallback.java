package app.weather.db;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy of a remote WeatherCallback binder. Each call writes the interface token and its argument
 * (a Bundle as a presence int followed by the bundle) and waits for the reply's exception header.
 */
public final class WeatherResultCallback implements WeatherCallback {
    /**
     * This is set by whoever creates the proxy. Every call dereferences it, so it must be set
     * before the first call.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(String result) throws RemoteException {
        transactString(TRANSACTION_onSuccess, result);
    }

    @Override
    public void onFailure(String reason) throws RemoteException {
        transactString(TRANSACTION_onFailure, reason);
    }

    /** Sends one string to the callback under the given transaction code and waits for its reply. */
    private void transactString(int code, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(text);
            // Flags 0 make this a blocking two-way call. The thread waits until the remote method
            // has returned.
            remote.transact(code, data, reply, 0);
            // This rethrows an exception that the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (result != null) {
                // The 1 or 0 marker lets the receiving stub tell a null Bundle from an empty one.
                data.writeInt(1);
                result.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(TRANSACTION_onResult, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
