/*
 * Drives the atomization and location AIDL services with raw Binder transactions, written as a
 * client's proxy writes them. Each atomization call writes the interface token, the arguments and
 * a callback binder, and sends them one-way. The Callback binder turns the success, failure and
 * result codes it receives into strings in a queue. next() polls that queue while idling the main
 * looper. The tests first seed the content providers, or route HTTPS to a local WeatherServer,
 * then check the city ids in the JSON answers.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.vivo.weather.provider.atomization.AtomizationAidlService;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import weatherprovider.WeatherContract;
import weatherserver.WeatherServer;

/** Job 11: the two AIDL services, called as a client app's proxy calls them. */
@RunWith(RobolectricTestRunner.class)
public class AidlTest {
    /**
     * The descriptor serves both as the binding intent's action and as the token each call's
     * parcel starts with.
     */
    static final String ATOMIZATION = "com.vivo.weather.provider.IAtomizationAidlInterface";

    /** A client's callback binder: the codes of the app's callback proxy (WeatherResultCallback). */
    static final class Callback extends Binder {
        /**
         * A blocking queue lets next() wait with a timeout for an answer the service sends back on
         * another call.
         */
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // A parcel whose token differs makes enforceInterface throw, so nothing is recorded
            // for it.
            data.enforceInterface("com.vivo.weather.provider.IRemoteServiceCallback");
            // Codes 1 and 2 carry a message string and code 3 a Bundle; any other code returns
            // false, so Binder treats it as unknown.
            if (code == 1) {
                answers.add("success " + data.readString());
            } else if (code == 2) {
                answers.add("failure " + data.readString());
            } else if (code == 3) {
                // A leading nonzero int marks a Bundle that follows, and zero marks null, the
                // usual AIDL parcelable layout.
                Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                answers.add("result " + result);
            } else {
                return false;
            }
            reply.writeNoException();
            return true;
        }

