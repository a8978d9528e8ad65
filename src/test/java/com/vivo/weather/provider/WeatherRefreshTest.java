/*
 * Refreshes one city's weather through the update alarm broadcast and checks the tables and end
 * broadcast against the local WeatherServer. Each test starts a new server, points
 * dev.weather.demestic.host at it and switches the locale to Simplified Chinese; stopServer
 * restores the locale and stops the server. The static helpers addCity, refresh and awaitBroadcast
 * are shared with WeatherHandleJobTest: refresh clears recorded broadcasts, sends the alarm to
 * this package, runs the started services and polls for the end broadcast.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import weatherserver.WeatherServer;

/** Job 5: refreshing one city's weather against the replacement server (stubs/weatherserver). */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
    /**
     * Provider base URI; helpers append a table name, e.g. AUTHORITY + "hourdata".
     */
    static final String AUTHORITY = "content://com.vivo.weather.provider/";

    WeatherServer server;
    final Locale locale = Locale.getDefault();
    Application app;
    ContentResolver resolver;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The weather app stores the names in the phone's language; the update alarm renames to it.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        server.stop();
    }

    /** Adds a city the way the weather app does, through the provider. */
    static void addCity(ContentResolver resolver, String city, String areaId) {
        ContentValues values = new ContentValues();
        values.put("city", city);
        values.put("area_id", areaId);
        // added = 1 marks the row as a city the user added; every call uses the same orderid of 1.
        values.put("added", 1);
        values.put("orderid", 1);
        resolver.insert(Uri.parse(AUTHORITY + "cityorder"), values);
    }

    /** Sends the update alarm for the city, runs the queued jobs and waits for the end broadcast. */
    static Intent refresh(Application app, String city, String areaId, long waitMillis) throws Exception {
        // Clearing first keeps an end broadcast from an earlier refresh from being taken as this
        // one's.
        shadowOf(app).clearBroadcastIntents();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.vivo.weather.update.ALARM_ALERT").setPackage(app.getPackageName())
                .putExtra("city", city).putExtra("cityId", areaId));
        AppHost.runStartedServices();
        return awaitBroadcast(app, "com.vivo.weather.ACTION_UPDATE_", waitMillis);
    }

    /** Idles the main looper (Volley delivers there) until a broadcast whose action starts so. */
    static Intent awaitBroadcast(Application app, String actionPrefix, long waitMillis) throws InterruptedException {
        // Checks every 50 ms, so waitMillis 15000 allows 301 checks; returns null when no matching
        // broadcast arrives.
        for (long waited = 0; waited <= waitMillis; waited += 50) {
            AppHost.idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // A prefix covers both ACTION_UPDATE_SUCCESS and ACTION_UPDATE_FAIL; the first
                // match in sent order is returned.
                if (intent.getAction() != null && intent.getAction().startsWith(actionPrefix)) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    int count(String table, String areaId) {
        try (Cursor c = resolver.query(Uri.parse(AUTHORITY + table), null, "area_id = ?", new String[]{areaId}, null)) {
            // -1 tells a refused query (null cursor) apart from an empty result.
            return c == null ? -1 : c.getCount();
        }
    }

    String first(String table, String column, String areaId) {
        // Ordered by _id, so the oldest matching row gives the value; null when there is none.
        try (Cursor c = resolver.query(Uri.parse(AUTHORITY + table), new String[]{column}, "area_id = ?", new String[]{areaId}, "_id")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void updateAlarmSendsTheEncryptedRequestAndFillsEveryTable() throws Exception {
        // Singapore's maximum always reaches the server's heat-alert level, so an alert comes too.
        addCity(resolver, "新加坡", "300597");
        Intent first = refresh(app, "新加坡", "300597", 15000);
        assertNotNull("no end broadcast", first);
        assertEquals("com.vivo.weather.ACTION_UPDATE_SUCCESS", first.getAction());
        // The first pass only makes the blank daily and hourly rows; the second fills them.
        Intent second = refresh(app, "新加坡", "300597", 15000);
        assertEquals("com.vivo.weather.ACTION_UPDATE_SUCCESS", second.getAction());
        assertEquals("300597", second.getStringExtra("cityId"));

        List<WeatherServer.Received> requests = server.received("/v6/getweather");
        // The last request belongs to the second pass; it must be encrypted, signed and name the
        // city as locationKey.
        WeatherServer.Received request = requests.get(requests.size() - 1);
        assertTrue(request.encrypted && request.signed);
        assertEquals("300597", request.params.get("locationKey"));

        assertEquals("Asia/Singapore", first("cityorder", "timezone", "300597"));
        assertFalse(first("cityorder", "temp", "300597").isEmpty());
        assertFalse(first("cityorder", "condition_real", "300597").isEmpty());
        // At least 15 daily rows but exactly 24 hourly rows after the second pass, and one alert.
        assertTrue(count("weathermessage", "300597") >= 15);
        assertFalse(first("weathermessage", "high", "300597").isEmpty());
        assertEquals(24, count("hourdata", "300597"));
        assertFalse(first("hourdata", "temp", "300597").isEmpty());
        assertFalse(first("cityAQI", "aqi", "300597").isEmpty());
        assertEquals(1, count("alert", "300597"));
        assertFalse(first("weather_index", "dress_category", "300597").isEmpty());
    }

    @Test
    public void serverErrorEmptyAnswerAndTimeoutEachEndInUpdateFail() throws Exception {
        addCity(resolver, "北京", "101010100");
        // Each fault applies to the next /v6/getweather request only, so the three refreshes fail
        // in turn with types servererror, nodata and networkerror.
        server.failNext("/v6/getweather", WeatherServer.Fault.SERVER_ERROR);
        Intent failed = refresh(app, "北京", "101010100", 15000);
        assertEquals("com.vivo.weather.ACTION_UPDATE_FAIL", failed.getAction());
        assertEquals("servererror", failed.getStringExtra("type"));

        server.failNext("/v6/getweather", WeatherServer.Fault.EMPTY);
        failed = refresh(app, "北京", "101010100", 15000);
        assertEquals("com.vivo.weather.ACTION_UPDATE_FAIL", failed.getAction());
        assertEquals("nodata", failed.getStringExtra("type"));

        // No answer: the request's 20 s timeout (Volley retries none) ends it before the job's
        // 36 s watchdog, as a network error.
        server.failNext("/v6/getweather", WeatherServer.Fault.HANG);
        // Waits 30 s here, enough to cover the 20 s request timeout.
        failed = refresh(app, "北京", "101010100", 30000);
        assertEquals("com.vivo.weather.ACTION_UPDATE_FAIL", failed.getAction());
        assertEquals("networkerror", failed.getStringExtra("type"));
    }
}
