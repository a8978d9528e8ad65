/*
 * Opens weather.db through the provider in three states: a missing file, a file from an older
 * schema version and a corrupt file. It then checks the tables and rows the helper leaves. setUp
 * sets the provider's calling package, closes the process-wide WeatherDbHelper and deletes the
 * file, so each test's first query makes the helper open the file anew. tearDown closes and
 * deletes it again. Old files are written directly with SQLiteDatabase and given an old version
 * number, so the helper's upgrade runs on the next query.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.weather.db.WeatherDbHelper;
import app.weather.parse.ReportManager;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;

import weatherprovider.WeatherContract;

/** weather.db as the provider opens it: a new file, a file of an old version, a corrupt file. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDbTest {
    private ContentResolver resolver;
    /**
     * Path of weather.db as the helper reports it; the tests write old or corrupt contents there
     * before the provider opens it.
     */
    private File file;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider is reached through a client so that its shadow can be given the package the
        // calls appear to come from.
        ContentProviderClient client = resolver.acquireContentProviderClient(WeatherContract.CONTENT_URI);
        ShadowContentProvider provider = Shadow.extract(client.getLocalContentProvider());
        provider.setCallingPackage("com.vivo.weather");
        client.close();
        // The helper is a process-wide singleton: close it so that the next call reopens the file.
        WeatherDbHelper helper = WeatherDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Opening once gives the file path, which is needed to delete the file and to write into
        // it later.
        file = new File(helper.getReadableDatabase().getPath());
        helper.close();
        SQLiteDatabase.deleteDatabase(file);
    }

    @After
    public void tearDown() {
        WeatherDbHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        SQLiteDatabase.deleteDatabase(file);
    }

    private String first(Uri uri, String column, String selection) {
        Cursor cursor = resolver.query(uri, new String[] {column}, selection, null, null);
        try {
            // Null when no row matches; otherwise the first row's column read as a string.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private int count(Uri uri, String selection) {
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void aNewFileGetsEveryTableAndItsSeedRows() {
        // Seed rows of a new file: localweather with lbsstate 1, autoupdate with state 1 and
        // frequency 3, authorization status 0, and one currentcity row with _id 1.
        assertEquals("1", first(WeatherContract.LocalWeather.CONTENT_URI, "lbsstate", "_id=1"));
        assertEquals("1", first(WeatherContract.AutoUpdate.CONTENT_URI, "state", "_id=1"));
        assertEquals("3", first(WeatherContract.AutoUpdate.CONTENT_URI, "frequency", "_id=1"));
        assertEquals("0", first(WeatherContract.Authorization.CONTENT_URI, "authorization_status", null));
        assertEquals(1, count(WeatherContract.CurrentCity.CONTENT_URI, "_id=1"));
        // condition is queried by its raw URI: one seed row with 25 columns.
        Cursor condition = resolver.query(Uri.parse("content://com.vivo.weather.provider/condition"), null, null, null, null);
        assertEquals(1, condition.getCount());
        assertEquals(25, condition.getColumnCount());
        condition.close();
        // Each listed table must exist and start with no rows.
        for (Uri uri : new Uri[] {WeatherContract.WeatherMessage.CONTENT_URI, WeatherContract.HourData.CONTENT_URI,
                WeatherContract.CityOrder.CONTENT_URI, WeatherContract.CityAqi.CONTENT_URI, WeatherContract.Alert.CONTENT_URI,
                WeatherContract.UsualCity.CONTENT_URI, WeatherContract.RainNotify.CONTENT_URI,
                WeatherContract.AlertNotify.CONTENT_URI, WeatherContract.PushNotify.CONTENT_URI,
                WeatherContract.WeatherIndex.CONTENT_URI, WeatherContract.WeatherNews.CONTENT_URI,
                WeatherContract.CitySubjects.CONTENT_URI, WeatherContract.SubjectNews.CONTENT_URI,
                WeatherContract.WeatherWidget.CONTENT_URI, WeatherContract.CancelPush.CONTENT_URI,
                WeatherContract.WeatherConfig.CONTENT_URI, WeatherContract.Banner.CONTENT_URI,
                WeatherContract.LocalCityNum.CONTENT_URI}) {
            assertEquals(uri.toString(), 0, count(uri, null));
        }
    }

    @Test
    public void anOldFileKeepsItsCitiesUnderTheirNewIdsAndItsSettings() throws Exception {
        // A version-24 file kept bare city names; servercity gives their old ids, new_old_mapping the new ones.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old tables have only the columns the upgrade reads, in the old layout.
        old.execSQL("CREATE TABLE cityorder (_id INTEGER PRIMARY KEY, city TEXT, added INTEGER, orderid INTEGER)");
        old.execSQL("CREATE TABLE localweather (_id INTEGER PRIMARY KEY, lbsstate INTEGER)");
        old.execSQL("CREATE TABLE autoupdate (_id INTEGER PRIMARY KEY, imei TEXT)");
        // Two cities with added 1 and one with added 0, which must not come back as added; orderid
        // puts 北京 before 上海.
        old.execSQL("INSERT INTO cityorder (city, added, orderid) VALUES ('上海', 1, 2), ('北京', 1, 1), ('海淀', 0, 3)");
        old.execSQL("INSERT INTO localweather (lbsstate) VALUES (0)");
        old.execSQL("INSERT INTO autoupdate (imei) VALUES ('imei-1')");
        // Version 24 makes the helper run its upgrade from 24 on the next open.
        old.setVersion(24);
        old.close();

        Uri order = WeatherContract.CityOrder.CONTENT_URI;
        // The first query triggers the upgrade; lbsstate 0 and the imei must survive it.
        assertEquals("0", first(WeatherContract.LocalWeather.CONTENT_URI, "lbsstate", "_id=1"));
        assertEquals("imei-1", first(WeatherContract.AutoUpdate.CONTENT_URI, "imei", "_id=1"));
        // The cities are put back by a background task.
        for (int i = 0; i < 200 && count(order, null) < 2; i++) {
            Thread.sleep(50);
        }
        // Ordered by orderid: 北京 (orderid 1) first with area id 101010100, then 上海 with 101020100.
        Cursor cursor = resolver.query(order, new String[] {"city", "area_id"}, "added=1", null, "orderid");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("北京", cursor.getString(0));
        assertEquals("101010100", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("101020100", cursor.getString(1));
        cursor.close();
        // The restored city also gets 16 weathermessage rows with date 0 and 24 hour rows.
        assertEquals(16, count(WeatherContract.WeatherMessage.CONTENT_URI, "area_id='101010100' AND date=0"));
        assertEquals(24, count(WeatherContract.HourData.CONTENT_URI, "area_id='101010100' AND 1"));
    }

    @Test
    public void anUpgradeKeepsTheTypeOfEachWidget() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version-87 widget table with type 2 for widget 7; the upgrade must carry the type
        // over.
        old.execSQL("CREATE TABLE weather_widget (widget_id INTEGER, city_id TEXT, city_name TEXT, type INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO weather_widget VALUES (7, '101010100', '北京', 2)");
        old.setVersion(87);
        old.close();
        assertEquals("2", first(WeatherContract.WeatherWidget.CONTENT_URI, "type", "widget_id=7"));
    }

    @Test
    public void aCorruptFileIsReported() throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes followed by text, so the file has no SQLite header and cannot be
            // opened.
            out.write(new byte[4096]);
            out.write("this is not a database".getBytes("UTF-8"));
        }
        // ReportManager and the events are reset, so an event found below comes from this open.
        ReportManager.instance = null;
        Tracker.clearEvents();
        try {
            resolver.query(WeatherContract.CurrentCity.CONTENT_URI, null, null, null, null);
            fail("a corrupt file opens");
        } catch (SQLiteException expected) {
            // the handler reports and leaves the file; the open then fails
        }
        boolean reported = false;
        for (SingleEvent event : Tracker.getSingleEvents()) {
            // The event must carry the corruption id, and its errortype must start with
            // reason=corruption and this file's path.
            reported |= "014|10014".equals(event.getEventId())
                    && event.getParams().get("errortype").startsWith("reason=corruption,db file path=" + file);
        }
        assertTrue(Tracker.getSingleEvents().toString(), reported);
    }
}
