/*
 * Drives the locate broadcast through the app under Robolectric and checks what each kind of
 * request ends in. Every test grants or denies the three location permissions on the shadow
 * application, then sends the start broadcast and runs the services it started; where a fix is
 * wanted, it is fed only after that, through the shadow location manager and FedGeocoder. Outcomes
 * are read back from the broadcasts the app sent, from content provider rows and from tracked
 * report events. The tests that need a server start a local WeatherServer, point the host property
 * at it and stop it in finally.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import app.weather.parse.ReportManager;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import weatherprovider.WeatherContract;
import weatherserver.WeatherServer;

/** Job 8: com.vivo.weather.startlocation, from the broadcast to the locate job's outcome. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FedGeocoder.class)
public class LocateTest {
    /**
     * Granted or denied as a set; the permission test answers the request for the first two only.
     */
    static final String[] LOCATION = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};

    /**
     * setPackage limits delivery to receivers in this app's package.
     */
    static Intent startLocation() {
        return new Intent("com.vivo.weather.startlocation").setPackage("com.vivo.weather.provider");
    }

    /** Feeds the system network provider a fix in Shenzhen and the geocoder its address. */
    static void feedShenzhen() {
        // feed() clears the list first, so each call leaves exactly this one address, which the
        // shadow returns whatever the coordinates.
        Address address = new Address(Locale.CHINA);
        address.setCountryCode("CN");
        address.setCountryName("\u4e2d\u56fd");
        address.setAdminArea("\u5e7f\u4e1c\u7701");
        address.setLocality("\u6df1\u5733\u5e02");
        address.setSubLocality("\u5357\u5c71\u533a");
        FedGeocoder.feed(address);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5333);
        fix.setLongitude(113.9304);
        // These coordinates come back as the strings "22.5333" and "113.9304" in the earthquake
        // locate's end broadcast.
        fix.setTime(System.currentTimeMillis());
        // "location" is the value of Context.LOCATION_SERVICE.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        // Delivered to the listeners registered on the shadow manager at this moment.
        shadowOf(manager).simulateLocation(fix);
        AppHost.idle();
    }

    /**
     * Broadcasts accumulate for the whole test, so this returns the latest one with the action, or
     * null if none was sent.
     */
    static Intent lastSent(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /**
     * Counts the rows of the given table whose area_id equals areaId; the cursor is closed by
     * try-with-resources.
     */
    static int count(android.net.Uri uri, String areaId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, "area_id=?", new String[]{areaId}, null)) {
            return c.getCount();
        }
    }

    /** Starts a manual locate, feeds the fix and lets the app ask the server until the locate ends. */
    static void locateInShenzhen(WeatherServer server) throws Exception {
        // Points the app's host property at the local server before the locate starts.
        ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        // AsyncTask work runs inline where it is started instead of on an executor, so it
        // completes within the idle calls below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.sendBroadcast(startLocation().putExtra("manual", true));
        AppHost.runStartedServices();
        feedShenzhen();
        // Polls up to 200 times with 50 ms sleeps, about 10 s, until either end broadcast appears;
        // on timeout it just returns and the caller's assertions meet a null or a missing row.
        for (int i = 0; i < 200 && lastSent("com.vivo.weather.ACTION_LOCATE_SUCCESS") == null
                && lastSent("com.vivo.weather.ACTION_LOCATE_FAIL") == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    @Test
    public void aFixBecomesTheLocalCityAndItsWeatherIsAskedFor() throws Exception {
        WeatherServer server = WeatherServer.start(0);
        try {
            locateInShenzhen(server);
            Intent success = lastSent("com.vivo.weather.ACTION_LOCATE_SUCCESS");
            // The same id must then appear as the local city row and as the key of the stored
            // hourly, air quality and message rows.
            assertEquals("101280601", success.getStringExtra("cityId"));
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    WeatherContract.CityOrder.CONTENT_URI, null, "local=?", new String[]{"local"}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("101280601", c.getString(c.getColumnIndex("area_id")));
            }
            // 24 hourly rows and one air quality row for the new local city; messages only need to
            // exist.
            assertEquals(24, count(WeatherContract.HourData.CONTENT_URI, "101280601"));
            assertEquals(1, count(WeatherContract.CityAqi.CONTENT_URI, "101280601"));
            assertTrue(count(WeatherContract.WeatherMessage.CONTENT_URI, "101280601") > 0);
            // The weather update goes out for the located city with local set to true.
            Intent update = lastSent("com.vivo.weather.update.ALARM_ALERT");
            assertEquals("101280601", update.getStringExtra("cityId"));
            assertTrue(update.getBooleanExtra("local", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerErrorKeepsTheStoredLocalCity() throws Exception {
        WeatherServer server = WeatherServer.start(0);
        try {
            // A local city row stored before the locate, with a different id, to see which city
            // the update names when the weather fetch fails.
            ContentValues stored = new ContentValues();
            stored.put("city", "\u5357\u5c71");
            stored.put("area_id", "101280604");
            stored.put("local", "local");
            stored.put("orderid", 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherContract.CityOrder.CONTENT_URI, stored);
            // Only the next weather request fails; the locate itself still ends in the success
            // broadcast.
            server.failNext("/v6/getweather", WeatherServer.Fault.SERVER_ERROR);
            locateInShenzhen(server);
            assertNotNull(lastSent("com.vivo.weather.ACTION_LOCATE_SUCCESS"));
            Intent update = lastSent("com.vivo.weather.update.ALARM_ALERT");
            // The update names the stored id, not the located one, and is tagged with source_from
            // locate_result_null.
            assertEquals("101280604", update.getStringExtra("cityId"));
            assertEquals("locate_result_null", update.getStringExtra("source_from"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushCityCheckAndEarthquakePushAnswerLocateEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A push-notify bundle instead of manual; this test starts no server and sets no host
        // property.
        Bundle push = new Bundle();
        push.putBoolean("from_pushNotify", true);
        push.putString("notifycity", "\u5357\u5c71");
        app.sendBroadcast(startLocation().putExtra("push_notify_bundle", push));
        AppHost.runStartedServices();
        feedShenzhen();
        // A push locate ends with PUSHNOTIFY_LOCATE_END addressed to com.vivo.weather and carrying
        // the same bundle back.
        Intent end = lastSent("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
        assertEquals("com.vivo.weather", end.getPackage());
        assertTrue(end.getBooleanExtra("locatedResult", false));
        assertEquals("\u5357\u5c71", end.getBundleExtra("push_notify_bundle").getString("notifycity"));

        app.sendBroadcast(startLocation().putExtra("earthquake_push", true));
        AppHost.runStartedServices();
        // feedShenzhen replaces the address and simulates a new fix for the second locate.
        feedShenzhen();
        // lastSent keeps the latest match, so this is the second locate's end broadcast.
        end = lastSent("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
        assertTrue(end.getBooleanExtra("earthquake_push", false));
        // locateCity equals the sub-locality that feedShenzhen put on the address.
        assertEquals("\u5357\u5c71\u533a", end.getStringExtra("locateCity"));
        assertEquals("22.5333", end.getStringExtra("latitude"));
        assertEquals("113.9304", end.getStringExtra("longitude"));
        // lastSent scans the whole test, so neither push locate sent the ordinary success
        // broadcast.
        assertEquals(null, lastSent("com.vivo.weather.ACTION_LOCATE_SUCCESS"));
    }

    @Test
    public void noLocationEndsInLocateFailWithItsReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        // Clears the recorded events so only this test's reports are searched.
        Tracker.clearEvents();
        ReportManager.instance = null; // as in a fresh process: the first report sets up the tracker
        app.sendBroadcast(startLocation().putExtra("manual", true));
        AppHost.runStartedServices();
        // No fix is fed; the main looper is advanced by 31 s of virtual time so delayed work
        // posted there runs.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AppHost.idle();
        assertNotNull(lastSent("com.vivo.weather.ACTION_LOCATE_FAIL"));
        String failType = null;
        // The last event with this id wins; its fail_type parameter is compared exactly, leading
        // bar included.
        for (SingleEvent e : Tracker.getSingleEvents()) {
            if ("00120|014".equals(e.getEventId())) {
                failType = e.getParams().get("fail_type");
            }
        }
        assertEquals("|\u7cfb\u7edf\u5b9a\u4f4d\u8bf7\u6c42\u8d85\u65f6", failType);
    }

    @Test
    public void missingPermissionOpensThePermissionScreenWhoseDialogOpensTheAppSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denied so that the start broadcast takes the permission path instead of locating.
        shadowOf(app).denyPermissions(LOCATION);
        app.sendBroadcast(startLocation().putExtra("checkLocationPermission", true)
                .putExtra("weatherPid", 4242).putExtra("manual", true));
        AppHost.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestLocationPermissionActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is reused to build the activity, and setup() runs create, start and
        // resume, during which the permission request is made.
        RequestLocationPermissionActivity activity =
                Robolectric.buildActivity(RequestLocationPermissionActivity.class, started).setup().get();
        assertEquals(RequestLocationPermissionActivity.requestCode,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions answered as denied, which leads to the dialog checked below.
        activity.onRequestPermissionsResult(RequestLocationPermissionActivity.requestCode,
                new String[]{LOCATION[0], LOCATION[1]},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in system settings and finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.vivo.weather.provider", settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
