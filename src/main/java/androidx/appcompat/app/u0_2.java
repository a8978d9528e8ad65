package androidx.appcompat.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import app.weather.db.WeatherLog;

import weatherprovider.WeatherContract;

/**
 * The overseas config parser ("OWJPConfig") of the city-list job (DispatchRunnable case 7): it
 * holds the context (b_4), the resolver (c) and the settings (d), and stores the server's data
 * source URL and rainfall thresholds in row 1 of the autoupdate table.
 */
public final class u0_2 {
    public Object b_4;
    public ContentResolver c;
    public Object d;

    /** Stores the data source URL. */
    public final void g(String sourceUrl) {
        update("sourceurl", sourceUrl);
    }

    /** Stores the upper threshold. */
    public final void h(String thresholdMax) {
        update("thresholdmax", thresholdMax);
    }

    /** Stores the lower threshold. */
    public final void i(String thresholdMin) {
        update("thresholdmin", thresholdMin);
    }

    private void update(String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            c.update(WeatherContract.AutoUpdate.CONTENT_URI, values, "_id=1", null);
        } catch (Exception e) {
            WeatherLog.error("OWJPConfig", "save " + column + " error : " + e.getMessage());
        }
    }
}
