package com.vivo.weather.provider;

import app.weather.db.WeatherDbHelper;
import app.weather.parse.AppSettings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Robolectric runs this before it creates the Application of each test: the app's process-wide
 * singletons that hold the previous test's Application are dropped, as in a new process. Add other
 * such statics here. The device's system properties given to the JVM with -D (ro.*, dev.*, persist.*,
 * sys.*, e.g. -Ddev.weather.country.code=KH on the start command) answer from here on, before the app
 * reads them at its start.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Before AppSettings loads: its static start reads the region and the country.
        for (String key : System.getProperties().stringPropertyNames()) {
            // Only these four prefixes are copied. Other -D properties, such as the JVM's own,
            // never become device properties.
            if (key.matches("(ro|dev|persist|sys)\\..+")) {
                ShadowSystemProperties.override(key, System.getProperty(key));
            }
        }
        // Dropped before the new Application is created, so each singleton is rebuilt against it.
        AppSettings.instance = null;
        WeatherDbHelper.instance = null;
        WeatherProviderApplication previous = WeatherProviderApplication.instance;
        if (previous != null && previous.requestQueue != null) {
            // The previous process's requests end with it, so no late answer reaches this test.
            previous.requestQueue.cancelAll(request -> true);
            previous.requestQueue.stop();
        }
        // Cleared so the new Application goes through its setup again instead of being taken as
        // already set up.
        WeatherProviderApplication.initialized = false;
    }
}
