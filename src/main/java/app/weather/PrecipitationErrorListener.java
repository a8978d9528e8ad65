/*
 * Reports a failed precipitation request to the caller over AIDL. Volley passes in the error, and
 * its text, or a fixed message when the error is null, goes to onFailure of the callback held by
 * the ForecastTask. A RemoteException from the callback is logged and dropped rather than thrown
 * back into Volley.
 */
package app.weather;

import android.os.RemoteException;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of the precipitation request (ForecastTask): reports the error to the AIDL
 * callback.
 */
public final class PrecipitationErrorListener implements Response.ErrorListener {
    public final ForecastTask task;

    public PrecipitationErrorListener(ForecastTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String str = "getWeatherForecastInfo request fail!";
        if (error != null) {
            str = error.toString();
            WeatherLog.error("AtomizationUtil", "getWeatherForecastInfo onErrorResponse:" + str);
        }
        // The callback is read from the task when the error arrives; if it is null, no one is
        // told.
        WeatherCallback weatherCallback = task.callback;
        try {
            if (weatherCallback != null) {
                ((WeatherResultCallback) weatherCallback).onFailure(str);
            }
        } catch (RemoteException e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo onErrorResponse exception!", e);
        }
    }
}
