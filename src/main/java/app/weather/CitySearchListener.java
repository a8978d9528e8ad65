/*
 * Receives the result of a city search request built by WeatherRequest's search constructor and
 * reports it to a single callback held in the listener. A JSON body with retcode 0 is forwarded
 * raw to onSuccess. An empty body, a missing or non-zero retcode, a parse error or a Volley error
 * becomes onFailure.
 */
package app.weather;

import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CitySearchListener implements Response.Listener, Response.ErrorListener {
    public final WeatherCallback callback;

    public CitySearchListener(WeatherCallback weatherCallback) {
        this.callback = weatherCallback;
    }

    @Override
    public void onResponse(Object obj) {
        String str = (String) obj;
        WeatherCallback weatherCallback = this.callback;
        // Checked before the try block, so with no callback neither parsing nor logging happens.
        if (weatherCallback == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(str)) {
                ((WeatherResultCallback) weatherCallback).onFailure("response is empty");
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            // For example {"retcode":0,...} succeeds, while {} or {"retcode":5} is forwarded whole
            // as the failure text.
            if (!jSONObject.has("retcode") || jSONObject.getInt("retcode") != 0) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
                return;
            }
            ((WeatherResultCallback) weatherCallback).onSuccess(str);

        } catch (Exception e) {
            // Parse errors are logged and reported to the callback as a failure.
            WeatherLog.errorWithException("AtomizationUtil", "searchCity onResponse exception!", e);
            // Only parse errors reach the callback; a RemoteException from onSuccess or onFailure
            // is only logged.
            if (e instanceof JSONException) {
                try {
                    ((WeatherResultCallback) weatherCallback).onFailure(e.toString());
                } catch (Exception e2) {
                    WeatherLog.errorWithException("AtomizationUtil", "searchCity onResponse notify exception!", e2);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            String str;
            // Unlike the weather listeners, this path takes the error's getMessage, logs at
            // verbose level and reports no fail event.
            if (error != null) {
                str = error.getMessage();
                WeatherLog.verbose("AtomizationUtil", "searchCity onErrorResponse:" + error.getMessage());
            } else {
                str = "onlineSearchCity request fail!";
            }
            WeatherCallback weatherCallback = this.callback;
            if (weatherCallback != null) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil", "searchCity onRequestFail exception!", e);
        }
    }
}
