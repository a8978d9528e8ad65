/*
 * Runnable that clears the stored imei value by writing an empty string to the row with _id 1 of
 * the autoupdate table.
 */
package app.weather.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.activity.result.LogHelper;

import com.vivo.weather.provider.WeatherProviderApplication;

public final class ImeiClearTask implements Runnable {
    public final WeatherProviderApplication application;

    public ImeiClearTask(WeatherProviderApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        WeatherProviderApplication weatherProviderApplication = this.application;
        SQLiteOpenHelper dbHelper = WeatherDbHelper.getInstance(weatherProviderApplication.context);
        // Without a database helper nothing is done. Opening the writable database sits outside
        // the try, so a failure there escapes run.
        if (dbHelper != null) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("imei", "");
                sqLiteDatabase.update("autoupdate", values, "_id = ?", new String[]{"1"});
            } catch (Exception e) {
                // A failed update is only logged, and the old imei stays in place.
                LogHelper.logMessage(e, new StringBuilder("clearAutoUpdataImei err"),
                        "WeatherProviderApplication");
            }
        }
    }
}
