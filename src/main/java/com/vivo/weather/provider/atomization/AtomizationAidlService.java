/*
 * Bound service that returns the one ServiceStub, created with this service, to every client that
 * binds.
 */
package com.vivo.weather.provider.atomization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.permission.ServiceStub;

public class AtomizationAidlService extends Service {
    public final ServiceStub stub = new ServiceStub(this);
    @Override
    public final IBinder onBind(Intent intent) {
        return stub;
    }
}
