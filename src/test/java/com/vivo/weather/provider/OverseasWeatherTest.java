package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;
import com.vivo.weather.provider.renvotro.RenvoTroProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.weather.parse.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import renvotro.RenvoTroDBHelper;
import weatherserver.WeatherServer;

/**
 * The jobs whose paths only an overseas device takes, on a device in Cambodia (the country
 * property is read once at start, so these tests have a sandbox of their own): the rename of a
 * city after a locale change (job 5) and the server time sync (job 6), whose address comes from the
 * configured domain (the oem/etc/domains file). The extra instrumented package (which holds no
 * class) is what gives the sandbox its own key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverseasWeatherTest.CambodianDevice.class, instrumentedPackages = "com.vivo.weather.provider.overseas")
public class OverseasWeatherTest {

    /** A device that reports Cambodia through the property the app reads. */
    @Implements(value = SystemProperties.class, isInAndroidSdk = false)
    public static class CambodianDevice extends ShadowSystemProperties {
        /**
         * Only the country key is faked. Every other key falls through to the stock shadow, so
         * values set with override, such as the host in the rename test, still reach the app.
         */
        @Implementation
        protected static String native_get(String key, String def) {
            return "dev.weather.country.code".equals(key) ? "KH" : ShadowSystemProperties.native_get(key, def);
        }
    }

    /** The domain file LocalDefaultRepo reads, relative to the working directory. */
    private static final File DOMAINS = new File("oem/etc/domains/com.vivo.weather.provider");

    private WeatherServer server;
    /**
     * Captured when the test instance is built, before a test changes the default, so tearDown
     * puts back the locale that later tests in this sandbox expect.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // delete() returns false for a missing file or a folder that still holds entries, and that
        // ends the walk, so folders that held other files stay in place.
        for (File f = DOMAINS; f != null && f.delete(); f = f.getParentFile()) {
            // the file, then its folders up to oem/ while they are empty
        }
        // Null when a test failed before starting its server.
        if (server != null) {
            server.stop();
        }
    }

    private static void rename(Application app, String city, String key) throws Exception {
        Intent intent = new Intent().putExtra("languagechage", true).putExtra("cityname", city)
                .putExtra("locationkey", key).putExtra("updatecount", 0);
        WeatherInfoUpdateJobService.enqueueUpdate(app, intent);
        // The queued job runs here in place, so a rename served from the local table is done when
        // this returns.
        AppHost.runStartedServices();
    }

    private static String cityOf(ContentResolver resolver, String key) {
        try (Cursor c = resolver.query(Uri.parse(WeatherRefreshTest.AUTHORITY + "cityorder"), new String[]{"city"},
                "area_id = ?", new String[]{key}, null)) {
            // Null when no cityorder row has this area_id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void renamesFromTheForeignNamesTableElseThroughTheServer() throws Exception {
        server = WeatherServer.start(0);
        ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The first query opens the provider, which starts filling the foreign-names table in the
        // background. The loop waits at most 200 × 50 ms = 10 s.
        resolver.query(RenvoTroProvider.contentUri, null, null, null, null).close();
        for (int i = 0; i < 200 && RenvoTroDBHelper.dbLoading; i++) {
            Thread.sleep(50);
        }
        WeatherRefreshTest.addCity(resolver, "Phnom Penh", "49785");
        WeatherRefreshTest.addCity(resolver, "东京", "226396");
        // The rename looks names up for this locale, km_KH.
        Locale.setDefault(new Locale("km", "KH"));

        rename(app, "Phnom Penh", "49785");
        assertEquals("ភ្នំពេញ", cityOf(resolver, "49785"));
        // Phnom Penh has a row in the table, so the server is never asked.
        assertTrue(server.received("/locations/v2/getInfo").isEmpty());

        rename(app, "东京", "226396");
        // Tokyo has no row, so the name comes from the server. Poll up to 10 s until the stored
        // name changes.
        for (int i = 0; i < 200 && "东京".equals(cityOf(resolver, "226396")); i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        // If the loop timed out without a request, get(0) throws before any assertion.
        WeatherServer.Received request = server.received("/locations/v2/getInfo").get(0);
        assertTrue(request.encrypted);
        // The locale km_KH travels as "km-kh": lower case, joined by a hyphen.
        assertEquals("km-kh", request.params.get("language"));
        // The server knows no Khmer name for Tokyo: its English one is the localized name.
        assertEquals("Tokyo", cityOf(resolver, "226396"));
    }

    @Test
    public void timeSyncStoresTheOffsetOfTheServerClock() throws Exception {
        server = WeatherServer.start(0);
        // The server clock runs two hours (7,200,000 ms) ahead. The stored difference must land
        // within one minute of that.
        server.clockOffsetMillis = 2 * 3600_000L;
        DOMAINS.getParentFile().mkdirs();
        Files.write(DOMAINS.toPath(), ("{\"metadatas\":[{\"key\":\"weather_cfg_key\",\"value\":\"" + server.baseUrl()
                + "\"}]}").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // need_update true marks the server time as not yet synced. ReceiversTest sets it to false
        // to skip the time request.
        app.getSharedPreferences("current_time", 0).edit().putBoolean("need_update", true).commit();
        // Setting the clock by hand arms the server check that the time change then makes.
        WeatherHandleJobService.enqueueWork(app, new Intent("com.android.settings.SETTING_TIME"));
        AppHost.runStartedServices();
        WeatherHandleJobService.enqueueWork(app, new Intent(Intent.ACTION_TIME_CHANGED));
        AppHost.runStartedServices();
        for (int i = 0; i < 200 && Math.abs(AppSettings.getTimeDiff(app) - server.clockOffsetMillis) > 60_000; i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        // The time change leads to exactly one request to the server.
        assertEquals(1, server.received("/wx/v1/current").size());
        // The 60,000 ms tolerance absorbs the time between the server's stamp and the local read.
        assertEquals(server.clockOffsetMillis, AppSettings.getTimeDiff(app), 60_000);
    }
}
