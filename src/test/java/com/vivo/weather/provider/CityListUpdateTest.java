/*
 * Runs the city list update end to end against a local WeatherServer. Two user-added cities are
 * seeded through the weather provider, then the update broadcast is sent, its started job is run
 * and waited on, and the city tables are read back by area_id. The first config fetch is made to
 * fail, so the test also shows that a failure records no update time and that the next broadcast
 * still runs. The assertions pin what the reply does to the hot, international hot and city
 * tables, and to the user's city order and hour data rows.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.weather.provider.city.CityProvider;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import weatherprovider.WeatherContract;
import weatherserver.WeatherServer;

/** Job 9: the city list update, from the broadcast through the server's /v4/config to the city tables. */
@RunWith(RobolectricTestRunner.class)
public class CityListUpdateTest {

    /**
     * Returns the city column of the first row with this area_id under any of the provider URIs,
     * or null when no row matches, so a null result is how deletions are checked.
     */
    static String cityOf(Uri uri, String areaId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"city"}, "area_id=?", new String[]{areaId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A city the user added, with one of its weather rows. */
    static void addCity(ContentResolver resolver, String city, String areaId) {
        // One ContentValues serves both inserts: the hour data row gets only city and area_id, and
        // added=1 is put after that insert, so only the city order row carries it.
        ContentValues values = new ContentValues();
        values.put("city", city);
        values.put("area_id", areaId);
        resolver.insert(WeatherContract.HourData.CONTENT_URI, values);
        values.put("added", 1);
        resolver.insert(WeatherContract.CityOrder.CONTENT_URI, values);
    }

    /** The update broadcast, its job, and the reply handled to the end. */
    static void updateCityList() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.vivo.weather.OVERSEAS_UPDATE_HOT_CITY_LIST").putExtra("noData", true));
        // Starts what the broadcast queued; the loop then idles the app until the job clears
        // isUpdating, at most 200 rounds of 50 ms (about 10 s), and returns either way, so a stuck
        // job shows up as failed assertions rather than a hang.
        AppHost.runStartedServices();
        for (int i = 0; i < 200 && CityListUpdateJobService.isUpdating; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    @Test
    public void updateUpsertsAndDeletesCityRowsAndRenamesAddedCities() throws Exception {
        WeatherServer server = WeatherServer.start(0);
        try {
            // Points the app's domestic host at the local server, so the /v4/config request below
            // is answered there.
            ShadowSystemProperties.override("dev.weather.demestic.host", server.baseUrl());
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("weather", 0);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            addCity(resolver, "\u671d\u9633\u533a", "101010300");
            addCity(resolver, "\u95f5\u884c\u533a", "101020200");
            // A failed fetch changes nothing and does not block the next update.
            server.failNext("/v4/config", WeatherServer.Fault.SERVER_ERROR);
            updateCityList();
            // Still the default 0: the failed fetch recorded no update time.
            assertEquals(0, prefs.getLong("citylist_update_time", 0));
            updateCityList();

            // Hot city rows are upserted and dropped to match the reply: 101010200 is present with
            // its name and 101270101 is gone; the international table likewise keeps 226081 and
            // loses 318849.
            assertEquals("\u6d77\u6dc0", cityOf(CityProvider.hotCityUri, "101010200"));
            assertEquals(null, cityOf(CityProvider.hotCityUri, "101270101"));
            assertEquals("\u9996\u5c14", cityOf(CityProvider.internationalHotCityUri, "226081"));
            assertEquals(null, cityOf(CityProvider.internationalHotCityUri, "318849"));
            // The added city 101010300 now has the seeded name minus its last character, and the
            // new name shows in the city table, the city order and the hour data alike.
            assertEquals("\u671d\u9633", cityOf(CityProvider.cityUri, "101010300"));
            assertEquals("\u671d\u9633", cityOf(WeatherContract.CityOrder.CONTENT_URI, "101010300"));
            assertEquals("\u671d\u9633", cityOf(WeatherContract.HourData.CONTENT_URI, "101010300"));
            // The other added city, 101020200, loses its rows in both user tables.
            assertEquals(null, cityOf(WeatherContract.CityOrder.CONTENT_URI, "101020200"));
            assertEquals(null, cityOf(WeatherContract.HourData.CONTENT_URI, "101020200"));
            assertEquals(2, prefs.getInt("weather_hotcity_version", 0));
        } finally {
            server.stop();
        }
    }
}
