package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Job 11: the two AIDL services, called as a client app's proxy calls them. */
@RunWith(RobolectricTestRunner.class)
public class AidlTest {

    @Test
    public void locationServiceCall1ForwardsTheIntentToTheHandleJob() throws Exception {
        IBinder binder = Robolectric.buildService(LocationAidlService.class).create().get()
                .onBind(new Intent("com.vivo.weather.provider.ILocationAidlInterface"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.weather.provider.ILocationAidlInterface");
        data.writeInt(1);
        new Intent("com.vivo.weather.closelocation").putExtra("from", "client").writeToParcel(data, 0);
        binder.transact(1, data, reply, 0);
        reply.readException();

        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent job;
        do {
            job = shadow.getNextStartedService();
        } while (!"com.vivo.weather.closelocation".equals(job.getAction()));
        assertEquals(WeatherHandleJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("client", job.getStringExtra("from"));
    }
}
