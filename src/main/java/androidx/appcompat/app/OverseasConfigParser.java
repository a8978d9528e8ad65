package androidx.appcompat.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

import weatherprovider.WeatherContract;

/**
 * The overseas config parser ("OWJPConfig") of the city-list job (DispatchRunnable case 7): it
 * holds the context, the resolver and the settings, and stores the server's data
 * source URL and rainfall thresholds in row 1 of the autoupdate table.
 */
public final class OverseasConfigParser {
    public Context context;
    public ContentResolver resolver;
    public AppSettings settings;

    /** Stores the data source URL. */
    public final void saveSourceUrl(String sourceUrl) {
        update("sourceurl", sourceUrl);
    }

    /** Stores the upper threshold. */
    public final void saveThresholdMax(String thresholdMax) {
        update("thresholdmax", thresholdMax);
    }

    /** Stores the lower threshold. */
    public final void saveThresholdMin(String thresholdMin) {
        update("thresholdmin", thresholdMin);
    }

    private void update(String column, String value) {
        // Null or empty values are skipped, so the stored column keeps its old value rather than
        // being cleared.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            // Only the row with _id 1 is written; the count of changed rows is not checked.
            resolver.update(WeatherContract.AutoUpdate.CONTENT_URI, values, "_id=1", null);
        } catch (Exception e) {
            // Logged, not thrown, so one failed save does not stop the others.
            WeatherLog.error("OWJPConfig", "save " + column + " error : " + e.getMessage());
        }
    }
}
