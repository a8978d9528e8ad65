/*
 * Checks the city search provider after its first start. The test waits for the background loaders
 * that fill the city, hot city and international hot city tables from raw resources, then counts
 * their rows and reads one city's fields. It then writes through insert, update, bulkInsert and
 * delete, checking the counts and the change notification. The counts 12, 6 and 5 are tied to the
 * raw seed data and change whenever those files do.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.citydb.CityDBHelper;

import com.vivo.weather.provider.city.CityProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city search store, seeded from res/raw at the first start and called through ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class CityProviderTest {

    /**
     * Queries every column with no filter and closes the cursor before returning its row count.
     */
    private static int count(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void tablesAreSeededFromTheRawDataAndTakeWrites() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The loaders run as AsyncTasks on background threads; each clears its flag when done.
        for (int i = 0; i < 200 && (CityDBHelper.cityLoading || CityDBHelper.hotcityLoading
                || CityDBHelper.internationalHotcityLoading); i++) {
            Thread.sleep(50);
        }
        // The wait above gives up after 200 rounds of 50 ms (about 10 s) without failing, so a
        // slow loader shows up here as a wrong count.
        assertEquals(12, count(resolver, CityProvider.cityUri));
        assertEquals(6, count(resolver, CityProvider.hotCityUri));
        assertEquals(5, count(resolver, CityProvider.internationalHotCityUri));

        Cursor cursor = resolver.query(CityProvider.cityUri, new String[] {"_id", "city_en", "timezone", "rank"},
                "area_id=?", new String[] {"101010200"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Haidian", cursor.getString(1));
        assertEquals("Asia/Shanghai", cursor.getString(2));
        // rank is read as text, which gives "2" whether the column holds text or an integer.
        assertEquals("2", cursor.getString(3));
        // Kept to address this row by _id in the insert and update that follow.
        long id = cursor.getLong(0);
        cursor.close();

        // Insert into city replaces the row with the same _id.
        ContentValues renamed = new ContentValues();
        renamed.put("_id", id);
        renamed.put("area_id", "101010200");
        renamed.put("city_en", "Haidian District");
        // The returned URI carries the same id and the count stays 12, which shows the row was
        // replaced rather than added.
        assertEquals(ContentUris.withAppendedId(CityProvider.cityUri, id), resolver.insert(CityProvider.cityUri, renamed));
        assertEquals(12, count(resolver, CityProvider.cityUri));
        // Exactly one row is expected to match both the id URI and the where clause on the name
        // just written.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(CityProvider.cityUri, id), renamed,
                "city_en=?", new String[] {"Haidian District"}));

        ContentValues[] hot = new ContentValues[2];
        for (int i = 0; i < hot.length; i++) {
            hot[i] = new ContentValues();
            // The delete below expects show_order>=100 to match exactly these two rows (T0 and T1
            // with 100 and 101), so no seeded hot city may have an order that high.
            hot[i].put("area_id", "T" + i);
            hot[i].put("show_order", 100 + i);
        }
        // Cleared so that index 0 below is the bulkInsert's notification.
        shadowOf(resolver).getNotifiedUris().clear();
        assertEquals(2, resolver.bulkInsert(CityProvider.hotCityUri, hot));
        assertEquals(CityProvider.hotCityUri, shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals(2, resolver.delete(CityProvider.hotCityUri, "show_order>=?", new String[] {"100"}));
        // The seed holds exactly one Tokyo row, so the table drops from 5 to 4.
        assertEquals(1, resolver.delete(CityProvider.internationalHotCityUri, "city_en=?", new String[] {"Tokyo"}));
        assertEquals(4, count(resolver, CityProvider.internationalHotCityUri));
    }
}
