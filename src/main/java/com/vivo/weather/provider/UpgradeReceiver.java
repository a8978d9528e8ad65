package com.vivo.weather.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.weather.db.WeatherLog;

import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherReceiver;

/**
 * Registered at run time by initApp for PACKAGE_REPLACED, PACKAGE_REMOVED and
 * PACKAGE_DATA_CLEARED. Only the weather app's own package (com.vivo.weather) matters: after it is
 * replaced the provider queues its uninstall check; when it is removed the WeatherReceiver path
 * for PACKAGE_REMOVED runs (it keeps the weather LBS state and turns LBS off). A cleared package
 * is only logged.
 */
public class UpgradeReceiver extends BroadcastReceiver {
    private static final String TAG = "UpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            WeatherLog.verbose(TAG, "onReceive intent is null,return.");
            return;
        }
        String action = intent.getAction();
        // A missing data URI gives "", which the package check below drops; for "package:" URIs
        // the scheme-specific part is the package name.
        String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
        WeatherLog.debug(TAG, "action= " + action + ", package= " + packageName);
        // Broadcasts about every other package end here.
        if (!"com.vivo.weather".equals(packageName)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // The application context is passed because the queued work outlives this onReceive
            // call.
            WeatherHandleJobService.enqueueWork(context.getApplicationContext(), new Intent(
                    "com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK").setClass(context, WeatherHandleJobService.class));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The same intent is handed on, so WeatherReceiver sees the PACKAGE_REMOVED action and
            // data.
            new WeatherReceiver().onReceive(context, intent);
        }
    }
}
