/*
 * Runs each broadcast action of WeatherHandleJobService end to end under Robolectric and checks
 * what it changed: provider tables, stored settings, sent broadcasts, started services or requests
 * the local WeatherServer received. Each test queues an Intent through handle, which also runs the
 * services the work started and returns their intents. setUp points the weather host property at a
 * fresh server, switches the default locale to Simplified Chinese and drains services left from
 * application start. tearDown puts back the locale, clears the JVM-wide https.proxyHost and stops
 * the server. Rows are read through the resolver with WeatherRefreshTest's AUTHORITY, and cities
 * are added with its addCity helper.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.weather.parse.AppSettings;

import httpdns.SdkUtils;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;
import com.vivo.weather.provider.dataParse.WidgetClockWeatherInfoUpdateJobService;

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

/** Job 6 (WeatherHandleJobService's actions) and job 7 (clearing the located city). */
@RunWith(RobolectricTestRunner.class)
public class WeatherHandleJobTest {
    private WeatherServer server;
    private Application app;
    private ContentResolver resolver;
    /**
     * Captured when the instance is built, before setUp changes it, so tearDown can restore the
     * JVM default that later tests see.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = WeatherServer.start(0);
        // Overriding this property sends the app's weather requests to the local server; the time
        // host is rerouted separately by AppHost.proxyFixedHosts in the time test.
        ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Chinese city names added below match the phone language this way; the locale tests then
        // switch away from it.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Drains services queued while the application started, so the list a later handle call
        // returns holds only what that action started.
        AppHost.runStartedServices();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // A proxy host is a JVM-wide property; clearing it keeps a proxy set during one test from
        // reaching the next.
        System.clearProperty("https.proxyHost");
        server.stop();
    }

    /** Queues the action the way WeatherReceiver does and runs what it starts. */
    private List<Intent> handle(Intent intent) throws Exception {
        // Callers inspect the returned intents: the alarm test counts refresh jobs and the
        // locate-fail test checks the last one started.
        WeatherHandleJobService.enqueueWork(app, intent);
        return AppHost.runStartedServices();
    }

    private Cursor query(String table, String selection, String... args) {
        return resolver.query(Uri.parse(WeatherRefreshTest.AUTHORITY + table), null, selection, args, null);
    }

    private int count(String table, String selection, String... args) {
        try (Cursor c = query(table, selection, args)) {
            return c.getCount();
        }
    }

