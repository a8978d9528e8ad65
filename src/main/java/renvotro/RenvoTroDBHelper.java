/*
 * Builds and fills a table of foreign cities for one country, chosen by AppSettings.countryCode.
 * The static block picks a locale code, plus a second one for MM, and fixes the column list once.
 * initDb drops and recreates the table with those columns and starts CityLoadTask. The task reads
 * a raw resource, splits it into lines and comma fields, and inserts each line whose field count
 * matches the column list, all in one transaction. The shared dbLoading flag is set by initDb and
 * cleared by the task on each path it takes, so an initDb call made while a load runs returns at
 * once.
 */
package renvotro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import androidx.activity.result.LogHelper;

import com.vivo.weather.provider.WeatherProviderApplication;

import java.io.InputStream;
import java.util.ArrayList;

import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

/**
 * Holds one table of foreign cities whose columns are fixed at class load from
 * AppSettings.countryCode. The table is dropped and rebuilt on create, upgrade and downgrade, and
 * never migrated.
 */
public final class RenvoTroDBHelper extends SQLiteOpenHelper {
    /**
     * Process-wide helper, assigned only inside getInstance.
     */
    public static RenvoTroDBHelper instance = null;
    /**
     * Volatile so that the background task clearing it is seen by the thread that next calls
     * initDb. It is true from the start of initDb until the task ends, and initDb returns early
     * while it is true.
     */
    public static volatile boolean dbLoading = false;
    /**
     * "no_USE" marks a country code that matched none of the five cases; in that case columnNames
     * stays empty.
     */
    public static String localeCode = "no_USE";
    /**
     * Set only for MM; when it is non-empty, each name, subadmin, admin and country group gets a
     * third column.
     */
    public static String fallbackLocale = "";
    /**
     * This order fixes both the order of the ALTER TABLE columns and which comma field of a
     * resource line goes into which column. It has 12 entries with one locale and 16 with the MM
     * fallback.
     */
    public static final ArrayList<String> columnNames = new ArrayList<>();

    public RenvoTroDBHelper(Context context) {
        // Database version 2: a file stored at any other version goes through onUpgrade or
        // onDowngrade, and both rebuild the table.
        super(context, "renvotro.db", null, 2);
        context.getApplicationContext();
        WeatherLog.debug("RenvoTroDBHelper", "context");
    }

    /**
     * One instance for the process, built on the application context. Synchronized so concurrent
     * first calls create only one.
     */
    public static synchronized RenvoTroDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RenvoTroDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Maps the same five country codes as the static block to raw resource ids; any other code
     * gives 0, and openRawResource then throws, which the task's catch handles by clearing
     * dbLoading.
     */
    public static int getForeignRawId() {
        int rawId = 0;
        switch (AppSettings.countryCode) {
            case "KH":
                rawId = 2131165184;
                break;
            case "LA":
                rawId = 2131165185;
                break;
            case "LK":
                rawId = 2131165186;
                break;
            case "MM":
                rawId = 2131165187;
                break;
            case "NP":
                rawId = 2131165188;
                break;
            default:
                break;
        }
        WeatherLog.debug("RenvoTroDBHelper", "getForeignRawId rawId = " + rawId);
        return rawId;
    }

    /**
     * Runs on the thread that opens the database, inside the helper's open call; only the table
     * layout is built here, and rows arrive later from CityLoadTask.
     */
    public static void initDb(SQLiteDatabase db) {
        WeatherLog.debug("RenvoTroDBHelper", "initDb");
        if (dbLoading) {
            WeatherLog.verbose("RenvoTroDBHelper", "initDb db loading, return.");
            return;
        }
        // Set before any SQL, so a second call arriving while this one or its task is still
        // working returns at the check above.
        dbLoading = true;
        try {
            WeatherLog.debug("RenvoTroDBHelper", "dropTables");
            // A failed drop is only logged, so the CREATE below is still tried.
            db.execSQL("DROP TABLE IF EXISTS renvotro;");
        } catch (Exception e) {
            WeatherLog.error("RenvoTroDBHelper", "dropTables : " + e.getMessage());
        }
        WeatherLog.verbose("RenvoTroDBHelper", "bootstrapDB start.");
        try {
            // The table starts with just _id, and every other column is added one at a time from
            // columnNames.
            db.execSQL("CREATE TABLE renvotro (_id INTEGER PRIMARY KEY);");
            // With an unknown country code the list is empty: the table keeps only _id, the task
            // still starts, and it fails on resource id 0.
            if (columnNames != null && columnNames.size() > 0) {
                for (int i = 0; i < columnNames.size(); i++) {
                    // Each column is nullable TEXT with '' as its default.
                    db.execSQL("ALTER TABLE renvotro ADD " + ((String) columnNames.get(i)) + " TEXT NULL DEFAULT ''");
                }
            }
            // The load runs on AsyncTask's executor with the same database handle, so initDb
            // returns before any row exists.
            new CityLoadTask(db).execute("");
        } catch (Exception e) {
            WeatherLog.error("RenvoTroDBHelper", e.getMessage());
        }
    }

