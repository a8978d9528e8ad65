/*
 * Runs one of two startup jobs, chosen by taskId, on whichever thread executes it. Task 0 calls
 * IdentifierManager.isSupported and DeviceUtils.getVaid with the application context. Every other
 * id writes an empty imei into the autoupdate row whose _id is 1.
 */
package app.weather.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.activity.result.LogHelper;

import com.vivo.identifier.IdentifierManager;
import com.vivo.weather.provider.WeatherProviderApplication;

import app.dialog.DeviceUtils;

public final class WeatherInitTask implements Runnable {
    public final WeatherProviderApplication application;
    public final int taskId;

    public WeatherInitTask(WeatherProviderApplication weatherProviderApplication, int taskId) {
        this.taskId = taskId;
        this.application = weatherProviderApplication;
    }

    @Override
    public final void run() {
        // Only 0 selects the identifier job; any other value, negative ids included, runs the
        // database update.
        switch (this.taskId) {
            case 0:
                IdentifierManager.isSupported(this.application.getApplicationContext());
                DeviceUtils.getVaid(this.application.getApplicationContext());
                return;
            default:
                // A null helper skips the update without logging.
                SQLiteOpenHelper weatherDbHelper = WeatherDbHelper.getInstance(this.application.appContext);
                if (weatherDbHelper != null) {
                    try {
                        SQLiteDatabase writableDatabase = weatherDbHelper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("imei", "");
                        // Touches at most the row with _id 1. If that row is absent, nothing
                        // changes and no error is raised.
                        writableDatabase.update("autoupdate", contentValues, "_id = ?", new String[]{"1"});
                        return;
                    } catch (Exception e) {
                        LogHelper.logMessage(e, new StringBuilder("clearAutoUpdataImei err"), "WeatherProviderApplication");
                    }
                }
                return;
        }
    }
}
