/*
 * Turns a data-usage-excess broadcast into a fault report. onReceive reads the current usage,
 * threshold and type extras. When usage has reached the threshold, it builds a report of sub type
 * 10012_20 with those three values plus the value from DeviceUtils.getVaid, then sends it.
 */
package com.vivo.weather.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.weather.parse.ConfigErrorListener;

import app.dialog.DeviceUtils;

import app.faultreport.ReportBuilder;

import app.weather.db.WeatherLog;

public class DataUsageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            WeatherLog.verbose("DataUsageReceiver", "onReceiver intent is null,return.");
            return;
        }
        String action = intent.getAction();
        WeatherLog.verbose("DataUsageReceiver", "action= " + action);
        // Any other action is logged above and then ignored.
        if (!"com.iqoo.secure.action.DATA_USAGE_EXCESS".equals(action)) {
        } else {
            long cur_usage = 0;
            long thresolds = 0;
            int type = 0;
            // Missing extras default to 0. If reading throws, the values read before the failure
            // are kept; with nothing read, 0 >= 0 holds and a report is still sent.
            try {
                cur_usage = intent.getLongExtra("cur_usage", 0);
                thresolds = intent.getLongExtra("threshold", 0);
                type = intent.getIntExtra("type", 0);
                WeatherLog.debug("DataUsageReceiver", "DATA_USAGE_EXCESS curUsage = " + cur_usage + ", threshold = " + thresolds + ", type = " + type);
            } catch (Exception e) {
                WeatherLog.errorWithException("DataUsageReceiver", "get intent extra error!", e);
            }
            // Equality counts as excess: usage 400 with threshold 400 is reported, 399 is not.
            if (cur_usage >= thresolds) {
                // Runs before the builder reads ConfigErrorListener.versionName.
                ConfigErrorListener.getInstance();
                String curUsage = String.valueOf(cur_usage);
                String threshold = String.valueOf(thresolds);
                String usageType = String.valueOf(type);
                WeatherLog.debug("FfpmUtils", "reportDataUsageAbnormal,10012_20,curUsage:" + curUsage + ",threshold:" + threshold + ",type:" + usageType);
                ReportBuilder builder = new ReportBuilder(ConfigErrorListener.versionName, 4);
                builder.setSubType("10012_20");
                builder.putData(1, curUsage);
                builder.putData(2, threshold);
                builder.putData(3, usageType);
                builder.putData(4, DeviceUtils.getVaid(context.getApplicationContext()));
                builder.send();
            }
        }
    }
}
