package app.weather;

import android.text.TextUtils;

import app.weather.cache.CachedLocation;
import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success listener of the precipitation request (ForecastTask): answers the AIDL callback and,
 * for a good reply, keeps it in WeatherUtil.recentCities for the task's position, so a request
 * near the same point within the cache time is answered from there.
 */
public final class PrecipitationListener implements Response.Listener {
    public final ForecastTask task;
    public final String city;
    public final String cityId;

    public PrecipitationListener(ForecastTask task, String city, String cityId) {
        this.task = task;
        this.city = city;
        this.cityId = cityId;
    }

    @Override
    public void onResponse(Object obj) {
        // Volley hands the body over as Object. A non-String body makes this cast throw, and the
        // catch below only logs that.
        String str = (String) obj;
        ForecastTask task = this.task;
        try {
            WeatherLog.info("AtomizationUtil", "getWeatherForecastInfo onResponse city:" + city + ", cityId:" + cityId);
            WeatherCallback weatherCallback = task.callback;
            // Without a callback nothing is answered and nothing is cached, even for a good reply.
            if (weatherCallback == null) {
                return;
            }
            if (TextUtils.isEmpty(str)) {
                ((WeatherResultCallback) weatherCallback).onFailure("response is empty");
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            // A reply counts as good only with retcode 0. A missing retcode is a failure, and the
            // raw body is sent as the reason.
            if (!jSONObject.has("retcode") || jSONObject.getInt("retcode") != 0) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
                return;
            }
            ((WeatherResultCallback) weatherCallback).onSuccess(str);
            // The reply is cached only after onSuccess returns. If that call throws, the catch
            // skips the caching.
            synchronized (WeatherUtil.recentCities) {
                // Same bound as the rainfall cache (DispatchRunnable case 5): at most seven before
                // the new entry.
                while (WeatherUtil.recentCities.size() > 7) {
                    WeatherUtil.recentCities.remove(0);
                }
                WeatherUtil.recentCities.add(new CachedLocation(cityId, System.currentTimeMillis(), str, task.latitude, task.longitude, task.lang));
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo onResponse exception!", e);
            // Only a parse error, such as a non-numeric retcode, is reported to the caller. Other
            // exceptions, including a RemoteException from onSuccess, are only logged.
            if (e instanceof JSONException) {
                try {
                    ((WeatherResultCallback) task.callback).onFailure(e.toString());
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo onResponse notify exception!", e2);
                }
            }
        }
    }
}