    @Test
    public void timeZoneAndLocaleChanges() throws Exception {
        // A stored locate time of 5 lets the assertion show the time-zone change reset it to 0;
        // the read default of -1 tells a reset apart from a removed key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_location_time", 5L).commit();
        handle(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong("last_location_time", -1L));

        // Added under its Chinese name while the locale is Chinese; after the switch to US English
        // the locale change must rename the row to Shanghai and leave none under the old name.
        WeatherRefreshTest.addCity(resolver, "上海", "101020100");
        Locale.setDefault(Locale.US);
        handle(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(0, count("cityorder", "area_id = ? AND city = ?", "101020100", "上海"));
        assertTrue(count("cityorder", "area_id = ? AND city = ?", "101020100", "Shanghai") > 0);
    }

    @Test
    public void updateAlarmUnderTheRecordedLanguageRenamesAndRelocatesNothing() throws Exception {
        // Sending the locale change first records US English, so the update alarm below runs under
        // the recorded language and must rename nothing.
        Locale.setDefault(Locale.US);
        handle(new Intent(Intent.ACTION_LOCALE_CHANGED));
        WeatherRefreshTest.addCity(resolver, "深圳", "101280601");
        ContentValues local = new ContentValues();
        local.put("local", "local");
        // Marks the 深圳 row as the located city, so the broadcast check below shows a plain city
        // update starts no locating even when one exists.
        resolver.update(Uri.parse(WeatherRefreshTest.AUTHORITY + "cityorder"), local, "area_id = ?", new String[]{"101280601"});
        // 伦敦 is stored in Chinese while the locale is US; a count of 1 under that name afterwards
        // shows the alarm kept it.
        WeatherRefreshTest.addCity(resolver, "伦敦", "328328");
        // Cleared so awaitBroadcast and the loop below see only broadcasts sent because of this
        // alarm.
        shadowOf(app).clearBroadcastIntents();
        handle(new Intent("com.vivo.weather.update.ALARM_ALERT").putExtra("city", "伦敦").putExtra("cityId", "328328"));
        Intent end = WeatherRefreshTest.awaitBroadcast(app, "com.vivo.weather.ACTION_UPDATE_", 15000);
        assertEquals("com.vivo.weather.ACTION_UPDATE_SUCCESS", end.getAction());
        assertEquals(1, count("cityorder", "area_id = ? AND city = ?", "328328", "伦敦"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.vivo.weather.startlocation".equals(sent.getAction()));
        }
    }

    @Test
    public void timeSyncAsksTheFixedTimeHostThroughTheProxyAndStoresTheServerClock() throws Exception {
        AppHost.proxyFixedHosts(server);
        // The server's clock runs two hours (7,200,000 ms) ahead, the difference the app should
        // end up storing.
        server.clockOffsetMillis = 2 * 3600_000L;
        // Only the next time request fails, with a reply that carries no time.
        server.failNext("/v4/time/current", WeatherServer.Fault.NO_DATA);
        handle(new Intent("com.android.settings.SETTING_TIME"));
        handle(new Intent(Intent.ACTION_TIME_CHANGED));
        // A reply without a time stores no offset; the second change of the setting asks again.
        for (int i = 0; i < 20; i++) {
            // Gives the failing request about one second (20 × 50 ms) of looper idling before
            // checking that nothing was stored.
            AppHost.idle();
            Thread.sleep(50);
        }
        assertEquals(0L, AppSettings.getTimeDiff(app));
        handle(new Intent(Intent.ACTION_TIME_CHANGED));
        // Polls for up to about 10 s (200 × 50 ms) until the stored difference is within 60,000 ms
        // of 7,200,000, the same tolerance the final assertion uses.
        for (int i = 0; i < 200 && Math.abs(AppSettings.getTimeDiff(app) - server.clockOffsetMillis) > 60_000; i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        assertEquals(1, server.received("/v4/time/current").size());
        assertEquals(server.clockOffsetMillis, AppSettings.getTimeDiff(app), 60_000);
    }

    @Test
    public void updateAlarmForAllCitiesQueuesTheRefreshOfEachAddedCity() throws Exception {
        WeatherRefreshTest.addCity(resolver, "上海", "101020100");
        WeatherRefreshTest.addCity(resolver, "杭州", "101210101");
        // Two added cities and the extra tag_time_change set to true; each city must get its own
        // WeatherInfoUpdateJobService start.
        List<Intent> ran = handle(new Intent("com.vivo.weather.update.ALARM_ALERT_ALL").putExtra("tag_time_change", true));
        int refreshed = 0;
        for (Intent intent : ran) {
            // Other services the action starts are skipped; only refresh jobs are counted and each
            // must carry a cityId and auto = "1".
            if (WeatherInfoUpdateJobService.class.getName().equals(intent.getComponent().getClassName())) {
                refreshed++;
                assertNotNull(intent.getStringExtra("cityId"));
                assertEquals("1", intent.getStringExtra("auto"));
            }
        }
        assertEquals(2, refreshed);
    }

    @Test
    public void locateFailClearsTheLocatedCityWhenTheTimeZoneChanged() throws Exception {
        // A located city the user never added goes with all its rows ...
        WeatherRefreshTest.addCity(resolver, "深圳", "101280601");
        // local = "local" marks the row as the located city and added = 0 as one the user did not
        // add.
        ContentValues local = new ContentValues();
        local.put("local", "local");
        local.put("added", 0);
        resolver.update(Uri.parse(WeatherRefreshTest.AUTHORITY + "cityorder"), local, "area_id = ?", new String[]{"101280601"});
        ContentValues day = new ContentValues();
        day.put("city", "深圳");
        day.put("area_id", "101280601");
        // A daily weather row with the same area id, which must go together with the city.
        resolver.insert(Uri.parse(WeatherRefreshTest.AUTHORITY + "weathermessage"), day);
        // Sets the time-zone-changed flag, the condition under which the locate failure clears the
        // located city.
        WeatherProviderApplication.instance.setTimezoneChange(true);
        // A last locate time of 7 must be reset to 0 by the failure.
        AppSettings.lastLocateTime = 7L;
        List<Intent> ran = handle(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
        assertEquals(0L, AppSettings.lastLocateTime);
        assertEquals(WidgetClockWeatherInfoUpdateJobService.class.getName(), ran.get(ran.size() - 1).getComponent().getClassName());
        assertEquals(0, count("cityorder", "area_id = ?", "101280601"));
        assertEquals(0, count("weathermessage", "area_id = ?", "101280601"));

        // ... one the user added only stops being the located one.
        WeatherRefreshTest.addCity(resolver, "深圳", "101280601");
        // Same row again, now flagged as added by the user; the failure must keep it and only
        // blank its local column.
        local.put("added", 1);
        resolver.update(Uri.parse(WeatherRefreshTest.AUTHORITY + "cityorder"), local, "area_id = ?", new String[]{"101280601"});
        handle(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
        assertEquals(1, count("cityorder", "area_id = ? AND local = ''", "101280601"));
    }

    @Test
    public void lbsCheckFollowsTheLocationSwitchAndTheUninstallCheckRemovesTheProviderBesideAnOldWeatherApp() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the network provider and broadcasting PROVIDERS_CHANGED must turn the stored
        // LBS flag on; disabling it and sending ACTION_LBSCHECK must turn it off.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        handle(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertTrue(AppSettings.isLBS());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        handle(new Intent("com.vivo.weather.provider.ACTION_LBSCHECK"));
        assertFalse(AppSettings.isLBS());

        // Installs a package com.vivo.weather with versionCode 60000 and flags this app as an
        // updated system app; under those conditions the uninstall check must start removing this
        // provider.
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.vivo.weather";
        weather.versionCode = 60000;
        weather.applicationInfo = new ApplicationInfo();
        weather.applicationInfo.packageName = "com.vivo.weather";
        shadowOf(app.getPackageManager()).installPackage(weather);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags
                |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        // Reset first so the assertion shows this run of the check set it.
        SdkUtils.uninstalling = false;
        handle(new Intent("com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK"));
        // Set before the package manager's deletePackage is called, and back to false if the call fails.
        assertTrue(SdkUtils.uninstalling);
    }

    @Test
    public void doubleClockAndWidgetActions() throws Exception {
        // Starting at status 2 makes the change to 1 carried by sClockStatus visible.
        AppSettings.setDoubleClockWidgetStatus(2);
        handle(new Intent("com.vivo.doubletimezoneclock.ACTION_TIMEZONE_OR_CITY_LOCATION_CHANGE").putExtra("sClockStatus", 1));
        assertEquals(1, AppSettings.getDoubleClockWidgetStatus());
        // The last broadcast sent must relay the new status as clockstatus under
        // ACTION_CLOCK_STATUS_PROVIDER_CHANGE.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.vivo.weather.provider.ACTION_CLOCK_STATUS_PROVIDER_CHANGE", sent.getAction());
        assertEquals(1, sent.getIntExtra("clockstatus", 0));

        // Adding widget 41 of type 2 must make exactly one weather_widget row; the delete action
        // must then leave no row with that id.
        handle(new Intent("com.vivo.widgetweather.add.data").putExtra("widgetID", 41).putExtra("type", 2));
        assertEquals(1, count("weather_widget", "widget_id = ? AND type = ?", "41", "2"));
        handle(new Intent("com.vivo.widgetweather.delet.data").putExtra("widgetID", 41));
        assertEquals(0, count("weather_widget", "widget_id = ?", "41"));
    }
}
