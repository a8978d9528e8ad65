/*
 * Serves binds for the location AIDL descriptor: each bind creates a new ServiceStub that is
 * attached under that descriptor and linked back to this service.
 */
package com.vivo.weather.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.permission.ServiceStub;

import app.weather.db.WeatherLog;

public class LocationAidlService extends Service {
    @Override
    public final void onCreate() {
        super.onCreate();
        WeatherLog.debug("LocationAidlService", "onCreate");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        ServiceStub stub = new ServiceStub();
        stub.attachInterface(stub, "com.vivo.weather.provider.ILocationAidlInterface");
        stub.service = this;
        return stub;
    }
}
