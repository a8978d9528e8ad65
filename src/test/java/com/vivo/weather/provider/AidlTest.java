package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.vivo.weather.provider.atomization.AtomizationAidlService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;

import weatherprovider.WeatherContract;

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
    static final String ATOMIZATION = "com.vivo.weather.provider.IAtomizationAidlInterface";

    /** A client's callback binder: the codes of the app's callback proxy (WeatherResultCallback). */
    static final class Callback extends Binder {
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.vivo.weather.provider.IRemoteServiceCallback");
            if (code == 1) {
                answers.add("success " + data.readString());
            } else if (code == 2) {
                answers.add("failure " + data.readString());
            } else if (code == 3) {
                Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                answers.add("result " + result);
            } else {
                return false;
            }
            reply.writeNoException();
            return true;
        }

        String next() throws InterruptedException {
            String answer = answers.poll(20, TimeUnit.SECONDS);
            return answer == null ? "no answer" : answer;
        }
    }

    static IBinder bindAtomization() {
        return Robolectric.buildService(AtomizationAidlService.class).create().get().onBind(new Intent(ATOMIZATION));
    }

    /** Calls the service the way the client's proxy does: token, arguments, callback binder. */
    static Callback call(IBinder service, int code, Consumer<Parcel> args) throws Exception {
        Callback callback = new Callback();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ATOMIZATION);
        args.accept(data);
        data.writeStrongBinder(callback);
        service.transact(code, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        return callback;
    }

    @Test
    public void atomizationAnswersFromStoredDataAndRefusesBadInputThroughTheCallback() throws Exception {
        AppHost.ownCallsAsSystemApp();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues city = new ContentValues();
        city.put("city", "\u5357\u5c71");
        city.put("area_id", "101280604");
        city.put("local", "local");
        city.put("orderid", 0);
        city.put("timezone", "Asia/Shanghai");
        resolver.insert(WeatherContract.CityOrder.CONTENT_URI, city);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        ContentValues daily = new ContentValues();
        daily.put("city", "\u5357\u5c71");
        daily.put("area_id", "101280604");
        daily.put("date", day.format(new Date()));
        daily.put("sunrise", "06:58");
        daily.put("sunset", "17:41");
        resolver.insert(WeatherContract.WeatherMessage.CONTENT_URI, daily);
        IBinder service = bindAtomization();

        String sun = call(service, 6, p -> p.writeString("test")).next();
        JSONObject json = new JSONObject(sun.substring("success ".length()));
        assertEquals("101280604", json.getString("cityId"));
        assertEquals("06:58", json.getString("sunrise"));
        assertEquals("17:41", json.getString("sunset"));

        assertTrue(call(service, 1, p -> {
            p.writeString("test");
            p.writeString("  ");
        }).next().startsWith("failure onlineSearchCity but text"));
        assertEquals("failure cityId is empty, query failed!", call(service, 2, p -> {
            p.writeString("test");
            p.writeString("Nowhere");
        }).next());
    }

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
