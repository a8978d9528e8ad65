/*
 * Handles broadcast-driven background work for the weather provider through one JobIntentService
 * queue, branching on the intent action. The actions cover system time, timezone and locale
 * changes, scheduled refresh alarms, the start, end and failure of location fixes, double-clock
 * widget mode switches, location provider toggles and widget rows in the weather widget table.
 * Most branches read or write static state on AppSettings (its content resolver, the last locate
 * time, the LBS flag) and shared preferences, then hand the real work to other job services. No
 * work runs until the user has agreed to sensitive behaviour, and the application is initialised
 * on the first job that needs it.
 */
package com.vivo.weather.provider.dataParse;

import app.weather.model.CityInfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;
import androidx.core.app.JobIntentService;

import app.weather.parse.AppSettings;
import app.weather.TimeZoneUpdater;
import app.weather.parse.DeviceRegion;
import app.weather.parse.NetUtils;

import com.vivo.weather.provider.LocalCityLocateJobService;
import com.vivo.weather.provider.WeatherProviderApplication;

import net.zentelor.NamedThreadFactory;

import weatherprovider.WeatherContract;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import httpdns.SdkUtils;
import app.weather.PermissionUtils;

import app.domain.ConfigManager;

import app.weather.db.RequestPermissionActivityHolder;
import app.weather.db.WeatherLog;

import app.vgrid.ErrorListener;

import app.weather.locate.CloseConnectionRequest;
import app.weather.locate.LocalCityLocateTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Work items are handled one at a time on the JobIntentService background thread. The two
 * widget-id handlers are also synchronized on this instance, so they never interleave with each
 * other.
 */
public class WeatherHandleJobService extends JobIntentService {
    private static final String TAG = "WeatherHandleJobService";
    /**
     * Used as the default for widget id and type extras. Every widget branch accepts only ids
     * above zero, so a missing widget id is ignored.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set in onHandleWork before any branch runs. handleStartLocate and the auto-update branch
     * dereference it without a null check, so they depend on that assignment having happened
     * first.
     */
    public AppSettings weatherUtils = null;
    /**
     * Tag placed on every time-check request. handleUpdateCurrentTime cancels all requests with
     * this tag before it queues a new one, so at most one time-check request is pending at a time.
     */
    public final String tagUpdateTime = "tag_update_time";

    /**
     * Expects a body shaped like {"retcode":0,"data":{"time":<ms>}}, where updateMillis is the
     * local time paired with it. It returns without saving anything if the body is empty,
     * updateMillis is 0, the JSON fails to parse, retcode is present and non-zero, or no usable
     * time is found. A body with no retcode at all is still accepted.
     */
    public static void parseCurrentTime(WeatherHandleJobService service, String json, long updateMillis, Context context) {
        if (TextUtils.isEmpty(json) || updateMillis == 0L) {
            WeatherLog.verbose(TAG, "parseCurrentTime but json is null or updateMilles is 0,return ");
            return;
        }
        JSONObject mainJson;
        try {
            mainJson = new JSONObject(json);
        } catch (Exception e) {
            LogHelper.logDebug(e, new StringBuilder("parse current time mainJson err,"), TAG);
            return;
        }
        // Only an explicit non-zero retcode rejects the body. A retcode that cannot be read as an
        // int is logged and also rejects it.
        if (mainJson.has("retcode")) {
            try {
                if (mainJson.getInt("retcode") != 0) {
                    WeatherLog.verbose(TAG, "parse currrmt time retcode is not 0,return");
                    return;
                }
            } catch (Exception e) {
                LogHelper.logDebug(e, new StringBuilder("parse current time retcode err,"), TAG);
                return;
            }
        }
        // Zero is the "no time found" sentinel. A missing data object, a missing time key or a
        // time value that fails to parse as a long all leave it at 0, and the check below then
        // returns.
        long timeMillis = 0L;
        if (mainJson.has("data")) {
            JSONObject data;
            try {
                data = mainJson.getJSONObject("data");
            } catch (Exception e) {
                LogHelper.logDebug(e, new StringBuilder("parse current time data err,"), TAG);
                return;
            }
            if (data != null && data.has("time")) {
                try {
                    timeMillis = data.getLong("time");
                } catch (Exception e) {
                    LogHelper.logDebug(e, new StringBuilder("parse current time timeMilles err,"), TAG);
                }
            }
        }
        if (timeMillis == 0L) {
            WeatherLog.verbose(TAG, "parse current time has no valid time,return");
            return;
        }
        // Worked example: server time 1,000,500 with updateMillis 1,000,000 stores an offset of
        // +500 ms. A negative difference is stored as it is. The need-update flag is cleared only
        // after the offset has been saved.
        AppSettings.saveTimeDiff(context, timeMillis - updateMillis);
        AppSettings.setNeedUpdateCurrentTime(context, false);
        AppSettings.saveServerTime(context, timeMillis, updateMillis);
    }

