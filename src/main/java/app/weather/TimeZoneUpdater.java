/*
 * Runnable that writes a time zone into the local weather row, but only when it differs from the
 * stored default_timezone.
 */
package app.weather;

import android.content.ContentValues;
import android.database.Cursor;

import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

import weatherprovider.WeatherContract;

public final class TimeZoneUpdater implements Runnable {
    public final String timeZone;

    public TimeZoneUpdater(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void run() {
        String timeZone = this.timeZone;
        boolean change = false;
        String result = "";
        Cursor cursor = null;
        try {
            // Only the first row is read; an empty result leaves result as the empty string, so
            // any non-empty zone counts as a change.
            cursor = AppSettings.resolver.query(WeatherContract.LocalWeather.CONTENT_URI, new String[]{"default_timezone"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            // Null-aware comparison: a stored null and a new null give no change, while a stored
            // null and a new value give a change.
            change = result == null ? timeZone != null : !result.equals(timeZone);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("updateTemperatureUnit unit error: ");
            sb.append(e.toString());
            WeatherLog.error("WeatherUtils", sb.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("updateDefaultTimeZone change = ");
        sb2.append(change);
        WeatherLog.debug("WeatherUtils", sb2.toString());
        if (change) {
            try {
                ContentValues values = new ContentValues();
                values.put("default_timezone", timeZone);
                // Writes only the row with _id 1.
                AppSettings.resolver.update(WeatherContract.LocalWeather.CONTENT_URI, values, "_id=1", null);
            } catch (Exception e2) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("updateDefaultTimeZone local error: ");
                sb3.append(e2.toString());
                WeatherLog.error("WeatherUtils", sb3.toString());
            }
        }
    }
}
