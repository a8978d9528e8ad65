/*
 * Handles the Volley result of a location-based weather request held in a LocationWeatherTask and
 * passes the outcome to the task's callback. A successful body with retcode 0 is also parsed to
 * derive a city id. The raw response is then stored under that id through
 * WeatherUtil.populateCache for later cache lookups.
 */
package app.weather;

import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.AppSettings;
import app.weather.parse.NetUtils;
import app.weather.parse.WeatherJsonInfoParse;

/**
 * 处理按经纬度获取天气的网络响应
 */
public final class WeatherResponseHandler implements Response.Listener, Response.ErrorListener {
    public final LocationWeatherTask request;

    public WeatherResponseHandler(LocationWeatherTask request) {
        this.request = request;
    }

    @Override
    public void onResponse(Object response) {
        try {
            WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocation updateWeather onResponse");
            // Without a callback nothing is done, not even caching the response.
            if (request.callback == null) {
                return;
            }
            if (TextUtils.isEmpty((String) response)) {
                ((WeatherResultCallback) request.callback).onFailure("response is empty");
                return;
            }
            JSONObject jObject = new JSONObject((String) response);
            // A missing or non-zero retcode counts as failure and the raw body goes to onFailure;
            // a body with retcode 0 succeeds, while one with retcode 3 or with no retcode fails.
            if (jObject.has("retcode") && jObject.getInt("retcode") == 0) {
                ((WeatherResultCallback) request.callback).onSuccess((String) response);
                NetUtils insideInfo = WeatherJsonInfoParse.locationStr(request.context, "", (String) response);

                // Despite its name this holds a city id. It stays empty when model or
                // clientVersion is missing, and populateCache then logs an error and stores
                // nothing.
                String clientVersion = "";
                if (!TextUtils.isEmpty(insideInfo.model)
                        && !TextUtils.isEmpty(insideInfo.clientVersion)) {
                    clientVersion = AppSettings.getRecommendCityInfo(insideInfo.clientVersion,
                            insideInfo.model).cityId;
                }
                WeatherUtil.populateCache(clientVersion, request.latitude,
                        request.longitude, (String) response, request.lang);
            } else {
                ((WeatherResultCallback) request.callback).onFailure((String) response);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil",
                    "getWeatherInfoByLocation onResponse exception!", e);
            // Only JSON parse errors are reported to the callback; other exceptions, such as a
            // response that is not a String, are only logged.
            if (e instanceof JSONException) {
                try {
                    ((WeatherResultCallback) request.callback).onFailure(e.toString());
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocation onResponse notify exception!", e2);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String response = "getWeatherInfoByLocation request fail!";
        try {
            // A null error keeps the default message and skips the failure report, but the
            // callback below is still told of the failure.
            if (error != null) {
                response = error.toString();
                AppSettings.getInstance(request.context);
                AppSettings.reportFailEvent(response);
                WeatherLog.error("AtomizationUtil", "getWeatherInfoByLocation onErrorResponse:" + response);
            }

            if (request.callback != null) {
                ((WeatherResultCallback) request.callback).onFailure(response);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil",
                    "getWeatherInfoByLocation onRequestFail exception!", e);
        }
    }
}
