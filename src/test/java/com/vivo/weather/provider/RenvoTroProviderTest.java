package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemProperties;

import com.vivo.weather.provider.renvotro.RenvoTroProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import renvotro.RenvoTroDBHelper;

/**
 * The foreign city names of the country the device reports. The country is read once, when the
 * app's settings class loads at start: the extra instrumented package gives this test a sandbox of
 * its own, where the shadow answers the property before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenvoTroProviderTest.CambodianDevice.class, instrumentedPackages = "renvotro")
public class RenvoTroProviderTest {

    /** A device that reports Cambodia through the property the app reads. */
    @Implements(value = SystemProperties.class, isInAndroidSdk = false)
    public static class CambodianDevice extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            // Only the country key is faked. Every other key falls through to the stock shadow.
            return "dev.weather.country.code".equals(key) ? "KH" : ShadowSystemProperties.native_get(key, def);
        }
    }

    @Test
    public void servesTheCitiesOfTheReportedCountryInItsLanguage() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This query only opens the provider, which starts loading the table. Its result is not
        // used.
        resolver.query(RenvoTroProvider.contentUri, null, null, null, null).close();
        // The table is filled by an AsyncTask on a background thread.
        for (int i = 0; i < 200 && RenvoTroDBHelper.dbLoading; i++) {
            Thread.sleep(50);
        }
        Cursor cursor = resolver.query(RenvoTroProvider.contentUri, new String[] {"name_en_US", "name_km_KH", "timezone_code"},
                "location_key=?", new String[] {"49785"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Phnom Penh", cursor.getString(0));
        assertEquals("ភ្នំពេញ", cursor.getString(1));
        assertEquals("Asia/Phnom_Penh", cursor.getString(2));
        cursor.close();
        cursor = resolver.query(RenvoTroProvider.contentUri, null, null, null, null);
        // The table loaded for the reported country holds five cities.
        assertEquals(5, cursor.getCount());
        cursor.close();
    }
}
