/*
 * Receives the outcome of the city-id weather request that CityWeatherTask posts in mode 2 and
 * turns it into one call on the task's callback. A successful HTTP reply counts only when its JSON
 * body holds a retcode of 0, and the raw body is then passed on unchanged. Every failure text
 * handed to the callback is prefixed with "6". Both handlers read the callback, context and city
 * id from the shared task.
 */
package app.weather;

import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CityIdDataListener implements Response.Listener, Response.ErrorListener {
    /**
     * The task whose callback, context and cityId both handlers read; the listener keeps no state
     * of its own.
     */
    public final CityWeatherTask task;

    public CityIdDataListener(CityWeatherTask cityWeatherTask) {
        this.task = cityWeatherTask;
    }

    @Override
    public void onResponse(Object obj) {
        String str = (String) obj;
        CityWeatherTask task = this.task;
        try {
            WeatherLog.info("AtomizationUtil", "getWeatherInfoByCityIdDataConsis updateWeather onResponse cityId:" + task.cityId);
            WeatherCallback weatherCallback = task.callback;
            // With no callback the outcome is dropped right after the log line.
            if (weatherCallback == null) {
                return;
            }
            if (TextUtils.isEmpty(str)) {
                ((WeatherResultCallback) weatherCallback).onFailure("6response is empty");
            } else {
                JSONObject jSONObject = new JSONObject(str);
                // A body without retcode, or with any value other than 0, is a failure and the
                // whole body is forwarded: {"retcode":0} goes to onSuccess, while {"retcode":2}
                // gives onFailure("6{"retcode":2}"). A non-integer retcode makes getInt throw
                // JSONException, which the catch reports.
                if (jSONObject.has("retcode") && jSONObject.getInt("retcode") == 0) {
                    ((WeatherResultCallback) weatherCallback).onSuccess(str);
                } else {
                    ((WeatherResultCallback) weatherCallback).onFailure("6" + str);
                }
            }
        } catch (Exception e) {
            // A bad body is logged here and reported to the callback as a failure.
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityIdDataConsis onResponse exception!", e);
            // Only JSONException is forwarded; a RemoteException thrown by the callback itself is
            // logged and not sent back to the same callback.
            if (e instanceof JSONException) {
                try {
                    ((WeatherResultCallback) task.callback).onFailure("6" + e);
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityIdDataConsis onResponse notify exception!", e2);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CityWeatherTask task = this.task;
        try {
            String str = "getWeatherInfoByCityIdDataConsis request fail!";
            // When Volley supplies an error, its toString text replaces the default message and is
            // also reported as a fail event and logged.
            if (error != null) {
                String errorText = error.toString();
                AppSettings.getInstance(task.context);
                AppSettings.reportFailEvent(error.toString());
                WeatherLog.error("AtomizationUtil", "getWeatherInfoByCityIdDataConsis onErrorResponse:" + error.toString());
                str = errorText;
            }
            WeatherCallback weatherCallback = task.callback;
            if (!(weatherCallback == null)) {
                ((WeatherResultCallback) weatherCallback).onFailure("6" + str);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityIdDataConsis onRequestFail exception!", e);
        }
    }
}
