/*
 * Checks what the Application does on its first start in the test sandbox. It queues the uninstall
 * check on WeatherHandleJobService and registers receivers for the locate-failure and
 * package-replaced actions. It also schedules an alarm about a minute ahead and sets the firstboot
 * flag to no. Nothing has drained the shadow's queues before these checks, so the first queued
 * service is the start-up one.
 */
package com.vivo.weather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstStartQueuesTheUninstallCheckRegistersReceiversAndSetsTheFirstAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(WeatherProviderApplication.initialized);
        ShadowApplication shadow = shadowOf(app);

        // The first started service is the one start-up queued.
        Intent job = shadow.getNextStartedService();
        assertEquals(WeatherHandleJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK", job.getAction());

        boolean weatherReceiver = false;
        boolean upgradeReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadow.getRegisteredReceivers()) {
            // The host puts the app's own WeatherReceiver behind a receiver of another class (AppHost.SystemApp).
            weatherReceiver |= wrapper.intentFilter.hasAction("com.vivo.weather.ACTION_LOCATE_FAIL");
            upgradeReceiver |= wrapper.broadcastReceiver instanceof UpgradeReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_REPLACED);
        }
        assertTrue(weatherReceiver);
        assertTrue(upgradeReceiver);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must fall between 50 and 60 seconds from now; the 10-second margin covers the
        // time between scheduling at start-up and this check.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("alarm " + ahead + " ms ahead", ahead > 50_000 && ahead <= 60_000);
        assertEquals("no", app.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE)
                .getString("weather.vivo.com_firstboot", null));
    }
}
