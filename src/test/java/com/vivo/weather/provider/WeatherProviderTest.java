/*
 * Calls WeatherProvider through ContentResolver the way a client app would and checks the results:
 * bulk inserts, batches, id-based updates and deletes with their change notifications, the caller
 * check that refuses non-system packages and trims what other system packages see, and the side
 * effects of writing the local-weather row. Each test first deletes rows of its own area id (T1,
 * T2) so leftovers cannot change its counts. callAs sets the calling package on the provider
 * instance the resolver reaches, install adds a package with given ApplicationInfo flags, and
 * notified scans the URIs the resolver recorded as changed.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowContentResolver;

import weatherprovider.WeatherContract;

/** The weather data store, called through ContentResolver as another app calls it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /** Robolectric calls the provider directly; the caller another app would be is set on it. */
    private void callAs(String caller) {
        // The client reaches the same provider instance the resolver uses; the calling package set
        // on its shadow applies to every later resolver call in the test, after the client is
        // closed.
        ContentProviderClient client = resolver.acquireContentProviderClient(WeatherContract.CONTENT_URI);
        ShadowContentProvider provider = Shadow.extract(client.getLocalContentProvider());
        provider.setCallingPackage(caller);
        client.close();
    }

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The flags decide how the provider treats the caller, e.g. FLAG_SYSTEM turns
        // com.example.reader into a system app in the caller test.
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private boolean notified(Uri uri) {
        // Matching is exact, so a notification on a row URI does not count for its table URI or
        // the reverse.
        for (ShadowContentResolver.NotifiedUri n : shadowOf(resolver).getNotifiedUris()) {
            if (n.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsGoInAndOutThroughEveryWriteCallAndEachChangeIsNotified() throws Exception {
        Uri days = WeatherContract.WeatherMessage.CONTENT_URI;
        Uri hours = WeatherContract.HourData.CONTENT_URI;
        // The two rows get today's yyyyMMdd number and that number plus one.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        String[] city = {"T1"};
        resolver.delete(days, "area_id=?", city);
        // Drops notifications from the cleanup delete so the checks below see only the bulk
        // insert's.
        shadowOf(resolver).getNotifiedUris().clear();

        ContentValues[] rows = new ContentValues[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new ContentValues();
            rows[i].put("city", "Testville");
            rows[i].put("area_id", "T1");
            rows[i].put("date", Integer.parseInt(today) + i);
        }
        // bulkInsert returns the number of rows written, 2, and must notify both the table URI and
        // the contract's root URI.
        assertEquals(2, resolver.bulkInsert(days, rows));
        assertTrue(notified(days));
        assertTrue(notified(WeatherContract.CONTENT_URI));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The update matches both T1 rows, giving count 2; the hourly insert returns a new row URI
        // that a delete below uses.
        batch.add(ContentProviderOperation.newUpdate(days).withSelection("area_id=?", city)
                .withValue("high", "30").build());
        batch.add(ContentProviderOperation.newInsert(hours).withValue("area_id", "T1").withValue("temp", "21").build());
        // Results line up with the batch: index 0 is the update, index 1 the insert.
        ContentProviderResult[] results = resolver.applyBatch("com.vivo.weather.provider", batch);
        assertEquals(Integer.valueOf(2), results[0].count);
        assertNotNull(results[1].uri);
        assertTrue(notified(hours));

        // Sorted by date, so the first row is today's; its _id is used for the single-row update
        // below.
        Cursor cursor = resolver.query(days, new String[] {"_id", "high"}, "area_id=?", city, "date");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("30", cursor.getString(1));
        long first = cursor.getLong(0);
        cursor.close();

        ContentValues low = new ContentValues();
        low.put("low", "12");
        // The id appended to the URI limits the update to that row with no selection given.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(days, first), low, null, null));
        assertEquals(1, count(resolver.query(days, null, "low='12' AND area_id=?", city, null)));
        // Deleting by selection removes both daily rows; deleting by the hourly row's URI removes
        // exactly that row.
        assertEquals(2, resolver.delete(days, "area_id=?", city));
        assertEquals(1, resolver.delete(results[1].uri, null, null));
        assertEquals(0, count(resolver.query(days, null, "area_id=?", city, null)));

        Uri news = WeatherContract.WeatherNews.CONTENT_URI;
        // Two news rows keyed by article number; the update for A1 must touch only one.
        for (String article : new String[] {"A1", "A2"}) {
            ContentValues row = new ContentValues();
            row.put("articleNo", article);
            resolver.insert(news, row);
        }
        ContentValues title = new ContentValues();
        title.put("title", "Rain");
        assertEquals(1, resolver.update(news, title, "articleNo=?", new String[] {"A1"}));
        assertEquals(1, count(resolver.query(news, null, "title=?", new String[] {"Rain"}, null)));
    }

    @Test
    public void tablesWithACallerCheckAnswerOnlySystemAppsAndOtherAppsSeeLess() {
        Uri order = WeatherContract.CityOrder.CONTENT_URI;
        Uri days = WeatherContract.WeatherMessage.CONTENT_URI;
        String[] ids = {"T2"};
        // T2 gets two cityorder rows, added = 1 and added = 2, and two daily rows, one dated in
        // the past and one far in the future.
        resolver.delete(order, "area_id=?", ids);
        resolver.delete(days, "area_id=?", ids);
        for (int added = 1; added <= 2; added++) {
            ContentValues city = new ContentValues();
            city.put("area_id", "T2");
            city.put("added", added);
            resolver.insert(order, city);
            ContentValues day = new ContentValues();
            day.put("area_id", "T2");
            day.put("date", added == 1 ? 20000101 : 29991231);
            resolver.insert(days, day);
        }

        // An unknown package that is not installed gets null for cityorder and for local weather.
        callAs("com.example.reader");
        assertNull(resolver.query(order, null, null, null, null));
        assertNull(resolver.query(WeatherContract.LocalWeather.CONTENT_URI, null, null, null, null));
        // Once installed as a system app, the same package is answered, but sees one of the two
        // cityorder rows and one of the two daily rows, and can read autoupdate row 1.
        install("com.example.reader", ApplicationInfo.FLAG_SYSTEM);
        assertEquals(1, count(resolver.query(order, null, "area_id=?", ids, null)));
        assertEquals(1, count(resolver.query(days, null, "area_id=?", ids, null)));
        assertEquals(1, count(resolver.query(WeatherContract.AutoUpdate.CONTENT_URI, null, "_id=1", null, null)));

        // The weather app's own package sees both rows of each table.
        callAs("com.vivo.weather");
        assertEquals(2, count(resolver.query(order, null, "area_id=?", ids, null)));
        assertEquals(2, count(resolver.query(days, null, "area_id=?", ids, null)));
    }

    @Test
    public void lbsSwitchStartsOrStopsLocatingAndARestoreResetsTheTemperatureUnit() {
        callAs("com.vivo.weather");
        Uri local = WeatherContract.LocalWeather.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("lbsstate", 0);
        values.put("temperatureunit", 1);
        // With lbsEnabled set, writing lbsstate 0 and then 1 must leave closelocation and
        // startlocation as the last two broadcasts; temperatureunit 1 is stored with them.
        WeatherProvider.lbsEnabled = true;
        assertEquals(1, resolver.update(local, values, "_id=1", null));
        values.put("lbsstate", 1);
        assertEquals(1, resolver.update(local, values, "_id=1", null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.vivo.weather.closelocation", sent.get(sent.size() - 2).getAction());
        assertEquals("com.vivo.weather.startlocation", sent.get(sent.size() - 1).getAction());

        // A restore leaves the "clear" mark (absent means set): the next read puts the unit back to Celsius, once.
        app.getSharedPreferences("weather_provider_restore", Context.MODE_PRIVATE).edit().clear().commit();
        String[] unit = {"temperatureunit"};
        Cursor cursor = resolver.query(local, unit, "_id=1", null, null);
        cursor.moveToFirst();
        // The first read after the mark reports 0 (Celsius), although 1 was written.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        // Writing 1 again after the reset; the read below must return 1, showing the reset
        // happened only once.
        resolver.update(local, values, "_id=1", null);
        cursor = resolver.query(local, unit, "_id=1", null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }
}
