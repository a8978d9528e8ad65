/*
 * Looks up the located city's id, name and time zone, derives today's date in that zone, reads
 * that day's sunrise and sunset, and reports them to the client callback. The two queries run in
 * order, the second only when the first gave a city id; every outcome is logged, and the callback
 * step is skipped when there is no callback.
 */
package network;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.parse.WeatherJsonInfoParse;

import org.json.JSONException;
import org.json.JSONObject;

import weatherprovider.WeatherContract;

/**
 * A task of the atomization AIDL service, run on the application executor. Type 2
 * (getLocalSunRiseAndSunsetTime): today's sunrise and sunset of the located city, read from the
 * stored daily rows (weathermessage) and sent to the callback as a JSON object
 * {cityId, city, date, sunrise, sunset}; onFailure when there is no located city or no row for
 * today.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final WeatherCallback callback;
    /**
     * Caller tag, used only in the log line.
     */
    public final String cFrom;
    public final int type;

    public ContextTask(Context context, WeatherCallback callback, String cFrom, int type) {
        this.context = context;
        this.callback = callback;
        this.cFrom = cFrom;
        this.type = type;
    }

    @Override
    public final void run() {
        // Only type 2 does work; any other type returns without touching the callback.
        switch (type) {
            case 2:
                sendLocalSunTime();
                return;
            default:
                return;
        }
    }

    private void sendLocalSunTime() {
        String city = "";
        String areaId = "";
        String timezone = "";
        String sunrise = null;
        String sunset = null;
        String date = "";
        Cursor cursor = null;
        try {
            // Sorting by orderid makes the first local row win when several exist.
            cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI,
                    new String[]{"city", "area_id", "timezone"}, "local = ?", new String[]{"local"}, "orderid");
            if (cursor != null && cursor.moveToFirst()) {
                city = cursor.getString(0);
                areaId = cursor.getString(1);
                timezone = cursor.getString(2);
            }
            if (cursor != null) {
                cursor.close();
                // Nulled after closing so the finally block does not close the first cursor again
                // when the second query throws or is skipped.
                cursor = null;
            }
            // Date trace: a time string beginning yyyy-MM-dd keeps its first ten characters and
            // loses the dashes; a string shorter than ten characters throws and lands in the
            // catch.
            if (!TextUtils.isEmpty(areaId)) {
                // Daily rows carry the date as yyyyMMdd in the city's own time zone.
                date = WeatherJsonInfoParse.getTimeStr(timezone, System.currentTimeMillis()).substring(0, 10).replace("-", "");
                cursor = context.getContentResolver().query(WeatherContract.WeatherMessage.CONTENT_URI,
                        new String[]{"sunrise", "sunset"}, "area_id = ? AND date = ?", new String[]{areaId, date}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    sunrise = cursor.getString(0);
                    sunset = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            // A failed query keeps the values read so far, so a failure in the first query ends as
            // "no local city".
            WeatherLog.errorWithException("AtomizationUtil", "getLocalSunRiseAndSunsetTime query exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        WeatherLog.debug("AtomizationUtil", "getLocalSunRiseAndSunsetTime cFrom = " + cFrom + ", cityId = " + areaId
                + ", date = " + date + ", sunrise = " + sunrise + ", sunset = " + sunset);
        // With no callback the queries still run and only the log line records the result.
        if (callback == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(areaId)) {
                callback.onFailure("no local city");
            } else if (sunrise == null && sunset == null) {
                callback.onFailure("no sunrise and sunset data, cityId = " + areaId);
            } else {
                JSONObject result = new JSONObject();
                result.put("cityId", areaId);
                result.put("city", city);
                result.put("date", date);
                // A null sunrise or sunset leaves no key at all, since JSONObject.put removes the
                // name for a null value.
                result.put("sunrise", sunrise);
                result.put("sunset", sunset);
                callback.onSuccess(result.toString());
            }
        } catch (RemoteException | JSONException e) {
            WeatherLog.errorWithException("AtomizationUtil", "getLocalSunRiseAndSunsetTime callback error", e);
        }
    }
}
