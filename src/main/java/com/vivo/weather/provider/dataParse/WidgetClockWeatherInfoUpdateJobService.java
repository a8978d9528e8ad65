/*
 * Clears the current located city from the weather provider. WeatherReceiver enqueues this work
 * after a failed locate when a time zone change is reported. The work reads the city order row
 * flagged local. If that city was also added by hand, only its local flag is blanked, so it stays
 * in the list; otherwise it and its rows in five related tables are deleted. A data-change
 * broadcast then follows.
 */
package com.vivo.weather.provider.dataParse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;
import androidx.core.app.JobIntentService;

import weatherprovider.WeatherContract;
import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

public class WidgetClockWeatherInfoUpdateJobService extends JobIntentService {
    public static final int defaultValue = 0;
    /**
     * Both fields are set in onCreate and are read by onHandleWork, which relies on onCreate
     * having run first.
     */
    public Context appContext = null;
    public ContentResolver contentResolver = null;

    public WidgetClockWeatherInfoUpdateJobService() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        WeatherLog.verbose("WidgetClockWeatherInfoUpdateJobService", "onCreate()");
        this.appContext = getApplicationContext();
        // Makes sure the AppSettings instance exists before any work is handled.
        AppSettings.getInstance(this);
        this.contentResolver = this.appContext.getContentResolver();
    }

    @Override
    public final void onHandleWork(Intent intent) {

        Cursor cursor = null;
        // 判断是否是定位城市，是定位城市直接清除信息
        String[] localCity = new String[3];
        try {
            // The literal "local" is the selection argument, and only the first matching row is
            // read.
            cursor = this.contentResolver.query(WeatherContract.CityOrder.CONTENT_URI, new String[]{"city", "area_id", "added"}, "local=?", new String[]{"local"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int cityIndex = cursor.getColumnIndex("city");
                int areaIdIndex = cursor.getColumnIndex("area_id");
                int addedIndex = cursor.getColumnIndex("added");
                // All three columns must exist; otherwise nothing is copied and the null slots
                // stop the work.
                if (!(cityIndex == -1 || areaIdIndex == -1 || addedIndex == -1)) {
                    localCity[0] = cursor.getString(cityIndex);
                    localCity[1] = cursor.getString(areaIdIndex);
                    localCity[2] = String.valueOf(cursor.getInt(addedIndex));
                }
            }
        } catch (Exception e) {
            WeatherLog.error("WidgetClockWeatherInfoUpdateJobService", "queryLocalCity() exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String city = localCity[0];
        String areaId = localCity[1];
        String added = localCity[2];
        WeatherLog.verbose("WidgetClockWeatherInfoUpdateJobService", "city = " + city + ", areaId = " + areaId + ", added = " + added);
        // Without both a city and an area id nothing is changed and no broadcast is sent.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(areaId)) {
            // added is read as an int and compared as text, so only the value 1 keeps the city and
            // clears its local flag.
            if ("1".equals(added)) {
                ContentValues values = new ContentValues();
                values.put("local", "");
                ContentResolver resolver = this.contentResolver;
                if (resolver != null) {
                    try {
                        // Blanks the local flag on every city order row with this area id, not
                        // only on the row read above.
                        resolver.update(WeatherContract.CityOrder.CONTENT_URI, values, "area_id = ?", new String[]{areaId});
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("updateCityNameDb error : "), "WidgetClockWeatherInfoUpdateJobService");
                        // A failed update returns before the data-change broadcast.
                        return;
                    }
                }
            } else {
                WeatherLog.verbose("WidgetClockWeatherInfoUpdateJobService", "resetRelatedTables() begin city= " + city + ", areaId = " + areaId);
                if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(areaId)) {
                    String[] selectionArgs = new String[]{city, areaId};
                    // Each delete has its own try, so a failure on one table is logged and the
                    // remaining tables are still cleared. The city order row goes first.
                    try {
                        this.contentResolver.delete(WeatherContract.CityOrder.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                    try {
                        this.contentResolver.delete(WeatherContract.WeatherMessage.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                    try {
                        this.contentResolver.delete(WeatherContract.HourData.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                    try {
                        this.contentResolver.delete(WeatherContract.CityAqi.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                    try {
                        this.contentResolver.delete(WeatherContract.WeatherIndex.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                    try {
                        this.contentResolver.delete(WeatherContract.Alert.CONTENT_URI, "city=? AND area_id=?", selectionArgs);
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("resetRelatedTables() exception:"), "WidgetClockWeatherInfoUpdateJobService");
                    }
                }
            }
            // Sent after either path, including when some deletes logged failures, so listeners
            // reload whatever remains.
            AppSettings.sendDataChangeBroadcast();
        }
    }
}