    /**
     * Every job for this service must use the same job id, 11012. Exceptions from enqueueing are
     * logged and swallowed, so callers never see a failure and the work is simply dropped.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, WeatherHandleJobService.class, 11012, work);
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("enqueueWork exception:"), TAG);
        }
    }

    /**
     * Dispatches one work item by its action string. An unknown action falls through every branch
     * and does nothing. Several branches return early, and those returns skip any later steps in
     * the same branch.
     */
    @Override
    public final void onHandleWork(final Intent intent) {

        // The consent check comes before application initialisation, so without agreement not even
        // initApp runs.
        if (!AppSettings.isAgreedSensitiveBehavior(this)) {
            return;
        }
        // Initialises the application lazily, because the static AppSettings state used below may
        // not be set up yet when this job runs first in a fresh process.
        if (!WeatherProviderApplication.initialized) {
            WeatherProviderApplication.instance.initApp();
        }
        if (intent == null) {
            WeatherLog.verbose(TAG, "onHandleIntent intent is null,return.");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        } else {
            WeatherLog.debug(TAG, "onHandleIntent action " + action);
            if (weatherUtils == null) {
                weatherUtils = AppSettings.getInstance(WeatherHandleJobService.this);
            }
            // After a system time change, a time-check request is sent only while the
            // "setting_time" counter is positive. The counter is set to 2 by the settings-time
            // branch below. With count 2 the first change fetches and leaves 1, the second fetches
            // and leaves 0, and any later change only sets the need-update flag.
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                AppSettings.setNeedUpdateCurrentTime(WeatherHandleJobService.this, true);
                int count = weatherUtils.appContext.getSharedPreferences("setting_time", 0).getInt("count", 0);
                // The counter is decremented before the request is issued, so a request that fails
                // still uses up one of the allowed fetches.
                if (count > 0) {
                    SharedPreferences.Editor editor = weatherUtils.appContext.getSharedPreferences("setting_time", 0).edit();
                    editor.putInt("count", count - 1);
                    editor.apply();
                    handleUpdateCurrentTime(WeatherHandleJobService.this);
                }
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // The timezone task runs on its own named single-thread executor, off the job
                // thread. The work below continues without waiting for it.
                Executors.newSingleThreadExecutor(new NamedThreadFactory("TimeZone-")).execute(new TimezoneChangeTask(this));
                WeatherLog.verbose(TAG, "handleTimeChanged");
                // When the "ipoboot" extra is true, only the timezone task runs. Otherwise a
                // weather update is scheduled with zero delay and the stored last_location_time is
                // reset to 0.
                if (!intent.getBooleanExtra("ipoboot", false)) {
                    weatherUtils.scheduleWeatherUpdate(0L, "auto_update_mode_3");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("last_location_time", 0L).apply();
                } else {
                    WeatherLog.verbose(TAG, "handleTimeChanged ipo boot, return.");
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                weatherUtils.updateLanguage(getApplicationContext());
            } else if ("com.vivo.weather.startlocation".equals(action)) {
                // For a daily local-weather update with LBS on, the daily update is cancelled and
                // no locate is attempted. With LBS off, the daily update is restarted and the
                // request falls through to handleStartLocate. Requests that are not daily updates
                // go straight to handleStartLocate.
                if (intent.getBooleanExtra("isDailyUpdateLocalWeather", false)) {
                    if (AppSettings.isLBS()) {
                        weatherUtils.cancelLocalUpdate();
                        WeatherLog.debug(TAG, "dailyUpdateLocalWeather return because lbs open...");
                        return;
                    } else {
                        WeatherLog.debug(TAG, "start dailyUpdateLocalWeather.");
                        weatherUtils.startDailyUpdate();
                    }
                }
                handleStartLocate(this, intent);
            } else if ("com.vivo.weather.closelocation".equals(action)) {
                // Resetting lastLocateTime to 0 makes the interval in handleStartLocate large, so
                // its 10-second "already locating" guard no longer blocks the next request.
                AppSettings.lastLocateTime = 0L;
            } else if ("com.vivo.weather.update.ALARM_ALERT_ALL".equals(action)) {
                WeatherLog.verbose(TAG, "handleAutoUpdate");
                final boolean timeChange = intent.getBooleanExtra("tag_time_change", false);
                final String sourceFrom = intent.getStringExtra("source_from");
                // When autoSwitchOnBlackScreen is 1 (the default), the server time check runs only
                // while the screen is interactive. A missing PowerManager counts as interactive.
                // With any other value the check always runs.
                int autoSwitch = PreferenceManager.getDefaultSharedPreferences(this).getInt("autoSwitchOnBlackScreen", 1);
                WeatherLog.verbose(TAG, "autoSwitchOnBlackScreen:" + autoSwitch);
                if (autoSwitch == 1) {
                    PowerManager powerManager = weatherUtils.powerManager;
                    boolean interactive = powerManager != null ? powerManager.isInteractive() : true;
                    WeatherLog.verbose("WeatherUtils", "isScreenOn:" + interactive);
                    if (interactive) {
                        handleUpdateCurrentTime(this);
                    }
                } else {
                    handleUpdateCurrentTime(this);
                }
                WeatherLog.verbose("WeatherUtils", "beginAutoUpdateWeather timeChange:" + timeChange + ", " + autoSwitch + ", " + sourceFrom);
                // This attempt time is written on every alarm, whether or not any city is
                // refreshed. The separate "real" timestamp further down records only refreshes
                // that were actually sent.
                long now = System.currentTimeMillis();
                SharedPreferences.Editor updateEditor = weatherUtils.appContext.getSharedPreferences("AutoUpdate", 0).edit();
                updateEditor.putLong("weather_auto_update_time", now);
                updateEditor.apply();
                // When the time-change flag is set, every row from queryCityOrder(true) gets an
                // update intent and the screen-off gate is skipped.
                if (timeChange) {
                    Cursor cursor = AppSettings.queryCityOrder(true);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            weatherUtils.sendUpdateIntent(cursor, "1", sourceFrom);
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // Screen-off gate: with the switch on and the screen off, the refresh is
                    // skipped if the last real refresh was under 24 hours (86,400,000 ms) ago.
                    // Example: a last real refresh 10 hours ago is skipped, 25 hours ago proceeds,
                    // and a stored value of 0 always proceeds.
                    Context appContext = weatherUtils.appContext;
                    boolean skipUpdate = false;
                    if (autoSwitch == 1) {
                        PowerManager powerManager = weatherUtils.powerManager;
                        boolean interactive = powerManager != null ? powerManager.isInteractive() : true;
                        WeatherLog.verbose("WeatherUtils", "isScreenOn:" + interactive);
                        if (!interactive) {
                            long lastRealTime = appContext.getSharedPreferences("AutoUpdate", 0)
                                    .getLong("weather_auto_update_real_time", 0L);
                            if (System.currentTimeMillis() - lastRealTime < 86400000L) {
                                WeatherLog.verbose("WeatherUtils",
                                        "beginAutoUpdateWeather, stop update while this model supports and screen is off, return");
                                skipUpdate = true;
                            }
                        }
                    }
                    if (!skipUpdate) {
                        Cursor cursor = AppSettings.queryCityOrder(true);
                        // On this path only the first city in order gets an update here. Every
                        // other refreshed city comes from the recommend/widget query below.
                        if (cursor != null && cursor.moveToFirst()) {
                            weatherUtils.sendUpdateIntent(cursor, "1", sourceFrom);
                        }
                        Cursor recommendCursor;
                        try {
                            // The empty-string arguments select rows where the recommend column or
                            // the widget-selected column holds a non-empty value.
                            recommendCursor = AppSettings.resolver.query(WeatherContract.CityOrder.CONTENT_URI, null,
                                    "recommend != ? OR widgt_selected != ?", new String[]{"", ""}, "orderid");
                        } catch (Exception e) {
                            WeatherLog.errorWithException("WeatherUtils", "queryRecommendCity Exception", e);
                            recommendCursor = null;
                        }
                        WeatherLog.verbose("WeatherUtils", "beginAutoUpdateWeather recommendCursor:" + recommendCursor);
                        if (recommendCursor != null && recommendCursor.moveToFirst()) {
                            do {
                                weatherUtils.sendUpdateIntent(recommendCursor, "1", sourceFrom);
                            } while (recommendCursor.moveToNext());
                        }
                        // Written only when the refresh was sent, so the 24-hour screen-off window
                        // is measured from the last refresh that actually happened.
                        long realTime = System.currentTimeMillis();
                        SharedPreferences.Editor realTimeEditor = appContext.getSharedPreferences("AutoUpdate", 0).edit();
                        realTimeEditor.putLong("weather_auto_update_real_time", realTime);
                        realTimeEditor.apply();
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (recommendCursor != null) {
                            recommendCursor.close();
                        }
                    }
                }
                // The next auto-update alarm is rescheduled on every path through this branch,
                // including when the screen-off gate skipped the refresh.
                weatherUtils.setNextWeatherUpdate(this);
            } else if ("com.vivo.weather.update.ALARM_ALERT".equals(action)) {
                // Refreshes one city, named by the extras or taken from the current city, by
                // queueing it on WeatherInfoUpdateJobService. Missing extras arrive as null and
                // are copied through as null.
                boolean local;
                weatherUtils.updateLanguage(getApplicationContext());
                String city = intent.getStringExtra("city");
                String cityId = intent.getStringExtra("cityId");
                local = intent.getBooleanExtra("local", false);
                String weatherInfo = intent.getStringExtra("weatherinfo");
                String timezone = intent.getStringExtra("timezone");
                String countryCode = intent.getStringExtra("countrycode");
                String province = intent.getStringExtra("province");
                boolean isApp = intent.getBooleanExtra("app", false);
                String sourceFrom = intent.getStringExtra("source_from");
                String comeFrom = intent.getStringExtra("come_from");
                //如果city或者cityId为空，则取当前城市对应的城市数据
                if ((TextUtils.isEmpty(city) || TextUtils.isEmpty(cityId))) {
                    String[] curCityInfo = new String[3];
                    boolean lbsOpen = AppSettings.isLBS();
                    // The current city index is read from the "position" column of the first
                    // CurrentCity row. It stays 0 when that table is empty, and it is reset to 0
                    // if the query fails.
                    int position = 0;
                    Cursor positionCursor = null;
                    try {
                        positionCursor = AppSettings.resolver.query(WeatherContract.CurrentCity.CONTENT_URI, null, null, null, null);
                        if (positionCursor != null && positionCursor.moveToFirst()) {
                            position = positionCursor.getInt(positionCursor.getColumnIndex("position"));
                        }
                    } catch (Exception e) {
                        WeatherLog.verbose("WeatherUtils", "getCurrentCityPosition exception " + e.getMessage());
                        position = 0;
                    } finally {
                        if (positionCursor != null) {
                            positionCursor.close();
                        }
                    }
                    // A negative position, or a position past the end of the city-order cursor,
                    // leaves curCityInfo filled with nulls. The empty-city check below then ends
                    // the branch.
                    if (position >= 0) {
                        Cursor cityCursor = null;
                        try {
                            cityCursor = AppSettings.queryCityOrder(lbsOpen);
                            if (cityCursor != null && cityCursor.moveToPosition(position)) {
                                curCityInfo[0] = cityCursor.getString(cityCursor.getColumnIndex("city"));
                                curCityInfo[1] = cityCursor.getString(cityCursor.getColumnIndex("area_id"));
                                curCityInfo[2] = cityCursor.getString(cityCursor.getColumnIndex("local"));
                            }
                        } catch (Exception e) {
                            WeatherLog.errorWithException("WeatherUtils", "getCurCityInfo Exception", e);
                        } finally {
                            if (cityCursor != null) {
                                cityCursor.close();
                            }
                        }
                    }
                    city = curCityInfo[0];
                    cityId = curCityInfo[1];
                    // The local flag is true only when the row's "local" column equals "local". A
                    // null column gives false.
                    local = TextUtils.equals(curCityInfo[2], "local");
                }
                if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityId)) {
                    WeatherLog.verbose(TAG, "handleUpdateAlarm cityId null,return.");
                    return;
                } else {
                    WeatherLog.verbose(TAG, "preview-3, handleUpdateAlarm city:" + city + ", cityId:" + cityId + ", local:" + local);
                    Intent widgetIntent = new Intent();
                    widgetIntent.putExtra("city", city);
                    widgetIntent.putExtra("cityId", cityId);
                    widgetIntent.putExtra("local", local);
                    widgetIntent.putExtra("weatherinfo", weatherInfo);
                    widgetIntent.putExtra("timezone", timezone);
                    widgetIntent.putExtra("countrycode", countryCode);
                    widgetIntent.putExtra("province", province);
                    widgetIntent.putExtra("source_from", sourceFrom);
                    widgetIntent.putExtra("come_from", comeFrom);
                    // A request coming from the app is marked with auto "0", and any other request
                    // is marked "1".
                    widgetIntent.putExtra("auto", isApp ? "0" : "1");
                    widgetIntent.setClass(this, WeatherInfoUpdateJobService.class);
                    WeatherInfoUpdateJobService.enqueueUpdate(this, widgetIntent);
                }
            } else if ("com.vivo.weather.ACTION_LOCATE_FAIL".equals(action)) {
                // After a failed locate, the in-flight timestamp is cleared. If the application's
                // timezone-change flag is still set, the widget clock job is queued with job id
                // 11015.
                AppSettings.lastLocateTime = 0L;
                if (WeatherProviderApplication.instance.getTimezoneChange()) {
                    Intent widgetIntent = new Intent(this, WidgetClockWeatherInfoUpdateJobService.class);
                    JobIntentService.enqueueWork(this, WidgetClockWeatherInfoUpdateJobService.class, 11015, widgetIntent);
                }
            } else if ("com.android.settings.SETTING_TIME".equals(action)) {
                // Arms the counter that the system time-change branch above consumes, allowing two
                // time-check fetches after a manual time change in settings.
                AppSettings.setNeedUpdateCurrentTime(WeatherHandleJobService.this, true);
                SharedPreferences.Editor editor = weatherUtils.appContext.getSharedPreferences("setting_time", 0).edit();
                editor.putInt("count", 2);
                editor.apply();
                // Lazily creates the shared NetUtils instance with double-checked locking on the
                // class. handleUpdateCurrentTime uses the same pattern.
                NetUtils net = NetUtils.instance;
                if (net == null) {
                    synchronized (NetUtils.class) {
                        net = NetUtils.instance;
                        if (net == null) {
                            net = new NetUtils(this);
                            NetUtils.instance = net;
                        }
                    }
                }
                // Time settings are refreshed only when getNetworkType returns 1.
                if (net.getNetworkType() == 1) {
                    weatherUtils.refreshTimeSettings();
                }
            } else if ("com.vivo.weather.ACTION_LOCATE_END".equals(action)) {
                // Passes the location result map and the request flags to a LocalCityLocateTask.
                // It then clears the application's timezone-change flag, so a later locate failure
                // no longer queues the widget clock job.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    HashMap result = (HashMap) bundle.get("location_result");
                    boolean app = bundle.getBoolean("app", false);
                    boolean manual = bundle.getBoolean("manual", false);
                    int type = bundle.getInt("loctype", -1);
                    boolean fromAirQuality = bundle.getBoolean("preview_related", false);
                    String sourceFrom = bundle.getString("source_from");
                    String comeFrom = bundle.getString("come_from");
                    new LocalCityLocateTask(this, app, manual, result, type, fromAirQuality, sourceFrom, comeFrom).execute("");
                    WeatherProviderApplication.instance.setTimezoneChange(false);
                }
            } else if ("com.vivo.doubletimezoneclock.ACTION_TIMEZONE_OR_CITY_LOCATION_CHANGE".equals(action)) {
                // Clock status is 1, 2 or 3, and a missing extra defaults to 1. Nothing happens
                // unless the new status differs from the stored one.
                int sClockStatus = intent.getIntExtra("sClockStatus", 1);
                WeatherLog.verbose(TAG, "ACTION_TIMEZONE_OR_CITY_LOCATION_CHANGE sClockStatus = " + sClockStatus);
                int oldDoubleClockStatus = AppSettings.getDoubleClockWidgetStatus();
                WeatherLog.verbose(TAG, "handleClockStatusChangeWithNewVersion oldDoubleClockStatus = " + oldDoubleClockStatus);
                Intent clockStatusIntent = new Intent("com.vivo.weather.provider.ACTION_CLOCK_STATUS_PROVIDER_CHANGE");
                // A switch from status 1 needs an auto-recommended city with a non-empty name and
                // id. Only then is the city adjusted, the status broadcast and the new status
                // stored. If no such city is found, the stored status stays at 1, so a later
                // broadcast tries again. A switch from status 3 to 2 only stores the new status
                // and broadcasts nothing.
                if (sClockStatus == 2 && oldDoubleClockStatus != 2) {
                    if (oldDoubleClockStatus == 1) {
                        CityInfo autoRecommendCityInfo = AppSettings.getAutoRecommendCityInfoWithNewVersion(2);
                        if (autoRecommendCityInfo != null) {
                            String city = autoRecommendCityInfo.city;
                            String cityId = autoRecommendCityInfo.cityId;
                            WeatherLog.verbose(TAG, "autoRecommendCityInfo city = " + city + ",cityId = " + cityId);
                            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)) {
                                // Surplus recommended cities are trimmed before the new
                                // recommended city is adjusted in, so the list does not grow past
                                // its cap.
                                AppSettings.deleteRecommendCityIfOverMaxCount();
                                weatherUtils.adjustAutoRecommendCityWithNewVersion(autoRecommendCityInfo);
                                clockStatusIntent.putExtra("clockstatus", 2);
                                sendBroadcast(clockStatusIntent);
                                AppSettings.setDoubleClockWidgetStatus(2);
                            }
                        }
                    } else {
                        AppSettings.setDoubleClockWidgetStatus(2);
                    }
                } else if (sClockStatus == 3 && oldDoubleClockStatus != 3) {
                    // Mirrors the status-2 path above, with status 3 passed to the recommend
                    // lookup and written back.
                    if (oldDoubleClockStatus == 1) {
                        CityInfo autoRecommendCityInfo = AppSettings.getAutoRecommendCityInfoWithNewVersion(3);
                        if (autoRecommendCityInfo != null) {
                            String city = autoRecommendCityInfo.city;
                            String cityId = autoRecommendCityInfo.cityId;
                            WeatherLog.verbose(TAG, "autoRecommendCityInfo city = " + city + ",cityId = " + cityId);
                            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)) {
                                AppSettings.deleteRecommendCityIfOverMaxCount();
                                weatherUtils.adjustAutoRecommendCityWithNewVersion(autoRecommendCityInfo);
                                clockStatusIntent.putExtra("clockstatus", 3);
                                sendBroadcast(clockStatusIntent);
                                AppSettings.setDoubleClockWidgetStatus(3);
                            }
                        }
                    } else {
                        AppSettings.setDoubleClockWidgetStatus(3);
                    }
                } else if (sClockStatus == 1 && oldDoubleClockStatus != 1) {
                    // Switching back to status 1 stores the new status before any cleanup, so the
                    // new status is kept even if the deletion below fails.
                    AppSettings.setDoubleClockWidgetStatus(1);
                    // 首次从双钟模式切换到普通模式，如果当前城市列表中自动双钟的推荐城市超过15个则要删除多余的推荐城市
                    String delCity = "";
                    String delAreaId = "";
                    Cursor cursor = null;
                    try {
                        cursor = AppSettings.queryCityOrder(false);
                        // The scan runs only when the city list has more than 15 rows. It keeps
                        // the last non-local "recommend_auto" row it sees, so at most one city is
                        // removed per switch. Example: 17 rows with such cities at positions 4 and
                        // 16 delete only the city at position 16.
                        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 15) {
                            int cityIndex = cursor.getColumnIndex("city");
                            int areaIdIndex = cursor.getColumnIndex("area_id");
                            int recommendIndex = cursor.getColumnIndex("recommend");
                            int localIndex = cursor.getColumnIndex("local");
                            do {
                                String recommend = cursor.getString(recommendIndex);
                                String localFlag = cursor.getString(localIndex);
                                if ("recommend_auto".equals(recommend) && !"local".equals(localFlag)) {
                                    delCity = cursor.getString(cityIndex);
                                    delAreaId = cursor.getString(areaIdIndex);
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        WeatherLog.errorWithException("WeatherUtils", "deleteAutoRecommendCityIfOverMaxCount1 Exception", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The city is removed from all six per-city tables, matched by name and area
                    // id. A package-restricted delete-city broadcast follows. A failure part way
                    // through leaves the tables already cleared deleted and skips the broadcast.
                    if (!"".equals(delCity) && !"".equals(delAreaId)) {
                        try {
                            WeatherLog.verbose("WeatherUtils", "deleteRecommendCityIfOverMaxCount delCity = " + delCity);
                            AppSettings.resolver.delete(WeatherContract.CityOrder.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            AppSettings.resolver.delete(WeatherContract.WeatherMessage.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            AppSettings.resolver.delete(WeatherContract.HourData.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            AppSettings.resolver.delete(WeatherContract.CityAqi.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            AppSettings.resolver.delete(WeatherContract.WeatherIndex.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            AppSettings.resolver.delete(WeatherContract.Alert.CONTENT_URI, "city = ? AND area_id = ?", new String[]{delCity, delAreaId});
                            Intent delCityIntent = new Intent("com.vivo.weather.ACTION_DELCITY");
                            delCityIntent.setPackage("com.vivo.weather");
                            weatherUtils.appContext.sendBroadcast(delCityIntent);
                        } catch (Exception e) {
                            WeatherLog.errorWithException("WeatherUtils", "deleteAutoRecommendCityIfOverMaxCount2 Exception", e);
                        }
                    } else {
                        WeatherLog.verbose("WeatherUtils", "deleteRecommendCityIfOverMaxCount not need to del ");
                    }
                    // The status-1 broadcast is sent whether or not a city was deleted.
                    clockStatusIntent.putExtra("clockstatus", 1);
                    sendBroadcast(clockStatusIntent);
                }

            } else if ("com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK".equals(action)) {
                // The uninstall path is taken only when the companion weather app reports a
                // version below 70001 (a result of -1 is excluded) and this provider is flagged as
                // an updated system app. Flag 128 is PackageManager.GET_META_DATA.
                Context applicationContext = getApplicationContext();
                int weatherVersion = AppSettings.getAppVersionCode(applicationContext, "com.vivo.weather");
                WeatherLog.verbose("UninstallProviderUtils", "After replaced , weatherVersion= " + weatherVersion);
                boolean needUninstall = false;
                if (weatherVersion != -1 && weatherVersion < 70001) {
                    boolean canUninstall = false;
                    try {
                        int flags = applicationContext.getPackageManager()
                                .getApplicationInfo(applicationContext.getPackageName(), 128).flags;
                        // 0x80: the provider is an updated system app
                        canUninstall = (flags & 0x80) != 0;
                        WeatherLog.debug("UninstallProviderUtils", "canUninstall: " + canUninstall);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("getApplicationInfo error"), "UninstallProviderUtils");
                    }
                    needUninstall = canUninstall;
                }
                if (needUninstall) {
                    Context uninstallContext = getApplicationContext();
                    WeatherLog.verbose("UninstallProviderUtils", "uninstallProviderApkBackground ****** start");
                    // The static uninstalling flag allows one attempt per process. It is reset
                    // only when the reflective call throws, so a failed attempt can be repeated by
                    // a later check.
                    if (!SdkUtils.uninstalling) {
                        SdkUtils.uninstalling = true;
                        try {
                            PackageManager packageManager = uninstallContext.getPackageManager();
                            // The uninstall call is found by scanning the PackageManager's
                            // declared methods for the first one named deletePackage. It is
                            // invoked with the provider's package name, a null observer and flags
                            // 0. If no such method exists, nothing happens and the flag stays set.
                            Method[] declaredMethods = packageManager != null ? packageManager.getClass().getDeclaredMethods() : null;
                            Method deleteMethod = null;
                            if (declaredMethods != null && declaredMethods.length > 0) {
                                for (Method method : declaredMethods) {
                                    if (method.getName().toString().equals("deletePackage")) {
                                        deleteMethod = method;
                                        break;
                                    }
                                }
                            }
                            if (deleteMethod != null) {
                                deleteMethod.setAccessible(true);
                                deleteMethod.invoke(packageManager, "com.vivo.weather.provider", null, 0);
                            }
                        } catch (Exception e) {
                            LogHelper.logDebug(e, new StringBuilder("uninstall provider err "), "UninstallProviderUtils");
                            SdkUtils.uninstalling = false;
                        }
                    }
                }

            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) || "com.vivo.weather.provider.ACTION_LBSCHECK".equals(action)) {
                handleLocationProviderChange(this);
            } else if ("com.vivo.weather.ACTION_LBSCHANGE".equals(action)) {
                // manualCloseLbs becomes true only when LBS is now off and the change was manual.
                // Every other combination clears it. handleLocationProviderChange reads this flag
                // before it switches LBS back on.
                boolean manual = false;
                try {
                    manual = intent.getBooleanExtra("manual", false);
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("ACTION_WEATHER_LBSCHANGE exception"), TAG);
                }
                if (!AppSettings.isLBS() && manual) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("manualCloseLbs", true);
                    editor.apply();
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("manualCloseLbs", false);
                    editor.apply();
                }
            } else if ("com.vivo.doubletimezoneclock.action.default.timezone.change".equals(action)) {
                // The timezones are joined with commas and empty entries are skipped. An empty
                // last entry still leaves a trailing comma, for example ["A","B",""] becomes
                // "A,B,". The joined string goes to a TimeZoneUpdater on the application executor,
                // but only if the shared resolver exists.
                ArrayList<String> defaultTimezones = intent.getStringArrayListExtra("defaultTimezones");
                WeatherLog.verbose(TAG, "ACTION_DOUBLETIMEZONECLOCK_DEFAULT_TIMEZONE_CHANGE");
                if (defaultTimezones != null && defaultTimezones.size() > 0) {
                    WeatherLog.error(TAG, "handleDefaultTimeZonesChange " + defaultTimezones.toString());
                    ArrayList<String> defaultTimeZonesCopy = new ArrayList<>(defaultTimezones);
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator<String> iterator = defaultTimeZonesCopy.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String timeZone = iterator.next();
                            if (!TextUtils.isEmpty(timeZone)) {
                                stringBuilder.append(timeZone).append(iterator.hasNext() ? "," : "");
                            }
                        }
                        if (weatherUtils != null) {
                            final String defaultTimeZonesStr = stringBuilder.toString();
                            if (AppSettings.resolver != null) {
                                WeatherProviderApplication.instance.getExecutor()
                                        .execute(new TimeZoneUpdater(defaultTimeZonesStr));
                            }
                        }
                    }
                }
            } else if ("android.vivo.bbklog.action.CHANGED".equals(action)) {
                // Logging is switched on when either log control is enabled or the build is an
                // engineering build.
                WeatherLog.logEnabled = WeatherLog.isLogControlEnabled() || WeatherLog.isEngBuild;
            } else if ("com.vivo.widgetweather.delet.data".equals(action)) {
                // Removes the widget's row by id. Ids of 0 or below, including a missing extra,
                // are ignored, and delete failures are only logged.
                int widgetId = intent.getIntExtra("widgetID", DEFAULT_FLAG);
                if (widgetId > 0) {
                    try {
                        getContentResolver().delete(WeatherContract.WeatherWidget.CONTENT_URI, "widget_id=?", new String[]{String.valueOf(widgetId)});
                    } catch (Exception e) {
                        WeatherLog.errorWithException(TAG, "handleDeleteWidgetData error", e);
                    }
                }
            } else if ("com.vivo.widgetweather.update.citydata".equals(action)) {
                updateCityData(this, intent);
            } else if ("com.vivo.widgetweather.add.data".equals(action)) {
                // Inserts a placeholder row with empty city id and name for a widget id that has
                // no row yet. The existence check is a linear scan over every widget id in the
                // table. handleChangeWidgetId later deletes such placeholders when a real row
                // moves onto the same id.
                int widgetId = intent.getIntExtra("widgetID", DEFAULT_FLAG);
                int type = intent.getIntExtra("type", DEFAULT_FLAG);
                boolean exist = false;
                if (widgetId > 0) {
                    Cursor cursor = getContentResolver().query(WeatherContract.WeatherWidget.CONTENT_URI, new String[]{"widget_id"}, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    if (widgetId == cursor.getInt(0)) {
                                        exist = true;
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            WeatherLog.error(TAG, "initCityData exception:" + e.getMessage());
                        } finally {
                            cursor.close();
                        }
                    }
                    WeatherLog.debug(TAG, "handleAddWidgetData:" + widgetId + "//" + exist);
                    if (!exist) {
                        ContentValues values = new ContentValues();
                        values.put("widget_id", widgetId);
                        values.put("city_id", "");
                        values.put("city_name", "");
                        values.put("type", type);
                        getContentResolver().insert(WeatherContract.WeatherWidget.CONTENT_URI, values);
                    }
                }
            } else if ("com.vivo.widgetweather.id.change".equals(action)) {
                handleChangeWidgetId(this, intent);
            } else if ("com.vivo.widgetweather.id.move".equals(action)) {
                handleMoveWidgetId(intent);
            }
        }
    }

    /**
     * Renames widget rows for each old-to-new id pair in the "widget_easy_transfer" bundle. It
     * then refreshes weather for any city the renamed widget carries. A missing bundle or map
     * throws inside the try and is only logged, and any exception stops the remaining pairs.
     */
    public final synchronized void handleChangeWidgetId(JobIntentService context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("widget_easy_transfer");
        try {
            if (bundle.containsKey("widget_id")) {
                @SuppressWarnings("unchecked")
                HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) bundle.getSerializable("widget_id");
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    int oldId = entry.getKey();
                    int newId = entry.getValue();
                    WeatherLog.debug(TAG, "handleChangeWidgetId old and new id:" + oldId + "//" + newId);
                    ContentValues values = new ContentValues();
                    values.put("widget_id", newId);
                    // The rename happens before the placeholder delete. Example: old id 5 holds
                    // city X and new id 9 already has an empty placeholder. After the rename both
                    // rows have id 9, the delete removes the empty one, and only X is left.
                    String selection = "widget_id=" + oldId;
                    getContentResolver().update(WeatherContract.WeatherWidget.CONTENT_URI, values, selection, null);
                    getContentResolver().delete(
                            WeatherContract.WeatherWidget.CONTENT_URI, "widget_id=? AND city_id=? AND city_name=?  ",
                            new String[]{String.valueOf(newId), "", ""});
                    Cursor cursor = null;
                    String cityId = "";
                    String cityName = "";
                    try {
                        cursor = getContentResolver().query(WeatherContract.WeatherWidget.CONTENT_URI,
                                new String[]{"city_id", "city_name"},
                                "widget_id = ?",
                                new String[]{String.valueOf(newId)}, null);
                        // Only the first row for the new id is read. If it has an empty city id or
                        // name, no weather update is queued.
                        if (cursor != null && cursor.moveToFirst()) {
                            cityId = cursor.getString(0);
                            cityName = cursor.getString(1);
                        }
                    } catch (Exception e) {
                        WeatherLog.error(TAG, "handleChangeWidgetId exception:" + e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
                        Intent widgetIntent = new Intent();
                        widgetIntent.putExtra("city", cityName);
                        widgetIntent.putExtra("cityId", cityId);
                        widgetIntent.putExtra("local", false);
                        widgetIntent.putExtra("auto", "0");
                        widgetIntent.setClass(context, WeatherInfoUpdateJobService.class);
                        WeatherInfoUpdateJobService.enqueueUpdate(context, widgetIntent);
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "handle Change Widget id error!", e);
        }
    }

    /**
     * Syncs the stored LBS state (row _id=1 of the local weather table) with whether the network
     * location provider is enabled. Only two transitions write anything. The provider on, LBS off
     * and no manual close writes state 1; the provider off with LBS on writes state 0. Each write
     * is followed by a data-change broadcast.
     */
    public final void handleLocationProviderChange(JobIntentService service) {
        LocationManager locationManager = null;
        if (service != null) {
            locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isLocationEnabled = false;
        if (locationManager != null) {
            isLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        boolean oldLbs = AppSettings.isLBS();
        boolean manualCloseLbs;
        // For region code "TW" the manual-close flag defaults to true, so LBS is not switched on
        // automatically until that preference has been written false.
        if ("TW".equals(DeviceRegion.getRegionCode())) {
            manualCloseLbs = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("manualCloseLbs", true);
        } else {
            manualCloseLbs = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("manualCloseLbs", false);
        }
        WeatherLog.verbose(TAG, "handleLocationProviderChange oldLbs = " + oldLbs + ",manualCloseLbs = " + manualCloseLbs + ",isLocationEnabled = " + isLocationEnabled);
        if (isLocationEnabled && !oldLbs && !manualCloseLbs) {
            try {
                ContentValues values = new ContentValues();
                values.put("lbsstate", 1);
                AppSettings.resolver.update(WeatherContract.LocalWeather.CONTENT_URI, values, "_id=1", null);
                AppSettings.sendDataChangeBroadcast();
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherUtils", "locationProviderOpen error!", e);
            }
        } else if (!isLocationEnabled && oldLbs) {
            try {
                ContentValues values = new ContentValues();
                values.put("lbsstate", 0);
                AppSettings.resolver.update(WeatherContract.LocalWeather.CONTENT_URI, values, "_id=1", null);
                AppSettings.sendDataChangeBroadcast();
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherUtils", "locationProviderClose Exception", e);
            }
        }
    }

    /**
     * Copies a widget's city id, name and type from the old id onto the new id. Unlike
     * handleChangeWidgetId it leaves the old row in place, and it inserts only if no row exists
     * for the new id. If the old id has no row, the inserted row gets empty strings and type 0.
     */
    public final synchronized void handleMoveWidgetId(Intent intent) {
        Bundle bundle = intent.getBundleExtra("widget_easy_transfer");
        try {
            if (bundle.containsKey("widget_id")) {
                @SuppressWarnings("unchecked")
                HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) bundle.getSerializable("widget_id");
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {

                    int oldId = entry.getKey();
                    int newId = entry.getValue();
                    WeatherLog.debug(TAG, "handleMoveWidgetId old and new id:" + oldId + "//" + newId);
                    Cursor cursor = null;
                    String cityId = "";
                    String cityName = "";
                    int cityType = 0;
                    try {
                        cursor = getContentResolver().query(WeatherContract.WeatherWidget.CONTENT_URI,
                                new String[]{"city_id", "city_name", "type"},
                                "widget_id = ?",
                                new String[]{String.valueOf(oldId)}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            cityId = cursor.getString(0);
                            cityName = cursor.getString(1);
                            cityType = cursor.getInt(2);
                        }
                    } catch (Exception e) {
                        WeatherLog.error(TAG, "handleMoveWidgetId exception:" + e.getMessage());
                        cityType = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    WeatherLog.debug(TAG, "handleMoveWidgetId data:" + cityId + "//" + cityName + "//" + cityType);
                    // Every widget id is scanned to check whether the new id already has a row. A
                    // query failure here falls through with exist false, so a row is inserted.
                    Cursor cursorOne = getContentResolver().query(WeatherContract.WeatherWidget.CONTENT_URI, new String[]{"widget_id"}, null, null);
                    boolean exist = false;

                    try {
                        if (cursorOne != null && cursorOne.moveToFirst()) {
                            do {
                                if (newId == cursorOne.getInt(0)) {
                                    exist = true;
                                    break;
                                }
                            } while (cursorOne.moveToNext());
                        }
                    } catch (Exception e) {
                        WeatherLog.error(TAG, "move widget id initCityData exception:" + e.getMessage());
                    } finally {
                        if (cursorOne != null) {
                            cursorOne.close();
                        }
                    }
                    if (!exist) {
                        ContentValues values = new ContentValues();
                        values.put("widget_id", newId);
                        values.put("city_id", cityId);
                        values.put("city_name", cityName);
                        values.put("type", cityType);
                        getContentResolver().insert(WeatherContract.WeatherWidget.CONTENT_URI, values);
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "handle move Widget id error!", e);
        }

    }

    /**
     * Gates a locate request in order: the location setting, the earthquake and push-notification
     * short cuts, an app-triggered refresh of the other cities, the 10-second in-flight window,
     * locate frequency, then locate type. After that it dispatches to an overseas broadcast, the
     * local locate job or the permission flow. Each rejection either returns silently or
     * broadcasts a locate failure.
     */
    public final void handleStartLocate(JobIntentService context, Intent intent) {
        boolean fromEarthquakePush = intent.getBooleanExtra("earthquake_push", false);
        LocationManager locationManager = null;
        if (context != null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // This check only applies on Android 12 (API S) and later. There, with location off, an
        // earthquake push turns location mode to high accuracy and sets the session flag, and
        // every other request returns. Writing Settings.Secure requires the WRITE_SECURE_SETTINGS
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && locationManager != null
                && !locationManager.isLocationEnabled()) {
            if (fromEarthquakePush) {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                WeatherProviderApplication.sessionFlag = true;
                WeatherLog.debug(TAG, "earthquake push open location");
            } else {
                WeatherLog.debug(TAG, "locationEnabled is false, return.");
                return;
            }
        }
        // Earthquake and push-notification requests are retargeted to LocalCityLocateJobService
        // with their original extras. They skip the time check, the rate limits and the
        // locate-type checks below.
        if (fromEarthquakePush) {
            intent.setClass(context, LocalCityLocateJobService.class);
            LocalCityLocateJobService.enqueueLocateWork(context, intent);
            WeatherLog.debug(TAG, "handleStartLocate fromEarthquakePush intent = " + intent);
            return;
        }
        Bundle bundle = intent.getBundleExtra("push_notify_bundle");
        if (null != bundle) {
            boolean fromPushNotify = bundle.getBoolean("from_pushNotify");
            WeatherLog.debug(TAG, "fromPushNotify = " + fromPushNotify);
            if (fromPushNotify) {
                intent.setClass(context, LocalCityLocateJobService.class);
                LocalCityLocateJobService.enqueueLocateWork(context, intent);
                WeatherLog.debug(TAG, "handleStartLocate fromPushNotify intent = " + intent);
                return;
            }
        }

        boolean fromAirQuality = false;
        try {
            fromAirQuality = intent.getBooleanExtra("preview_related", false);
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("ACTION_WEATHER_LBSCHANGE exception"), TAG);
        }
        boolean app = intent.getBooleanExtra("app", false);
        boolean manual = intent.getBooleanExtra("manual", false);
        boolean isDailyUpdateLocalWeather = intent.getBooleanExtra("isDailyUpdateLocalWeather", false);
        String latitude = intent.getStringExtra("latitude");
        String comeFrom = intent.getStringExtra("come_from");
        // The server time check is requested before any locate gating, so it runs even when the
        // locate is rejected below.
        handleUpdateCurrentTime(context);
        // App-triggered requests refresh every added non-local city at most once per 3 minutes
        // (180,000 ms). A negative elapsed time, as after a clock moved back, also counts as due.
        // Example: a last run 100,000 ms ago is skipped, 200,000 ms ago runs.
        if (app) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long now = System.currentTimeMillis();
            long lastUpdateTime = prefs.getLong("app_last_update_all", 0L);
            long passTime = now - lastUpdateTime;
            WeatherLog.verbose("WeatherUtils", "updateAllAddedExcludeLocalWeatherIfNeeded now " + now + ", lastUpdateTime " + lastUpdateTime + ", passTime " + passTime);
            if (passTime >= 180000L || passTime < 0L) {
                Cursor cursor;
                try {
                    cursor = AppSettings.resolver.query(WeatherContract.CityOrder.CONTENT_URI, null, "added =? AND local != ?", new String[]{"1", "local"}, "orderid");
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("queryCityOrderExcludeLocal exception:"), "WeatherUtils");
                    cursor = null;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        weatherUtils.sendUpdateIntent(cursor, "0", "update_except_local");
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                prefs.edit().putLong("app_last_update_all", now).apply();
            }
        }
        WeatherLog.verbose(TAG, "handleStartLocate app：" + app + "，isDailyUpdateLocalWeather：" + isDailyUpdateLocalWeather);
        // A locate stamped within the last 10 seconds blocks non-manual requests. An interval of
        // zero or less, or a stamp of 0, does not block.
        long locationInteval = System.currentTimeMillis() - AppSettings.lastLocateTime;
        if (locationInteval > 0 && locationInteval < 10000L && !manual) {
            WeatherLog.verbose(TAG, "handleStartLocate is locating, don't locate again.");
            return;
        }
        // When the frequency check fails, only non-manual requests without a "latitude" extra are
        // dropped. Manual requests and ones carrying a latitude continue.
        if (!AppSettings.canLocate(context)) {
            if (!manual && latitude == null) {
                WeatherLog.verbose(TAG, "handleStartLocate locate frequence, return.");
                return;
            }
        }

        // Overseas devices always ask for the locate type with the daily flag false.
        int locationType;
        if (AppSettings.sIsOverseas) {
            locationType = weatherUtils.getLocateType(false);
        } else {
            locationType = weatherUtils.getLocateType(isDailyUpdateLocalWeather);
        }
        // A type of -1 aborts every request with a failure broadcast. A type of 2 aborts only
        // non-manual requests.
        if (locationType == -1) {
            WeatherLog.verbose(TAG, "handleStartLocate don't start locate, return.");
            context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            return;
        }
        if (locationType == 2) {
            if (!manual) {
                WeatherLog.verbose(TAG, "handleStartLocate gprs locate, lac the same.");
                context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                return;
            }
        }
        WeatherLog.verbose(TAG, "handleStartLocate start locate,mLastLocateTime:" + AppSettings.lastLocateTime + ", manualLocate:" + manual);
        try {
            // Overseas builds start locating with a broadcast to the configured locate-service
            // component. Other builds use the local locate job or the permission flow.
            if (AppSettings.sIsOverseas) {
                Intent sendIntent = new Intent("com.vivo.weather.ACTION_START_LOCATIONSERVICE").setComponent(AppSettings.locateServiceComponent);
                sendIntent.putExtra("app", app);
                sendIntent.putExtra("manual", manual);
                sendIntent.putExtra("preview_related", fromAirQuality);
                context.sendBroadcast(sendIntent);
            } else {
                if (AppSettings.useLocalCityLocate(this)) {
                    Intent startIntent = new Intent(context, LocalCityLocateJobService.class);
                    startIntent.putExtra("app", app);
                    startIntent.putExtra("manual", manual);
                    startIntent.putExtra("preview_related", fromAirQuality);
                    startIntent.putExtra("come_from", comeFrom);
                    LocalCityLocateJobService.enqueueLocateWork(context, startIntent);
                } else {
                    boolean checkLocationPermission = intent.getBooleanExtra("checkLocationPermission", false);
                    int weatherPid = intent.getIntExtra("weatherPid", 0);
                    // The weather process id acts as a cold-start marker. A pid that differs from
                    // the stored one is recorded and may open the permission screen when
                    // permission is missing. A repeated pid, or no permission-check request at
                    // all, ends in a failure broadcast. A cold start that already has permission
                    // sends neither an activity nor a broadcast.
                    if (checkLocationPermission) {
                        boolean launchFromColdStart = false;
                        if (WeatherProviderApplication.launchCount != weatherPid) {
                            launchFromColdStart = true;
                            WeatherProviderApplication.launchCount = weatherPid;
                        }
                        if (launchFromColdStart) {
                            //通过匹配Weather的进程Id判断是否由冷启动触发，如是则会弹出定位权限申请框
                            if (!PermissionUtils.isLocationPermissionGranted(this)) {
                                //没有定位权限则弹框申请
                                if (RequestPermissionActivityHolder.getRequestPermissionActivityClass() != null) {
                                    Intent permissionIntent = new Intent(this, RequestPermissionActivityHolder.getRequestPermissionActivityClass());
                                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(permissionIntent);
                                }
                            }
                        } else {
                            context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                        }
                    } else {
                        context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                    }
                }
            }
            // Stamped on every path that did not throw, including the failure broadcasts above, so
            // a non-manual retry in the next 10 seconds is blocked.
            AppSettings.lastLocateTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("handleStartLocate startservice exception:"), TAG);
            //启动定位服务失败, 重置lastLocateTime
            AppSettings.lastLocateTime = 0L;
        }
        // App-triggered requests that reach this point also queue a city-list update (job id
        // 11013) when needCityListUpdate says so.
        if (app) {
            if (weatherUtils.needCityListUpdate(context)) {
                Intent cityListIntent = new Intent();
                cityListIntent.setClass(context, CityListUpdateJobService.class);
                JobIntentService.enqueueWork(context, CityListUpdateJobService.class, 11013, cityListIntent);
            }
        }
    }

    /**
     * Sends a server time-check request unless device setup is unfinished or the "need_update"
     * preference in "current_time" is false (it defaults to true). Any earlier pending request
     * with the same tag is cancelled first.
     */
    public final void handleUpdateCurrentTime(JobIntentService context) {
        if (!AppSettings.isSetupComplete(context)) {
            WeatherLog.debug(TAG, "setUpWizardNotComplete return!");
            return;
        }
        boolean needUpdate = context.getSharedPreferences("current_time", 0).getBoolean("need_update", true);
        WeatherLog.debug(TAG, "handleUpdateCurrentTime needUpdate = " + needUpdate);
        if (!needUpdate) {
            return;
        }
        WeatherProviderApplication.instance.getRequestQueue().cancelAll(tagUpdateTime);
        String url;
        if (AppSettings.sIsOverseas) {
            if (NetUtils.instance == null) {
                synchronized (NetUtils.class) {
                    if (NetUtils.instance == null) {
                        NetUtils.instance = new NetUtils(context);
                    }
                }
            }
            // The shared NetUtils instance is created before the overseas URL is read, even though
            // that URL comes from a static call.
            url = NetUtils.getWeatherUrl(2);
        } else {
            NetUtils net = NetUtils.instance;
            if (net == null) {
                synchronized (NetUtils.class) {
                    net = NetUtils.instance;
                    if (net == null) {
                        net = new NetUtils(context);
                        NetUtils.instance = net;
                    }
                }
            }
            url = net.getTimeCheckUrl();
        }
        ConfigManager configManager = new ConfigManager(this, 7, context);
        ErrorListener errorListener = new ErrorListener(13);
        // Method 0 is a Volley GET. The request uses a 20,000 ms timeout with Volley's default
        // retry count and backoff multiplier.
        Request request = new CloseConnectionRequest(0, url, configManager, errorListener, 2);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tagUpdateTime);
        WeatherProviderApplication.instance.getRequestQueue().add(request);
    }

    /**
     * Refreshes the primary city and then every widget-bound city, with each city id queued once.
     * With LBS on, the primary city is the local row from the city order table, which is not
     * queued here but only excluded from the widget loop, and a locate is started first. With LBS
     * off, the first city in order is queued right away.
     */
    public final void updateCityData(JobIntentService context, Intent intent) {
        String province;
        String cityId = "";
        AppSettings.getInstance(context);
        if (AppSettings.isLBS()) {
            handleStartLocate(context, intent);
            AppSettings.getInstance(context);
            String[] curCityInfo = new String[2];
            Cursor localCursor = null;
            try {
                localCursor = AppSettings.resolver.query(WeatherContract.CityOrder.CONTENT_URI, new String[]{"city", "area_id"}, "local=?",
                        new String[]{"local"}, null);
                if (localCursor != null && localCursor.moveToFirst()) {
                    int cityNameIndex = localCursor.getColumnIndex("city");
                    int cityIdIndex = localCursor.getColumnIndex("area_id");
                    if (cityNameIndex != -1 && cityIdIndex != -1) {
                        curCityInfo[0] = localCursor.getString(cityNameIndex);
                        curCityInfo[1] = localCursor.getString(cityIdIndex);
                    }
                }
            } catch (Exception e) {
                WeatherLog.error("WeatherUtils", "queryLocalCityInfo() exception:" + e.getMessage());
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
            // The local city's name is kept in the variable province and its area id in cityId.
            // Both stay null if no local row exists.
            province = curCityInfo[0];
            cityId = curCityInfo[1];
        } else {
            province = "";
            Cursor cursor = null;
            try {
                AppSettings.getInstance(context);
                cursor = AppSettings.queryCityOrder(false);
                if (cursor != null && cursor.moveToFirst()) {
                    int cityNameIndex = cursor.getColumnIndex("city");
                    int cityIdIndex = cursor.getColumnIndex("area_id");
                    province = cursor.getString(cityNameIndex);
                    cityId = cursor.getString(cityIdIndex);
                    Intent widgetIntent = new Intent();
                    widgetIntent.putExtra("city", province);
                    widgetIntent.putExtra("cityId", cityId);
                    widgetIntent.putExtra("local", false);
                    widgetIntent.putExtra("auto", "0");
                    widgetIntent.putExtra("source_from", "weather_widget_update");
                    widgetIntent.setClass(context, WeatherInfoUpdateJobService.class);
                    WeatherInfoUpdateJobService.enqueueUpdate(context, widgetIntent);
                }
            } catch (Exception e) {
                WeatherLog.errorWithException(TAG, "update first city info error", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        Cursor recommendCursor = null;
        try {
            AppSettings.getInstance(context);
            // The widget loop skips empty ids and ids already seen, and it also skips the city
            // that equals the primary one. Example: widget rows (A,101), (A,101) and (B,102) with
            // primary (A,101) queue only B. A null city name throws, which is logged and ends the
            // loop.
            recommendCursor = AppSettings.queryWidgetCity();
            ArrayList<String> cityIds = new ArrayList<>();
            WeatherLog.verbose(TAG, "beginAutoUpdateWeather recommendCursor:" + recommendCursor);
            if (recommendCursor != null && recommendCursor.moveToFirst()) {
                do {
                    String city = recommendCursor.getString(recommendCursor.getColumnIndex("city_name"));
                    String areaId = recommendCursor.getString(recommendCursor.getColumnIndex("city_id"));
                    if (!TextUtils.isEmpty(areaId)) {
                        if (!cityIds.contains(areaId)) {
                            cityIds.add(areaId);
                            if (!areaId.equals(cityId) || !city.equals(province)) {
                                Intent widgetIntent = new Intent();
                                widgetIntent.putExtra("city", city);
                                widgetIntent.putExtra("cityId", areaId);
                                widgetIntent.putExtra("local", false);
                                widgetIntent.putExtra("auto", "0");
                                widgetIntent.setClass(context, WeatherInfoUpdateJobService.class);
                                WeatherInfoUpdateJobService.enqueueUpdate(context, widgetIntent);
                            }
                        }
                    }
                } while (recommendCursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "update first city info error2", e);
        } finally {
            if (recommendCursor != null) {
                recommendCursor.close();
            }
        }
    }

    @Override
    public final void onCreate() {
        // lastLocateTime is static on AppSettings, so the value logged here can come from an
        // earlier instance of this service in the same process.
        super.onCreate();
        WeatherLog.verbose(TAG, "onCreate mLastLocateTime:" + AppSettings.lastLocateTime);
    }

    @Override
    public final void onDestroy() {
        // Only logs. Nothing else created by the handlers is torn down when the service is
        // destroyed.
        super.onDestroy();
        WeatherLog.verbose(TAG, "onDestroy");
    }
}