        /** Waits for the next answer, letting the main thread deliver network replies meanwhile. */
        String next() throws InterruptedException {
            // 400 polls of 50 ms each give up after about 20 seconds and return "no answer", so a
            // failed assertion shows the missed reply instead of hanging.
            for (int i = 0; i < 400; i++) {
                String answer = answers.poll(50, TimeUnit.MILLISECONDS);
                if (answer != null) {
                    return answer;
                }
                // Without idling, work the service posts to the main thread would never run, and
                // every wait would time out.
                AppHost.idle();
            }
            return "no answer";
        }
    }

    static IBinder bindAtomization() {
        // The service is created and bound with the descriptor as action, and the returned binder
        // is its stub.
        return Robolectric.buildService(AtomizationAidlService.class).create().get().onBind(new Intent(ATOMIZATION));
    }

    /** Calls the service the way the client's proxy does: token, arguments, callback binder. */
    static Callback call(IBinder service, int code, Consumer<Parcel> args) throws Exception {
        // Each call gets its own Callback, so answers of different calls never mix.
        Callback callback = new Callback();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ATOMIZATION);
        args.accept(data);
        data.writeStrongBinder(callback);
        // With FLAG_ONEWAY and no reply parcel, the only answer comes through the callback binder.
        service.transact(code, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        return callback;
    }

    @Test
    public void atomizationAnswersFromStoredDataAndRefusesBadInputThroughTheCallback() throws Exception {
        // Stores a city and today's sunrise and sunset through the providers, so code 6 can answer
        // without the network.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues city = new ContentValues();
        city.put("city", "\u5357\u5c71");
        city.put("area_id", "101280604");
        city.put("local", "local");
        city.put("orderid", 0);
        city.put("timezone", "Asia/Shanghai");
        resolver.insert(WeatherContract.CityOrder.CONTENT_URI, city);
        // The date is formatted in the city's timezone, so the row's day is the service's today
        // even where the JVM runs in another zone.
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

        // Code 6 takes only the caller name and answers with the stored city's sun times as JSON
        // after the "success " prefix.
        String sun = call(service, 6, p -> p.writeString("test")).next();
        JSONObject json = new JSONObject(sun.substring("success ".length()));
        assertEquals("101280604", json.getString("cityId"));
        assertEquals("06:58", json.getString("sunrise"));
        assertEquals("17:41", json.getString("sunset"));

        // Blank search text comes back as a failure callback, not as an exception from transact.
        assertTrue(call(service, 1, p -> {
            p.writeString("test");
            p.writeString("  ");
        }).next().startsWith("failure onlineSearchCity but text"));
        // An unknown city name finds no city id, and the refusal text is checked exactly.
        assertEquals("failure cityId is empty, query failed!", call(service, 2, p -> {
            p.writeString("test");
            p.writeString("Nowhere");
        }).next());
    }

    /** The located city of a weather answer. */
    static String cityIdOf(String answer) throws Exception {
        // Passing the answer as the message shows its text when the prefix check fails.
        assertTrue(answer, answer.startsWith("success "));
        // 8 is the length of "success ".
        return new JSONObject(answer.substring(8)).getJSONObject("data").getJSONObject("location").getString("locationKey");
    }

    /**
     * Arguments are alternating keys and values, and every bundle also names "test" as its caller
     * under cFrom.
     */
    static Bundle bundle(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("cFrom", "test");
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    @Test
    public void atomizationWeatherCallsAnswerWithTheServersWeather() throws Exception {
        // Port 0 lets the system pick a free port.
        WeatherServer server = WeatherServer.start(0);
        try {
            // Points the domestic weather host at the local server; the other fixed HTTPS hosts go
            // through its proxy.
            ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
            AppHost.proxyFixedHosts(server);
            IBinder service = bindAtomization();
            String found = call(service, 1, p -> {
                p.writeString("test");
                p.writeString("London");
            }).next();
            assertTrue(found, found.startsWith("success "));
            // A search by name answers with an array under data; the first match's locationKey is
            // checked.
            assertEquals("328328", new JSONObject(found.substring(8)).getJSONArray("data").getJSONObject(0).getString("locationKey"));
            // Codes 2, 3 and 4 look a city up by name, by id and by latitude and longitude, and
            // each answers with weather whose location is checked.
            assertEquals("101280601", cityIdOf(call(service, 2, p -> {
                p.writeString("test");
                p.writeString("\u6df1\u5733");
            }).next()));
            assertEquals("101010100", cityIdOf(call(service, 3, p -> {
                p.writeString("test");
                p.writeString("101010100");
            }).next()));
            assertEquals("101020100", cityIdOf(call(service, 4, p -> {
                p.writeString("test");
                p.writeDouble(31.23);
                p.writeDouble(121.474);
            }).next()));
            // Code 5 takes a city id and coordinates and answers with a precipitation array, which
            // must not be empty.
            String rain = call(service, 5, p -> {
                p.writeString("test");
                p.writeString("101280601");
                p.writeDouble(22.543);
                p.writeDouble(114.058);
            }).next();
            assertTrue(rain, new JSONObject(rain.substring(8)).getJSONObject("data").getJSONArray("precipitation").length() > 0);
            Bundle byName = bundle("cityName", "\u5e7f\u5dde");
            assertEquals("101280101", cityIdOf(call(service, 7, p -> {
                // Codes 7 to 9 take a Bundle, so the int 1 first marks it as present.
                p.writeInt(1);
                byName.writeToParcel(p, 0);
            }).next()));
            Bundle byId = bundle("cityId", "101210101");
            assertEquals("101210101", cityIdOf(call(service, 8, p -> {
                p.writeInt(1);
                byId.writeToParcel(p, 0);
            }).next()));
            Bundle byLocation = bundle();
            byLocation.putDouble("latitude", 35.69);
            byLocation.putDouble("longitude", 139.692);
            assertEquals("226396", cityIdOf(call(service, 9, p -> {
                p.writeInt(1);
                byLocation.writeToParcel(p, 0);
            }).next()));
            // A reply that is no JSON still answers the caller.
            server.failNext("/v6/getweather", WeatherServer.Fault.NOT_JSON);
            // The fault applies only to the next getweather request, so this location lookup gets
            // the broken reply and reports failure code 6 with the JSON error.
            byLocation.putDouble("latitude", 48.857);
            byLocation.putDouble("longitude", 2.352);
            assertTrue(call(service, 9, p -> {
                p.writeInt(1);
                byLocation.writeToParcel(p, 0);
            }).next().startsWith("failure 6, org.json.JSONException"));
        } finally {
            // proxyFixedHosts set this property for the whole JVM, so clearing it keeps later
            // tests from going through the stopped server.
            System.clearProperty("https.proxyHost");
            server.stop();
        }
    }

    @Test
    public void locationServiceCall1ForwardsTheIntentToTheHandleJob() throws Exception {
        // The location service is bound with its own descriptor, which is also the token of the
        // parcel below.
        IBinder binder = Robolectric.buildService(LocationAidlService.class).create().get()
                .onBind(new Intent("com.vivo.weather.provider.ILocationAidlInterface"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.weather.provider.ILocationAidlInterface");
        // The int 1 marks the Intent present, and a flags value of 0 makes the call synchronous,
        // so readException rethrows anything the service wrote back.
        data.writeInt(1);
        new Intent("com.vivo.weather.closelocation").putExtra("from", "client").writeToParcel(data, 0);
        binder.transact(1, data, reply, 0);
        reply.readException();

        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent job;
        // Other services may already have been started, so started intents are skipped until the
        // closelocation one comes up.
        do {
            job = shadow.getNextStartedService();
        } while (!"com.vivo.weather.closelocation".equals(job.getAction()));
        // The forwarded intent keeps its action and extras but is aimed at the handle job service.
        assertEquals(WeatherHandleJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("client", job.getStringExtra("from"));
    }
}
