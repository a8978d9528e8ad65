/*
 * Binder stub for ILocationAidlInterface that takes an Intent from a remote caller and enqueues it
 * as work for WeatherHandleJobService. Transaction 1 carries the Intent, the interface transaction
 * returns the descriptor, and other codes go to Binder's default handling.
 */
package app.weather.db;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;

public abstract class LocationBinder extends Binder implements IInterface {
    public LocationBinder() {
        // Registers this object under the descriptor, so an in-process queryLocalInterface with
        // that name returns it directly.
        attachInterface(this, "com.vivo.weather.provider.ILocationAidlInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface("com.vivo.weather.provider.ILocationAidlInterface");
            // A leading nonzero int marks that a parcelled Intent follows; zero means the caller
            // sent null.
            Intent intent = data.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(data) : null;
            // The cast assumes every instance is a LocationImpl, whose context is used below.
            LocationImpl locationImpl = (LocationImpl) this;
            if (intent == null) {
                WeatherLog.verbose("LocationImpl", "intent is null,return.");
            } else {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    WeatherLog.verbose("LocationImpl", "action:" + action);
                    Context context = locationImpl.context;
                    intent.setClass(context, WeatherHandleJobService.class);
                    WeatherHandleJobService.enqueueWeatherWork(context.getApplicationContext(), intent);
                }
            }
            // The reply reports success even when the intent was null or had no action and nothing
            // was enqueued.
            reply.writeNoException();
            return true;
        } else if (code != 1598968902) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // Interface transaction: answer with the interface descriptor
            reply.writeString("com.vivo.weather.provider.ILocationAidlInterface");
            return true;
        }
    }
}
