package com.vivo.weather.provider;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.weather.PermissionUtils;
import app.weather.db.WeatherLog;

/**
 * Started (through RequestPermissionActivityHolder) when a locate was asked for with
 * checkLocationPermission and the app holds no location permission. It asks for coarse and fine
 * location; when the user grants neither, it shows PermissionUtils' dialog, whose buttons open the
 * app's settings page or just close this screen.
 */
public class RequestLocationPermissionActivity extends Activity {
    private static final String TAG = "RequestLocationPermissionActivity";
    public static int requestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before asking, so a permission already held ends the screen without any system
        // prompt.
        if (PermissionUtils.isLocationPermissionGranted(this)) {
            WeatherLog.debug(TAG, "location permission already granted, finish");
            finish();
            return;
        }
        // A recreated screen (e.g. after rotation) keeps the request the system is already showing.
        if (savedInstanceState == null) {
            // Both are asked for in one request; either grant is enough, see
            // onRequestPermissionsResult.
            requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Results for any other request code are not this screen's.
        if (code != requestCode) {
            return;
        }
        boolean granted = false;
        // One grant is enough, so coarse alone closes the screen. An empty grantResults
        // (interrupted request) counts as denied and shows the dialog.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        WeatherLog.debug(TAG, "onRequestPermissionsResult granted = " + granted);
        if (granted) {
            finish();
        } else {
            // This screen stays open; the dialog's buttons decide how it closes.
            PermissionUtils.showLocationPermissionDialog(this);
        }
    }
}
