/*
 * Supplies a SQLite corruption handler and reports corruption events. createOpenParams installs a
 * mode-0 instance as the error handler, which on corruption logs and passes the database to a new
 * mode-1 instance. That instance builds a description from the file path, the app version and the
 * current time, then sends one event through reportDbError, with a state that depends on whether
 * the database is still open. It deletes no file itself.
 */
package app.weather.db2;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.weather.db.WeatherLog;
import app.weather.parse.ConfigErrorListener;
import app.weather.parse.ReportManager;

import com.vivo.weather.provider.WeatherProviderApplication;

import java.util.HashMap;

public final class DbOpenParams implements DatabaseErrorHandler {
    // 0: log and hand over to a mode-1 handler; any other value: report the corruption
    public final int mode;

    public DbOpenParams(int mode) {
        this.mode = mode;
    }

    /**
     * Open params that carry only this error handler, set to mode 0; the builder's other options
     * stay at their defaults.
     */
    public static SQLiteDatabase.OpenParams createOpenParams() {
        SQLiteDatabase.OpenParams.Builder builder = new SQLiteDatabase.OpenParams.Builder();
        builder.setErrorHandler(new DbOpenParams(0));
        return builder.build();
    }

    /**
     * Logs and sends one event, storing path as del_file_info and always setting file_del_suc to
     * "2". The event time is now plus 30000 ms, so a clock reading of 1000 gives 31000.
     */
    public static void reportDbError(String state, String path, String errorType) {
        WeatherLog.debug("WeatherDataBaseErrorHandler", "rpDBError state:" + state + ",path:" + path + ",delSucOrFail:2,errortype:" + errorType);
        long currentTimeMillis = System.currentTimeMillis() + 30000L;
        HashMap hashMap = new HashMap();
        hashMap.put("db_error_state", state);
        hashMap.put("del_file_info", path);
        hashMap.put("file_del_suc", "2");
        hashMap.put("errortype", errorType);
        ReportManager.getInstance().sendSingleEvent(hashMap, "014|10014", currentTimeMillis);
    }

    @Override // android.database.DatabaseErrorHandler
    public final void onCorruption(SQLiteDatabase database) {
        switch (this.mode) {
            case 0:
                WeatherLog.debug("WeatherDataBaseErrorHandler", " onCorruption SQLiteDatabase for WeatherDataBaseErrorHandler");
                new DbOpenParams(1).onCorruption(database);
                break;
            default:
                if (database != null) {
                    WeatherLog.error("WeatherDataBaseErrorHandler", "Corruption reported by sqlite on database: " + database.getPath());
                    String str = "";
                    // If anything in this block throws, str stays empty and the report below still
                    // goes out with an empty error type.
                    try {
                        ConfigErrorListener.getInstance();
                        Context applicationContext = WeatherProviderApplication.instance.getApplicationContext();
                        String appVersionName = ConfigErrorListener.getAppVersionName(applicationContext);
                        WeatherLog.debug("WeatherDataBaseErrorHandler", "appVersion: " + appVersionName);
                        long currentTimeMillis = System.currentTimeMillis();
                        WeatherLog.debug("WeatherDataBaseErrorHandler", "time: " + currentTimeMillis);
                        str = "reason=corruption,db file path=" + database.getPath() + ",app version=" + appVersionName + ",currentTimeMillis=" + currentTimeMillis;
                    } catch (Exception e) {
                        WeatherLog.error("WeatherDataBaseErrorHandler", "An error occurred: " + e);
                    }
                    // A closed database is reported with state "2" and its path followed by
                    // ";false;"; an open one is reported with state "1" and an empty path.
                    if (!database.isOpen()) {
                        WeatherLog.debug("WeatherDataBaseErrorHandler", "dbObj.isOpen: " + Boolean.valueOf(!database.isOpen()));
                        reportDbError("2", database.getPath() + ";false;", str);
                        return;
                    }
                    WeatherLog.debug("WeatherDataBaseErrorHandler", "STATE_OPEN");
                    reportDbError("1", "", str);
                    return;
                }
                // A null database sends no report.
                WeatherLog.error("WeatherDataBaseErrorHandler", "No valid database object received for corruption detection.");
                return;
        }
    }
}
