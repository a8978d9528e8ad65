/*
 * Checks which events reach the Tracker facade. With the consent setting off, a corrupted
 * weather.db and a failed locate report nothing; with it on, they report a corruption event and a
 * locate-failure event. corruptDbAndFailLocate closes the singleton helper and overwrites the file
 * with text. It then makes the provider open the file, runs the locate job and advances the main
 * looper 31 seconds. The second test checks that initApp enables TrackerConfig with the
 * Application and an ErrorListener identifier, and creates ReportManager with module id 014.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.vgrid.ErrorListener;
import app.weather.db.WeatherDbHelper;
import app.weather.parse.ReportManager;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TrackerEventsTest {

    /** A device of an overseas region (the only build that observes the consent setting). */
    @Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
    public static class OverseasDevice extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            // IN is returned only for the region key; every other key goes to the default shadow.
            return "ro.product.country.region".equals(key) ? "IN" : ShadowSystemProperties.native_get(key, def);
        }
    }

    /** Corrupts weather.db and lets the locate job run out of sources; returns what reached the facade. */
    private static List<SingleEvent> corruptDbAndFailLocate(Context app) throws Exception {
        // Clears earlier events, so the returned list holds only this run's.
        Tracker.clearEvents();
        // Closing the singleton makes the next provider query reopen the file from disk.
        WeatherDbHelper.getInstance(app).close();
        File db = app.getDatabasePath("weather.db");
        // 300 copies of a 15-character phrase, 4500 bytes with no SQLite header.
        Files.write(db.toPath(), "not a database ".repeat(300).getBytes());
        try {
            app.getContentResolver().query(Uri.parse("content://com.vivo.weather.provider/cityorder"),
                    null, null, null, null);
        } catch (RuntimeException expected) {
            // the provider's open fails after the corruption handler ran
        }
        // The locate job is queued and then run by AppHost; advancing the main looper 31 seconds
        // of fake time lets delayed work of up to that length run.
        LocalCityLocateJobService.enqueueLocateWork(app, new Intent());
        AppHost.runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return Tracker.getSingleEvents();
    }

    @Test
    // AppSettings fixes the region once per sandbox: the extra (empty) package gives this test a sandbox of its own.
    @Config(shadows = OverseasDevice.class, instrumentedPackages = "com.vivo.weather.provider.overseas")
    public void consentGatesTheLocateFailureAndDatabaseCorruptionEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the setting at 0, neither event may be reported.
        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 0);
        assertEquals(0, corruptDbAndFailLocate(app).size());

        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        List<SingleEvent> events = corruptDbAndFailLocate(app);
        // The corruption event is expected first and the locate failure last.
        SingleEvent db = events.get(0);
        assertEquals("014|10014", db.getEventId());
        assertEquals("2", db.getParams().get("db_error_state"));
        assertEquals(app.getDatabasePath("weather.db").getPath() + ";false;", db.getParams().get("del_file_info"));
        assertTrue(db.getParams().get("errortype").startsWith("reason=corruption"));
        SingleEvent locate = events.get(events.size() - 1);
        assertEquals("00120|014", locate.getEventId());
        assertEquals("014", locate.getModuleId());
        assertEquals("|\u7cfb\u7edf\u5b9a\u4f4d\u8bf7\u6c42\u8d85\u65f6", locate.getParams().get("fail_type"));
    }

    @Test
    public void initAppSetsUpTheTrackerWithTheModuleIdAndTheAppIdentifier() {
        WeatherProviderApplication app = (WeatherProviderApplication) RuntimeEnvironment.getApplication();
        // Cleared so that initApp creates a new ReportManager, and the module id read below comes
        // from this call.
        ReportManager.instance = null;
        app.initApp();
        assertTrue(TrackerConfig.isTrackerEnabled());
        assertSame(app, TrackerConfig.getContext());
        assertTrue(TrackerConfig.getIdentifier() instanceof ErrorListener);
        assertEquals("014", ReportManager.instance.getModuleId());
        // domestic build without the privileged phone permission: the module id is the identifier
        assertEquals(1, TrackerConfig.getIdentifierType("014"));
    }
}
