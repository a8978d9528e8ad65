/*
 * Started by WeatherHandleService after a failed locate while a widget is enabled. It reads the
 * first area row whose local column matches "local". If that row's added value is 1, it blanks the
 * row's local column. Otherwise it deletes the city's rows from the area, condition, alert, air
 * quality, hourly and daily tables. After either path succeeds, it signals that the city changed.
 * Context, store and resolver are set in onCreate before onHandleIntent uses them.
 */
package com.vivo.weather.provider.dataParse;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.weather.provider.AppLog;
import com.vivo.weather.provider.dataParse.manager.CityListStore;
import com.vivo.weather.provider.db.WeatherContract;

public class WidgetClockWeatherInfoUpdateService extends IntentService {
	private final String logTag = "WidgetClockWeatherInfoUpdateService";

    private Context context = null;
    private CityListStore dataManager = null;
    private ContentResolver contentResolver = null;

    public WidgetClockWeatherInfoUpdateService() {
		super("");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.debug(logTag, "onCreate()");
		context = getApplicationContext();
		dataManager = CityListStore.getInstance(this);
		contentResolver = context.getContentResolver();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // The lookup always returns a three-slot array; slots stay null when no row matches or the
	    // query fails, and the emptiness check below then skips all work.
	    String[] currCitys = queryLocalCity2();
        if (currCitys != null && currCitys.length == 3) {
            String city = currCitys[0];
            String areaId = currCitys[1];
            String added = currCitys[2];

            AppLog.debug(logTag, "city = " + city + ", areaId = " + areaId + ", added = " + added);
            if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(areaId)){
                // Added is an integer column turned into a string, so an added city is "1".
                if ("1".equals(added)) {
                    // stop here if clearing the local flag failed
                    boolean notifyClock = clearCityName(areaId);
                    if (notifyClock) {
                        return;
                    }
                } else {
                    resetRelatedTables2(city, areaId);
                }
                // Reached after the local flag was cleared without error, or after the table
                // deletions.
                CityListStore.notifyCityChanged();
            }
		}
	}
	private String[] queryLocalCity2() {
		String[] defaultCityInfo = new String[3];
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(WeatherContract.AreaTable.uri,
					new String[] { "city",
							"area_id",
							"added" }, "local"+ "=?",
					new String[] { "local" }, null);
			// Only the first matching row is read; any extra rows are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				int cityIdx = cursor.getColumnIndex("city");
				int areaIdIdx = cursor.getColumnIndex("area_id");
				int addedIdx = cursor.getColumnIndex("added");
				// A missing column yields the all-null array, which the caller treats as no city.
				if (cityIdx == -1 || areaIdIdx == -1 || addedIdx == -1) {
					return defaultCityInfo;
				}
				String city = cursor.getString(cityIdx);
				String areaId = cursor.getString(areaIdIdx);
				int added = cursor.getInt(addedIdx);
				defaultCityInfo[0] = city;
				defaultCityInfo[1] = areaId;
				defaultCityInfo[2] = String.valueOf(added);
				return defaultCityInfo;
			}
		} catch (Exception e) {
			AppLog.error(logTag, "queryLocalCity() exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultCityInfo;
	}
	/**
	 * Returns true only when the update throws; a null resolver or a successful update returns
	 * false, and the caller then goes on to notify.
	 */
	private boolean clearCityName(String areaId) {
		ContentValues values = new ContentValues();
		values.put("local", "");
		if (contentResolver != null) {
			try {
				contentResolver.update(WeatherContract.AreaTable.uri,
						values, "area_id = ?",
						new String[] { areaId });
			} catch (Exception e) {
				AppLog.error(logTag, "updateCityNameDb error : " + e.getMessage());
				return true;
			}
		}
		return false;
	}

	private void resetRelatedTables2(String city, String areaId) {

		String clause = "city=? AND area_id=?";
		String[] args = { city, areaId };
		AppLog.debug(logTag, "resetRelatedTables() begin city= " + city + ", areaId = " + areaId);

		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(areaId)) {
			return;
		}

		// Each delete has its own try, so one failing table does not stop the others, which run in
		// the order area, condition, alert, air quality, hourly, daily.
		try {
			contentResolver.delete(WeatherContract.AreaTable.uri,
			        clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}
		try {
			contentResolver.delete(WeatherContract.ConditionTable.uri,
			        clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}
		try {
			contentResolver.delete(WeatherContract.AlertTable.uri,
			        clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}
		try {
			contentResolver.delete(WeatherContract.AirQualityTable.uri,
			        clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}
		try {
			contentResolver.delete(WeatherContract.HourlyForecastTable.uri,
	                clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}
		try {
			contentResolver.delete(WeatherContract.DailyTable.uri,
	                clause, args);
		} catch (Exception e) {
			AppLog.error(logTag, "resetRelatedTables() exception:" + e.getMessage());
		}

	}

}
