/*
 * Handles the reply to the coordinate weather request that LocationWeatherTask posts in mode 0. A
 * body with retcode 0 is parsed for the local city, whose id is resolved through AppSettings and
 * checked against local data with WeatherUtil.checkCityInfo. When that check returns true, the
 * callback gets onFailure("5") and a Bundle with the city id; otherwise the raw body goes to
 * onSuccess. Other failures reach the callback with a "6" prefix.
 */
package app.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONObject;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.AppSettings;
import app.weather.parse.NetUtils;
import app.weather.parse.WeatherJsonInfoParse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LocationWeatherListener implements Response.Listener, Response.ErrorListener {
    public final LocationWeatherTask task;

    public LocationWeatherListener(LocationWeatherTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object obj) {
        String str = (String) obj;
        LocationWeatherTask task = this.task;
        try {
            WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocationDataConsis updateWeather onResponse");
            WeatherCallback weatherCallback = task.callback;
            // With no callback the reply is ignored without further logging.
            if (weatherCallback != null) {
                Context context = task.context;
                if (TextUtils.isEmpty(str)) {
                    ((WeatherResultCallback) weatherCallback).onFailure("6, response is empty");
                    return;
                }
                JSONObject jSONObject = new JSONObject(str);
                if (!jSONObject.has("retcode") || jSONObject.getInt("retcode") != 0) {
                    ((WeatherResultCallback) weatherCallback).onFailure("6 ," + str);
                    return;
                }
                // locationStr turns the body into a NetUtils object whose model and clientVersion
                // fields are read below.
                NetUtils parseLocalCity = WeatherJsonInfoParse.locationStr(context, "", str);
                String cityId = "";
                // Both fields must be non-empty for a lookup, and getRecommendCityInfo takes them
                // as (clientVersion, model); otherwise cityId stays "" and is still passed to
                // queryCityInfo.
                if (!TextUtils.isEmpty(parseLocalCity.model) && !TextUtils.isEmpty(parseLocalCity.clientVersion)) {
                    cityId = AppSettings.getRecommendCityInfo(parseLocalCity.clientVersion, parseLocalCity.model).cityId;
                }
                String[] cityInfo = WeatherUtil.queryCityInfo(context, cityId);
                // Reads cityInfo[0] and cityInfo[1], so a shorter array throws here and is
                // reported through the catch as a "6, " failure.
                WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocationDataConsis native data = " + cityId + cityInfo[0] + cityInfo[1]);
                // A true result sends onFailure("5") followed by onResult, and onSuccess is not
                // called for this reply.
                if (WeatherUtil.checkCityInfo(context, cityInfo)) {
                    ((WeatherResultCallback) weatherCallback).onFailure("5");
                    Bundle bundle = new Bundle();
                    bundle.putString("cityId", cityId);
                    ((WeatherResultCallback) weatherCallback).onResult(bundle);
                    return;
                }
                ((WeatherResultCallback) weatherCallback).onSuccess(str);
            }
        } catch (Exception e) {
            // Any exception, including a malformed JSON body, is logged and reported to the
            // callback as a failure.
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocationDataConsis onResponse exception!", e);
            // Unlike the city-id listeners, every exception type is forwarded, so a
            // RemoteException thrown by onSuccess leads to one further onFailure attempt on the
            // same callback.
            if (task.callback != null) {
                try {
                    ((WeatherResultCallback) task.callback).onFailure("6, " + e);
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocationDataConsis onResponse notify exception!", e2);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String str;
        LocationWeatherTask task = this.task;
        try {
            WeatherCallback weatherCallback;
            // A Volley error is reported as a fail event, logged and forwarded with its toString
            // text; a null error uses the fixed message.
            if (error != null) {
                str = error.toString();
                AppSettings.getInstance(task.context);
                AppSettings.reportFailEvent(str);
                WeatherLog.error("AtomizationUtil", "getWeatherInfoByLocationDataConsis onErrorResponse:" + str);
            } else {
                str = "getWeatherInfoByLocationDataConsis request fail!";
            }
            if (!(task.callback == null)) {
                weatherCallback = task.callback;
                ((WeatherResultCallback) weatherCallback).onFailure("6" + str);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocationDataConsis onRequestFail exception!", e);
        }
    }
}
