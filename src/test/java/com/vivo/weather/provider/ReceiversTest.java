/*
 * Sends broadcasts through the Application and checks what the receivers leave behind: service
 * intents queued, preferences written, provider rows changed and fault records added. send
 * delivers one intent and then calls AppHost.idle, so the receivers have run before the test
 * checks anything. started drains the shadow's queue of started services, so each call returns
 * only what was started since the previous call. only picks the job intent a test cares about out
 * of that batch. setUp resets the static locate time and the time-sync flag, so each test starts
 * from the same locate state.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.faultreport.ReportBuilder;
import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;
import app.weather.parse.NetUtils;
import app.weather.WeatherUtil;
import app.weather.cache.CachedLocation;

import com.vivo.weather.provider.dataParse.CityListUpdateJobService;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WidgetClockWeatherInfoUpdateJobService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import vivo.app.epm.ExceptionPolicyManager;
import weatherprovider.WeatherContract;

/** WeatherReceiver, DataUsageReceiver and UpgradeReceiver, each reached by a broadcast as Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The Robolectric application, fetched again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        started(); // drop the start-up uninstall check
        // Zero means no locate time is held here; the locate-success check below relies on it
        // staying zero.
        AppSettings.lastLocateTime = 0L;
        // The server time counts as synced, so a locate request does not ask the time server first.
        app.getSharedPreferences("current_time", 0).edit().putBoolean("need_update", false).commit();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Runs the pending work, so the broadcast has been delivered before the caller reads any
        // result.
        AppHost.idle();
    }

    /** The service intents the app started since the last call, in order. */
    private List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns and gives null once the queue is
        // empty, which ends the loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            list.add(intent);
        }
        return list;
    }

    /** The first of them addressed to cls (a broadcast also reaches the receiver initApp registers). */
    private static Intent only(List<Intent> intents, Class<?> cls) {
        for (Intent intent : intents) {
            // Only explicit intents whose component class matches count; null comes back when none
            // matches.
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startLocationQueuesTheLocateUntilCloseOrSuccessEndsIt() {
        // With all three location permissions granted, the start reaches the locate job rather
        // than the failure path of the next test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        send(new Intent("com.vivo.weather.startlocation").putExtra("manual", true));
        Intent locate = only(started(), LocalCityLocateJobService.class);
        // The manual extra is copied from the broadcast onto the job intent.
        assertTrue(locate.getBooleanExtra("manual", false));

        // A second start while the first locate is still open queues no new job.
        send(new Intent("com.vivo.weather.startlocation"));
        assertNull("a locate is running", only(started(), LocalCityLocateJobService.class));

        // closelocation ends the open locate, so the next start queues a job again.
        send(new Intent("com.vivo.weather.closelocation"));
        send(new Intent("com.vivo.weather.startlocation"));
        assertNotNull("closed, so it locates again", only(started(), LocalCityLocateJobService.class));

        // A success stores its time in the default preferences under last_location_time and leaves
        // AppSettings.lastLocateTime at the zero set in setUp.
        send(new Intent("com.vivo.weather.ACTION_LOCATE_SUCCESS"));
        assertEquals(0L, AppSettings.lastLocateTime);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_location_time", 0L) > 0L);
        // The stored time is only moments old, so this start is skipped as too soon after a
        // locate.
        send(new Intent("com.vivo.weather.startlocation"));
        assertNull("located a moment ago", only(started(), LocalCityLocateJobService.class));
    }

    @Test
    public void withoutPermissionTheLocateFailsAndTheFailureClearsTheClockCityAfterATimezoneChange() {
        // No permission is granted here, so the start fails; the timezone flag set first makes the
        // failure also queue the clock widget update.
        WeatherProviderApplication.instance.setTimezoneChange(true);
        send(new Intent("com.vivo.weather.startlocation").putExtra("manual", true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The failure is announced as the last broadcast the app sent.
        assertEquals("com.vivo.weather.ACTION_LOCATE_FAIL", sent.get(sent.size() - 1).getAction());
        assertEquals(0L, AppSettings.lastLocateTime);
        List<Intent> jobs = started();
        assertNull(only(jobs, LocalCityLocateJobService.class));
        assertNotNull(only(jobs, WidgetClockWeatherInfoUpdateJobService.class));
    }

    @Test
    public void hotCityListAndRainfallUpdates() throws Exception {
        // An update time of now makes the hot city list count as fresh.
        app.getSharedPreferences("weather", 0).edit().putLong("citylist_update_time", System.currentTimeMillis()).commit();
        send(new Intent("com.vivo.weather.OVERSEAS_UPDATE_HOT_CITY_LIST"));
        assertNull("list is fresh", only(started(), CityListUpdateJobService.class));
        // languageChanged forces the update even though the list is fresh, and the flag is passed
        // on to the job.
        send(new Intent("com.vivo.weather.OVERSEAS_UPDATE_HOT_CITY_LIST").putExtra("languageChanged", true));
        assertTrue(only(started(), CityListUpdateJobService.class).getBooleanExtra("languageChanged", false));

        // The located city's coordinates, stored encoded as the locate stores them.
        NetUtils codec = new NetUtils(app);
        // Encoded with the same NetUtils codec the app decodes with, so the receiver can read 39.9
        // and 116.4 back from the located city's row.
        ContentValues located = new ContentValues();
        located.put("latitude", codec.encodeString("39.9"));
        located.put("longitude", codec.encodeString("116.4"));
        app.getContentResolver().update(WeatherContract.LocalWeather.CONTENT_URI, located, "_id=1", null);
        // Comes from another package, so it must not reach the cache.
        send(new Intent("com.vivo.weather.ACTION_RAINFALL_UPDATE").putExtra("cFrom", "other.app")
                .putExtra("cityId", "101010100").putExtra("response", "{}"));
        // Comes from the weather app itself; its entry is expected to carry the located city's
        // coordinates, since the intent sends none.
        send(new Intent("com.vivo.weather.ACTION_RAINFALL_UPDATE").putExtra("cFrom", "com.vivo.weather")
                .putExtra("cityId", "101020100").putExtra("response", "{\"rain\":1}"));
        List<String> cached = new ArrayList<>();
        // The cache fills off the main thread: poll every 20 ms for at most five seconds, until
        // any entry appears.
        for (long end = System.currentTimeMillis() + 5000; cached.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            // The list is read while holding its own monitor, as another thread may be adding to
            // it.
            synchronized (WeatherUtil.recentCities) {
                for (Object entry : WeatherUtil.recentCities) {
                    CachedLocation location = (CachedLocation) entry;
                    cached.add(location.cityId + "@" + location.latitude + "," + location.longitude);
                }
            }
        }
        assertTrue(cached.toString(), cached.contains("101020100@39.9,116.4"));
        // Searches the whole printed list, so any entry holding the other city's id fails the
        // test.
        assertFalse("only the weather app's own update is kept", cached.toString().contains("101010100"));
    }

    @Test
    public void shutdownLogSwitchAndOtherActionsForwardedToTheJobService() {
        // Shutdown sets the firstboot flag to yes; start-up sets it to no, as StartupTest checks.
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals("yes", app.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE)
                .getString("weather.vivo.com_firstboot", null));

        // The log switch property is overridden to no, and the CHANGED broadcast reads it again
        // into WeatherLog.logEnabled.
        ShadowSystemProperties.override("persist.sys.log.ctrl", "no");
        send(new Intent("android.vivo.bbklog.action.CHANGED"));
        assertFalse(WeatherLog.logEnabled);
        ShadowSystemProperties.override("persist.sys.log.ctrl", "yes");
        send(new Intent("android.vivo.bbklog.action.CHANGED"));
        assertTrue(WeatherLog.logEnabled);

        // An action with no handling of its own is forwarded to WeatherHandleJobService with its
        // action and extras as sent.
        send(new Intent("com.vivo.widgetweather.add.data").putExtra("city", "x"));
        Intent job = only(started(), WeatherHandleJobService.class);
        assertEquals("com.vivo.widgetweather.add.data", job.getAction());
        assertEquals("x", job.getStringExtra("city"));
    }

    @Test
    public void dataUsageAtOrOverTheThresholdIsReportedUnderItNot() throws Exception {
        // Start-up or earlier work may already have left records in the shared manager, so only
        // the growth is checked.
        int before = ExceptionPolicyManager.getInstance().getRecords().size();
        // Usage 49 is under the threshold of 50 and must add nothing; the next send, at exactly
        // 50, must add one record, so the check is at or over.
        send(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 49L).putExtra("threshold", 50L).putExtra("type", 1));
        send(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 50L).putExtra("threshold", 50L).putExtra("type", 1));
        // When ReportBuilder has its own thread, idling its looper runs the pending report before
        // the records are read.
        if (ReportBuilder.thread != null) {
            shadowOf(ReportBuilder.thread.getLooper()).idle();
        }
        List<ExceptionPolicyManager.Record> records = ExceptionPolicyManager.getInstance().getRecords();
        assertEquals(before + 1, records.size());
        // The newest record is this test's: subtype 10012_20, usage and threshold both 50, type 1.
        ContentValues report = records.get(records.size() - 1).values;
        assertEquals("10012_20", report.getAsString("subtype"));
        assertEquals("50", report.getAsString("data1"));
        assertEquals("50", report.getAsString("data2"));
        assertEquals("1", report.getAsString("data3"));
    }

    @Test
    public void weatherAppReplacedRemovedAndCleared() {
        Uri weatherApp = Uri.parse("package:com.vivo.weather");
        // Replacing another package starts no uninstall check.
        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(only(started(), WeatherHandleJobService.class));
        // Replacing the weather app queues the uninstall check on WeatherHandleJobService.
        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, weatherApp));
        assertEquals("com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK",
                only(started(), WeatherHandleJobService.class).getAction());

        // Location is switched on first, so the removal has an on state to save.
        ContentValues on = new ContentValues();
        on.put("lbsstate", 1);
        app.getContentResolver().update(WeatherContract.LocalWeather.CONTENT_URI, on, "_id=1", null);
        // Removal records that location was on under preUninstallWeatherLbs and turns lbsstate off
        // in the provider.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, weatherApp));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preUninstallWeatherLbs", false));
        try (Cursor c = app.getContentResolver().query(WeatherContract.LocalWeather.CONTENT_URI,
                new String[]{"lbsstate"}, "_id=1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }

        // Clearing the weather app's data starts no service.
        send(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, weatherApp));
        assertTrue(started().isEmpty());
    }
}
