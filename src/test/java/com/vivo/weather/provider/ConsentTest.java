/*
 * Makes the app see an overseas device by shadowing SystemProperties so the region property reads
 * IN. It then checks that the user_experience_improve_plan setting gates
 * AppSettings.reportFailEvent: with the setting at 1 the event is recorded by Tracker, and with it
 * at 0 it is not. The assertion gathers the fail_type parameter of every recorded single event.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

import app.weather.parse.AppSettings;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/** The consent observer initApp registers on the overseas build, and the event reports it gates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConsentTest.OverseasDevice.class)
public class ConsentTest {

    /** A device whose region property names a country: the overseas build. */
    @Implements(value = SystemProperties.class, isInAndroidSdk = false)
    public static class OverseasDevice extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            // Only the region key is answered here; every other key falls through to the default
            // shadow, so other properties keep their values.
            return "ro.product.country.region".equals(key) ? "IN" : ShadowSystemProperties.native_get(key, def);
        }
    }

    @Test
    public void theUserExperiencePlanSettingSwitchesEventReports() {
        // If this fails, the shadow did not make the app see an overseas device, and the rest of
        // the test proves nothing.
        assertTrue(AppSettings.sIsOverseas);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "user_experience_improve_plan", 1);
        AppSettings.reportFailEvent("while consented");
        Settings.System.putInt(resolver, "user_experience_improve_plan", 0);
        AppSettings.reportFailEvent("after withdrawal");

        List<String> reported = new ArrayList<>();
        for (SingleEvent event : Tracker.getSingleEvents()) {
            reported.add(event.getParams().get("fail_type"));
        }
        // Exactly one report is expected, the one made while the setting was 1.
        assertEquals("[while consented]", reported.toString());
    }
}
