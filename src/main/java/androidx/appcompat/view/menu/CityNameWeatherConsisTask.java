package androidx.appcompat.view.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;

import app.weather.CityWeatherTask;
import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;

/**
 * Atomization AIDL code 7, weather by city name with the data-consistency check
 * (getWeatherInfoByCityDataConsis): the name is looked up in the city table (local or English name)
 * and the area id found goes through the same consistency path as the by-bundle call
 * (CityWeatherTask mode 2). Runs on the application thread pool.
 */
public final class CityNameWeatherConsisTask implements Runnable {
    public final String cityName;
    public final Context context;
    public final Bundle data;
    public final WeatherCallback callback;

    public CityNameWeatherConsisTask(String cityName, Context context, Bundle data, WeatherCallback callback) {
        this.cityName = cityName;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Without a bundle the caller tag is AtomizationUtil; a bundle lacking cFrom yields null.
        String cFrom = data != null ? data.getString("cFrom") : "AtomizationUtil";
        String areaId = null;
        Cursor cursor = null;
        try {
            // Exact match on either name; with several matches the first row returned wins, and no
            // sort order is given.
            cursor = WeatherProviderApplication.instance.getContentResolver().query(CityProvider.cityUri, new String[]{"area_id"},
                    "city = ? OR city_en = ?", new String[]{cityName, cityName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                areaId = cursor.getString(0);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityDataConsis Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No match and a failed query both end here.
        if (TextUtils.isEmpty(areaId)) {
            WeatherLog.error("AtomizationUtil", "getWeatherInfoByCityDataConsis failed, cityId is empty" + callback);
            try {
                // Without a callback the failure is only logged.
                if (callback != null) {
                    callback.onFailure("cityId is empty, query failed!");
                }
            } catch (RemoteException e) {
                WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityDataConsis callback ERROR", e);
            }
            return;
        }
        // Runs on this thread, not as a new queued task.
        new CityWeatherTask(context, areaId, callback, cFrom).run();
    }
}
