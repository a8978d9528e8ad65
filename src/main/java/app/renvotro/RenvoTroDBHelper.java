/*
 * Keeps a SQLite table named renvotro whose columns depend on AppSettings.countryCode, and
 * rebuilds it whenever the helper creates, upgrades or downgrades the database. The static
 * initializer maps the country code to a locale, plus a second fallback locale for MM, and builds
 * columnNames from it. initDb drops the table, recreates it with _id and one TEXT column per name,
 * then passes the open database to a CityDataTask to fill. The static loading flag is shared by
 * all calls and blocks a second rebuild while it is set.
 */
package app.renvotro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;

import com.vivo.weather.provider.R;

import java.util.ArrayList;

import logging.WeatherLog;
import app.weather.parse.AppSettings;

public final class RenvoTroDBHelper extends SQLiteOpenHelper {
    public static RenvoTroDBHelper instance;
    /**
     * Set by initDb before any table work and never cleared there, so once set, later initDb calls
     * skip the rebuild. Volatile so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean loading;
    public static String locale;
    /**
     * Filled once by the static initializer, in table column order. Stays empty when the country
     * code has no locale, so the table then has only _id.
     */
    public static final ArrayList columnNames = new ArrayList();
    /**
     * Only the MM case sets this. Left empty, it selects the twelve-column list below.
     */
    public static String fallbackLocale = "";

    /**
     * Maps the same country codes as the static initializer to a raw resource id; any other code
     * returns 0. str.getClass() throws NullPointerException on a null country code before the
     * switch.
     */
    public static int getForeignRawId() {
        String str = AppSettings.countryCode;
        str.getClass();
        int iValue = 0;
        switch (str) {
            case "MM":
                iValue = R.raw.foreign_mm;
                break;
            case "NP":
                iValue = R.raw.foreign_np;
                break;
            case "LA":
                iValue = R.raw.foreign_la;
                break;
            case "KH":
                iValue = R.raw.foreign_kh;
                break;
            case "LK":
                iValue = R.raw.foreign_lk;
                break;
        }
        WeatherLog.debug("RenvoTroDBHelper", "getForeignRawId rawId = " + iValue);
        return iValue;
    }

    static {
        // Unmatched codes keep the no_USE marker, which skips the column list entirely. For
        // example NP gives locale ne_NP and no fallback, so the columns include name_ne_NP but no
        // third name column. A null country code throws here and fails class initialization.
        locale = "no_USE";
        String str = AppSettings.countryCode;
        str.getClass();
        switch (str) {
            case "MM":
                locale = "my_MM";
                fallbackLocale = "my_ZG";
                break;
            case "NP":
                locale = "ne_NP";
                break;
            case "LA":
                locale = "lo_LA";
                break;
            case "KH":
                locale = "km_KH";
                break;
            case "LK":
                locale = "si_LK";
                break;
        }
        if (!"no_USE".equals(locale)) {
            // Without a fallback there are twelve columns: an en_US and a local column each for
            // name, subadmin, admin and country. With one (MM), each of those four also gets a
            // fallbackLocale column, making sixteen.
            if (TextUtils.isEmpty(fallbackLocale)) {
                columnNames.add("location_key");
                columnNames.add("location_rank");
                columnNames.add("name_en_US");
                columnNames.add("name_" + locale);
                columnNames.add("subadmin_en_US");
                columnNames.add("subadmin_" + locale);
                columnNames.add("admin_en_US");
                columnNames.add("admin_" + locale);
                columnNames.add("country_en_US");
                columnNames.add("country_" + locale);
                columnNames.add("timezone_code");
                columnNames.add("timezone_name");
            } else {
                columnNames.add("location_key");
                columnNames.add("location_rank");
                columnNames.add("name_en_US");
                columnNames.add("name_" + locale);
                columnNames.add("name_" + fallbackLocale);
                columnNames.add("subadmin_en_US");
                columnNames.add("subadmin_" + locale);
                columnNames.add("subadmin_" + fallbackLocale);
                columnNames.add("admin_en_US");
                columnNames.add("admin_" + locale);
                columnNames.add("admin_" + fallbackLocale);
                columnNames.add("country_en_US");
                columnNames.add("country_" + locale);
                columnNames.add("country_" + fallbackLocale);
                columnNames.add("timezone_code");
                columnNames.add("timezone_name");
            }
        }
    }

    /**
     * Passes name, cursor factory and schema version straight to SQLiteOpenHelper, which calls the
     * onCreate, onUpgrade or onDowngrade callbacks below when the database is opened.
     */
    public RenvoTroDBHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, str, cursorFactory, i);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        WeatherLog.debug("RenvoTroDBHelper", "onCreate");
        initDb(sQLiteDatabase);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        WeatherLog.verbose("RenvoTroDBHelper", "onUpgrade oldVersion:" + i + ", currentVersion:" + i2);
        // Any version change rebuilds the table from scratch, so existing rows are dropped rather
        // than migrated.
        if (i != i2) {
            initDb(sQLiteDatabase);
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        WeatherLog.verbose("RenvoTroDBHelper", "onDowngrade oldVersion:" + i + ", newVersion:" + i2);
        // Treats downgrades the same as upgrades, replacing SQLiteOpenHelper's default
        // onDowngrade, which throws.
        if (i != i2) {
            initDb(sQLiteDatabase);
        }
    }

    /**
     * Drops and recreates the renvotro table, then hands filling it to a background
     * CityDataTask.
     */
    public static void initDb(SQLiteDatabase sQLiteDatabase) {
        WeatherLog.debug("RenvoTroDBHelper", "initDb");
        // The early return leaves the existing table untouched while the flag from an earlier
        // rebuild is still set.
        if (loading) {
            WeatherLog.verbose("RenvoTroDBHelper", "initDb db loading, return.");
            return;
        }
        // Set before the drop so a re-entrant call during the rebuild returns early. An exception
        // in CREATE or ALTER below is logged by the outer catch, leaving the flag set with no task
        // started.
        loading = true;
        try {
            try {
                WeatherLog.debug("RenvoTroDBHelper", "dropTables");
                // A failed drop is only logged. The CREATE below then fails if the table still
                // exists, and the call ends in the outer catch.
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS renvotro;");
            } catch (Exception e) {
                LogHelper.logMessage(e, new StringBuilder("dropTables : "), "RenvoTroDBHelper");
            }
            WeatherLog.verbose("RenvoTroDBHelper", "bootstrapDB start.");
            sQLiteDatabase.execSQL("CREATE TABLE renvotro (_id INTEGER PRIMARY KEY);");
            ArrayList arrayList = columnNames;
            if (arrayList != null && arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    // One ALTER per name, in columnNames order, each column TEXT with an
                    // empty-string default, so an insert that omits a column stores ''.
                    sQLiteDatabase.execSQL("ALTER TABLE renvotro ADD " + ((String) arrayList.get(i)) + " TEXT NULL DEFAULT ''");
                }
            }
            // Fill the freshly created table in the background
            CityDataTask cityDataTask = new CityDataTask(0);
            // The task gets this same open database handle, assigned before execute starts it.
            cityDataTask.dbInstance = sQLiteDatabase;
            cityDataTask.execute(new String[]{""});
        } catch (Exception e2) {
            WeatherLog.error("RenvoTroDBHelper", e2.getMessage());
        }
    }
}
