/*
 * Turns a binder into a WeatherCallback. If the binder's local interface under the remote-callback
 * descriptor is a WeatherCallback, that object is returned directly. Otherwise the binder is
 * wrapped in a WeatherResultCallback. A null binder yields null.
 */
package app.weather.db;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class WeatherCallbackStub extends Binder implements WeatherCallback {
    public static WeatherCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The descriptor must match the one the local object was registered with. On a mismatch,
        // even an in-process binder gets the proxy.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.vivo.weather.provider.IRemoteServiceCallback");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof WeatherCallback)) {
            WeatherResultCallback callback = new WeatherResultCallback();
            callback.remote = binder;
            return callback;
        }
        return (WeatherCallback) queryLocalInterface;
    }
}