    /**
     * The parent calls this on first open, when the file has no schema yet.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        WeatherLog.debug("RenvoTroDBHelper", "onCreate");
        initDb(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        WeatherLog.verbose("RenvoTroDBHelper", "onUpgrade oldVersion:" + oldVersion + ", currentVersion:" + currentVersion);
        // Any version change rebuilds the table and reloads the data; stored rows are never
        // carried over.
        if (oldVersion != currentVersion) {
            initDb(db);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
        WeatherLog.verbose("RenvoTroDBHelper", "onDowngrade oldVersion:" + oldVer + ", newVersion:" + newVer);
        // A downgrade is handled the same way as an upgrade.
        if (oldVer != newVer) {
            initDb(db);
        }
    }

    static {
        // Runs once at class load, so a later change of AppSettings.countryCode does not change
        // localeCode or columnNames.
        switch (AppSettings.countryCode) {
            // Example: "MM" gives localeCode my_MM and fallbackLocale my_ZG, so the list later
            // holds name_en_US, name_my_MM and name_my_ZG.
            case "KH":
                localeCode = "km_KH";
                break;
            case "LA":
                localeCode = "lo_LA";
                break;
            case "LK":
                localeCode = "si_LK";
                break;
            case "MM":
                localeCode = "my_MM";
                fallbackLocale = "my_ZG";
                break;
            case "NP":
                localeCode = "ne_NP";
                break;
            default:
                break;
        }
        // Columns are only built when one of the five codes matched.
        if (!"no_USE".equals(localeCode)) {
            // Example for "KH": 12 columns, from location_key through name_km_KH to timezone_name.
            if (TextUtils.isEmpty(fallbackLocale)) {
                columnNames.add("location_key");
                columnNames.add("location_rank");
                columnNames.add("name_en_US");
                columnNames.add("name_" + localeCode);
                columnNames.add("subadmin_en_US");
                columnNames.add("subadmin_" + localeCode);
                columnNames.add("admin_en_US");
                columnNames.add("admin_" + localeCode);
                columnNames.add("country_en_US");
                columnNames.add("country_" + localeCode);
                columnNames.add("timezone_code");
                columnNames.add("timezone_name");
            } else {
                columnNames.add("location_key");
                columnNames.add("location_rank");
                columnNames.add("name_en_US");
                columnNames.add("name_" + localeCode);
                columnNames.add("name_" + fallbackLocale);
                columnNames.add("subadmin_en_US");
                columnNames.add("subadmin_" + localeCode);
                columnNames.add("subadmin_" + fallbackLocale);
                columnNames.add("admin_en_US");
                columnNames.add("admin_" + localeCode);
                columnNames.add("admin_" + fallbackLocale);
                columnNames.add("country_en_US");
                columnNames.add("country_" + localeCode);
                columnNames.add("country_" + fallbackLocale);
                columnNames.add("timezone_code");
                columnNames.add("timezone_name");
            }
        }
    }

    /**
     * Background loader that fills the renvotro table from the country's raw resource.
     */
    public static final class CityLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Handle passed in from initDb and used on the background thread.
         */
        public SQLiteDatabase database = null;

