package com.vivo.weather.provider;

import app.weather.db.WeatherDbHelper;
import app.weather.parse.AppSettings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs this before it creates the Application of each test: the app's process-wide
 * singletons that hold the previous test's Application are dropped, as in a new process. Add other
 * such statics here.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppSettings.instance = null;
        WeatherDbHelper.instance = null;
        WeatherProviderApplication previous = WeatherProviderApplication.instance;
        if (previous != null && previous.requestQueue != null) {
            // The previous process's requests end with it, so no late answer reaches this test.
            previous.requestQueue.cancelAll(request -> true);
            previous.requestQueue.stop();
        }
        WeatherProviderApplication.initialized = false;
    }
}
