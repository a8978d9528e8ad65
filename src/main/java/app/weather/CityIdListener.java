/*
 * Handles the Volley reply to the city-id weather request that CityWeatherTask posts in mode 1,
 * reporting to the task's callback and filling the weather cache on success. A reply succeeds only
 * when its JSON body has retcode 0; the raw body then goes to onSuccess and is stored by
 * WeatherUtil.populateCache. Failure texts carry no prefix: the body, the exception text, the
 * Volley error text or a fixed message.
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

public final class CityIdListener implements Response.Listener, Response.ErrorListener {
    public final CityWeatherTask task;

    public CityIdListener(CityWeatherTask cityWeatherTask) {
        this.task = cityWeatherTask;
    }

    @Override
    public void onResponse(Object obj) {
        String str = (String) obj;
        CityWeatherTask task = this.task;
        try {
            WeatherLog.info("AtomizationUtil", "getWeatherInfoByCityId updateWeather onResponse cityId:" + task.cityId);
            WeatherCallback weatherCallback = task.callback;
            if (weatherCallback == null) {
                return;
            }
            // An empty or null body fails at once, so the JSON parse below never sees it.
            if (TextUtils.isEmpty(str)) {
                ((WeatherResultCallback) weatherCallback).onFailure("response is empty");
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            // A missing retcode or any non-zero value means failure with the whole body, e.g.
            // {"retcode":1,...} is passed verbatim to onFailure.
            if (!jSONObject.has("retcode") || jSONObject.getInt("retcode") != 0) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
            } else {
                ((WeatherResultCallback) weatherCallback).onSuccess(str);
                // Runs only after onSuccess returns, under the same cityId and 180.0/360.0 pair
                // that CityWeatherTask passes to hitCache2, so a later mode-1 run for this city
                // can be answered from the cache; if onSuccess throws, nothing is cached.
                WeatherUtil.populateCache(task.cityId, 180.0, 360.0, str, task.lang);
            }
        } catch (Exception e) {
            // Malformed JSON lands here and is reported to the callback as a failure.
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityId onResponse exception!", e);
            // Other exceptions, such as a RemoteException from the callback, are only logged.
            if (e instanceof JSONException) {
                try {
                    ((WeatherResultCallback) task.callback).onFailure(e.toString());
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityId onResponse notify exception!", e2);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CityWeatherTask task = this.task;
        try {
            String str = "getWeatherInfoByCityId request fail!";
            // A null error keeps the fixed message; otherwise the error text is reported as a fail
            // event, logged and sent to the callback.
            if (error != null) {
                String errorText = error.toString();
                AppSettings.getInstance(task.context);
                AppSettings.reportFailEvent(error.toString());
                WeatherLog.error("AtomizationUtil", "getWeatherInfoByCityId onErrorResponse:" + error.toString());
                str = errorText;
            }
            WeatherCallback weatherCallback = task.callback;
            if (!(weatherCallback == null)) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityId onRequestFail exception!", e);
        }
    }
}