        public CityLoadTask(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * The params are ignored and the result is always null; the method either returns null or
         * rethrows a Throwable after its cleanup.
         */
        @Override
        public final String doInBackground(String... params) {
            WeatherLog.debug("RenvoTroDBHelper", "doInBackground start.");
            long start = System.currentTimeMillis();
            boolean isBeginTransaction = false;
            // The context comes from the application's static instance; while that is null the
            // task only clears the flag and inserts nothing.
            Context context = WeatherProviderApplication.instance;
            WeatherLog.debug("RenvoTroDBHelper", "readCityData start.");
            if (context == null || this.database == null) {
                WeatherLog.debug("RenvoTroDBHelper", "readCityData mDbLoading = " + RenvoTroDBHelper.dbLoading);
                RenvoTroDBHelper.dbLoading = false;
            } else {
                InputStream inputStream = null;
                try {
                    // The resource is chosen from AppSettings.countryCode as it is now, while
                    // columnNames was fixed when the class loaded.
                    inputStream = context.getResources().openRawResource(RenvoTroDBHelper.getForeignRawId());
                    WeatherLog.debug("RenvoTroDBHelper", "readCityData inputStream = " + (inputStream != null));
                    if (inputStream != null) {
                        // The buffer is sized by available() and filled by one read; zero bytes
                        // takes the branch that only clears the flag and closes the stream.
                        int size = inputStream.available();
                        if (size > 0) {
                            byte[] buffer = new byte[size];
                            inputStream.read(buffer);
                            String body = new String(buffer, "UTF-8");
                            if (TextUtils.isEmpty(body)) {
                                RenvoTroDBHelper.dbLoading = false;
                                // No transaction has begun on the early exits, so
                                // isBeginTransaction is still false there and endTransaction is
                                // skipped; the check keeps the cleanup the same on every path.
                                if (isBeginTransaction) {
                                    this.database.endTransaction();
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Exception e) {
                                        LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                                    }
                                }
                            } else {
                                String[] cities = null;
                                WeatherLog.debug("RenvoTroDBHelper", "readCityData cities");
                                // split drops trailing empty strings, so a final newline adds no
                                // line. A body made only of newlines, such as "\n", gives a length
                                // of 0 and takes the branch below.
                                cities = body.split("\n");
                                WeatherLog.debug("RenvoTroDBHelper", "readCityData cities = " + (cities != null));
                                if (cities != null) {
                                    WeatherLog.debug("RenvoTroDBHelper", "readCityData citiesNum = " + cities.length);
                                }
                                if (cities == null || cities.length <= 0) {
                                    RenvoTroDBHelper.dbLoading = false;
                                    if (isBeginTransaction) {
                                        this.database.endTransaction();
                                    }
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                            LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                                        }
                                    }
                                } else {
                                    // All inserts share one transaction, so they commit together
                                    // at endTransaction.
                                    this.database.beginTransaction();
                                    isBeginTransaction = true;
                                    for (int i = 0; i < cities.length; i++) {
                                        // split drops trailing empty fields, so a line ending in
                                        // an empty field is shorter. Example: with 12 columns,
                                        // "a,b,...,k," has 11 items and is skipped by the check
                                        // below.
                                        String[] item = cities[i].split(",");
                                        WeatherLog.debug("RenvoTroDBHelper", "item = " + item.length);
                                        // A line is inserted only when its field count equals the
                                        // column count; other lines are skipped, and only their
                                        // length is logged.
                                        if (item.length == RenvoTroDBHelper.columnNames.size()) {
                                            StringBuilder sqlStr = new StringBuilder("");
                                            StringBuilder values = new StringBuilder("");
                                            for (int j = 0; j < RenvoTroDBHelper.columnNames.size(); j++) {
                                                if (j != 0) {
                                                    sqlStr.append(",");
                                                    values.append(",");
                                                }
                                                sqlStr.append((String) RenvoTroDBHelper.columnNames.get(j));
                                                // Single quotes are doubled, so O'Neil is written as
                                                // 'O''Neil' inside the SQL literal.
                                                values.append("'" + item[j].replace("'", "''") + "'");
                                            }
                                            // Example: "insert into renvotro
                                            // (location_key,location_rank,...)
                                            // VALUES('k1','3',...);" with one quoted value for
                                            // each column.
                                            String sql = "insert into renvotro (" + sqlStr.toString() + ") VALUES(" + values.toString() + ");";
                                            WeatherLog.debug("RenvoTroDBHelper", "readCityData sqlStr = " + sql);
                                            this.database.execSQL(sql);
                                        }
                                    }
                                    // The city version is recorded once the loop ends, whether or
                                    // not any line matched.
                                    AppSettings.setCityVersion(context, 1);
                                    // Marks the transaction so that the endTransaction below
                                    // commits the inserts.
                                    this.database.setTransactionSuccessful();
                                    RenvoTroDBHelper.dbLoading = false;
                                    if (isBeginTransaction) {
                                        this.database.endTransaction();
                                    }
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                            LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                                        }
                                    }
                                }
                            }
                        } else {
                            RenvoTroDBHelper.dbLoading = false;
                            if (isBeginTransaction) {
                                this.database.endTransaction();
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                                }
                            }
                        }
                    } else {
                        RenvoTroDBHelper.dbLoading = false;
                        if (isBeginTransaction) {
                            this.database.endTransaction();
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                            }
                        }
                    }
                    WeatherLog.debug("RenvoTroDBHelper", "readCityData end.");
                } catch (Exception e) {
                    // Here setTransactionSuccessful has not run, so if a transaction began,
                    // endTransaction rolls back every insert made so far.
                    WeatherLog.error("RenvoTroDBHelper", "readCityData error : " + e.getMessage());
                    RenvoTroDBHelper.dbLoading = false;
                    if (isBeginTransaction) {
                        this.database.endTransaction();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception closeError) {
                            LogHelper.logMessage(closeError, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                        }
                    }
                    WeatherLog.debug("RenvoTroDBHelper", "readCityData end.");
                } catch (Throwable throwable) {
                    RenvoTroDBHelper.dbLoading = false;
                    if (isBeginTransaction) {
                        this.database.endTransaction();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                        }
                    }
                    throw throwable;
                }
            }
            // Logs the elapsed time for every path that does not throw.
            WeatherLog.debug("RenvoTroDBHelper", "doInBackground time:" + (System.currentTimeMillis() - start));
            return null;
        }
    }
}
