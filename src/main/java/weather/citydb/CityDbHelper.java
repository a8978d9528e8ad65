/*
 * Builds and fills a SQLite city database from three bundled text resources. When the database is
 * created, upgraded or downgraded, initDb drops the city, hotcity and international_hotcity tables
 * under a class-wide lock, raises three static loading flags and calls createTables. createTables
 * creates the tables and starts two AsyncTasks. HotCityLoader reads the two hot-city resources and
 * hands them to a content resolver; CityDataLoader parses the main city resource and inserts
 * straight into the passed database inside one transaction. Each loader clears its own flag when
 * it ends, and initDb refuses to rebuild while any flag is still set.
 */
package weather.citydb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;

import java.io.InputStream;

import app.weather.WeatherUtils;
import app.weather.db.WeatherLog;

/**
 * This class helps open, create, and upgrade the city database file.
 */
public final class CityDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CityDBHelper";

    /**
     * Application context, set in the constructor; the hot-city readers use it to reach the
     * content resolver.
     */
    public Context context = null;

    /**
     * When this differs from the version stored on the device, SQLiteOpenHelper calls onUpgrade or
     * onDowngrade, and both rebuild every table from the resources.
     */
    private static final int DB_VERSION = 36;
    private static final String DB_NAME = "city.db";
    public static volatile CityDbHelper instance;

    // true while the city table is loading data
    public volatile static boolean cityLoading;

    // true while the hotcity table is loading data
    public volatile static boolean hotCityLoading;

    // true while the international_hotcity table is loading data
    public volatile static boolean internationalHotCityLoading;

    /**
     * Creates the helper for the city database.
     */
    public CityDbHelper(Context context) {
        // Calls the super constructor, requesting the default cursor factory.
        super(context, DB_NAME, null, DB_VERSION);
        // The passed context must be non-null because getApplicationContext is called on it; the
        // application context kept here lives as long as the process, so the background loaders
        // can still use it.
        this.context = context.getApplicationContext();
    }

    /** Called when the city database is created. */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        WeatherLog.debug(TAG, "onCreate...");
        // On a fresh file the DROP statements in initDb find nothing, so creation and rebuild
        // share one path.
        initDb(db);
    }

    /**
     * Checking and setting the three flags happen in one block synchronized on the class, so two
     * callers cannot both start loaders. The flags are cleared later by the loaders on their
     * background threads, not by this method.
     */
    public final void initDb(SQLiteDatabase db){
        WeatherLog.debug(TAG, "CityDBHelper initDB...");
        synchronized (CityDbHelper.class) {
            // A single unfinished load is enough to skip; for example, if the city load has
            // finished but the hot-city load is still running, this call returns without touching
            // any table.
            if (cityLoading ||hotCityLoading || internationalHotCityLoading) {
                WeatherLog.debug(TAG, "initDb db loading, return.");
                return;
            }
            // The flags are raised before the drops and before createTables starts the tasks; each
            // loader clears its own flag in a finally block or on its early return.
            cityLoading = true;
            hotCityLoading = true;
            internationalHotCityLoading = true;
            try {
                // A failed drop is only logged, and the rebuild goes on.
                db.execSQL("DROP TABLE IF EXISTS city;");
                db.execSQL("DROP TABLE IF EXISTS hotcity");
                db.execSQL("DROP TABLE IF EXISTS international_hotcity");
            } catch (Exception ex){
                WeatherLog.errorWithException(TAG, "dropTables Exception", ex);
            }finally {
                // Sets the city version to 8 in a finally block, so it is written whether or not
                // the drops succeed.
                WeatherUtils.setCityVersion(WeatherProviderApplication.instance, 8);
            }
            // The class lock is held only while the tables are created and the tasks are queued.
            // The inserts run later on AsyncTask threads, outside the lock.
            createTables(db);
        }
    }
    /**
     * Creates both hot-city tables and starts HotCityLoader before it creates the city table and
     * starts CityDataLoader. Any exception is logged at debug level and stops the steps after it.
     * For example, if creating the city table throws, HotCityLoader is already running, but
     * CityDataLoader is never started and this method does not clear cityLoading.
     */
    public final void createTables(SQLiteDatabase db) {
        WeatherLog.debug(TAG, "bootstrapDB start.");

        try {
            CREATE_TABLE_HOTCITY(db);
            CREATE_TABLE_INTERNATIONAL_HOTCITY(db);
            // doInBackground ignores the string argument.
            new HotCityLoader(db).execute("");

            // Unlike the hot-city tables, city is created without IF NOT EXISTS, so this step
            // depends on the drop in initDb having removed any old table.
            CREATE_TABLE_INIT(db);

            // load the city data asynchronously
            new CityDataLoader(db).execute("");
        }catch(Exception e){
            WeatherLog.debug(TAG, "bootstrapDB e:"+e.toString());
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeatherLog.debug(TAG, "onDowngrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        // The framework calls onDowngrade only when the stored version is higher than DB_VERSION;
        // the rebuild is the same as on upgrade.
        if (oldVersion != newVersion){
            initDb(db);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeatherLog.debug(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);

        // Any version change, whatever the gap, drops all data and reloads it from the resources;
        // no migration of existing rows is attempted.
        if (oldVersion != newVersion) {
            initDb(db);
        }
    }

    /**
     * The twelve text columns after _id match, in order, the twelve comma-separated fields of each
     * line in the main city resource.
     */
    private void CREATE_TABLE_INIT(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (" +
                "_id INTEGER PRIMARY KEY," +
                "area_id TEXT NULL DEFAULT '',"+
                "city TEXT NULL DEFAULT '',"+
                "city_en TEXT NULL DEFAULT ''," +
                "higher_city_id TEXT NULL DEFAULT ''," +
                "higher_city TEXT NULL DEFAULT ''," +
                "higher_city_en TEXT NULL DEFAULT ''," +
                "province TEXT NULL DEFAULT ''," +
                "province_en TEXT NULL DEFAULT ''," +
                "country TEXT NULL DEFAULT ''," +
                "country_en TEXT NULL DEFAULT ''," +
                "timezone TEXT NULL DEFAULT ''," +
                "rank TEXT NULL DEFAULT ''" +
                ");");

    }

    /**
     * Each hot-city resource line supplies the five non-id columns; show_order holds the integer
     * parsed from the fifth field.
     */
    private void CREATE_TABLE_HOTCITY(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS hotcity (" +
                "_id INTEGER PRIMARY KEY," +
                "area_id TEXT DEFAULT ''," +
                "city TEXT DEFAULT ''," +
                "city_en TEXT DEFAULT ''," +
                "timezone TEXT DEFAULT ''," +
                "show_order INTEGER " +
                ");");
    }

    /**
     * Same layout as hotcity, filled from the international hot-city resource.
     */
    private void CREATE_TABLE_INTERNATIONAL_HOTCITY(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS international_hotcity (" +
                "_id INTEGER PRIMARY KEY," +
                "area_id TEXT DEFAULT ''," +
                "city TEXT DEFAULT ''," +
                "city_en TEXT DEFAULT ''," +
                "timezone TEXT DEFAULT ''," +
                "show_order INTEGER " +
                ");");
    }

    /**
     * Inner rather than static, so it can call the outer reader methods, and through them use the
     * outer context field.
     */
    @SuppressLint("StaticFieldLeak")
    public final class HotCityLoader extends AsyncTask<String, Void, String> {

        public SQLiteDatabase db = null;

        public HotCityLoader(SQLiteDatabase db) {
            this.db = db;
        }

        /**
         * Runs both readers one after the other on the task's background thread. Each reader
         * catches its own exceptions, so the international list is still loaded when the first
         * list fails.
         */
        @Override
        public final String doInBackground(String... arg0) {
            WeatherLog.debug(TAG, "init hotcity doInBackground start.");

            long startTime = System.currentTimeMillis();

            readHotcityData(db);
            readInternationalHotcityData(db);

            long endTime = System.currentTimeMillis();
            WeatherLog.debug(TAG, "init hotcity doInBackground cost:"
                    + (endTime - startTime));

            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Returns true only for a non-null, non-empty array in which every element has at least one
     * non-whitespace character. For example, {"a"," "} gives false on the trim check, and a null
     * element gives false because TextUtils.isEmpty treats null as empty.
     */
    public static boolean allNonBlank(String[] items) {

        if (items == null || items.length <= 0) {
            return false;
        }

        for (int i = 0; i < items.length; i++) {
            if (TextUtils.isEmpty(items[i])
                    || TextUtils.isEmpty(items[i].trim())) {
                return false;
            }
        }

        return true;
    }


    /**
     * Reads the whole city_hotcity resource into memory, decodes it as UTF-8, splits it into lines
     * on '\n' and each line on commas. A line becomes a row of area_id, city, city_en, timezone
     * and show_order. Rows are gathered in an array indexed by line number and passed in one
     * bulkInsert call. On any exception the hotcity table is dropped and the city version is set
     * to 1.
     */
    private void readHotcityData(SQLiteDatabase db) {
        Context context = WeatherProviderApplication.instance;
        // This branch clears hotCityLoading before it returns, so a missing application instance
        // does not leave initDb blocked.
        if (context == null || db == null) {
            hotCityLoading = false;
            return;
        }

        InputStream inputStream = null;
        boolean needEndTransaction = false;
        try {
            inputStream = context.getResources().openRawResource(R.raw.city_hotcity);
            if (inputStream != null) {
                // The buffer is sized from available(); a size of 0 skips parsing and takes
                // neither the insert path nor the error path.
                int size = inputStream.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    String inputData = new String(buffer, "UTF-8");

                    if (!TextUtils.isEmpty(inputData)) {
                        String[] contents = inputData.split("\n");
                        if (contents != null && contents.length > 0) {
                            needEndTransaction = true;
                            ContentValues[] allValues = new ContentValues[contents.length];

                            for(int offset = 0; offset < contents.length; offset++) {
                                String single = contents[offset];
                                // String.split drops trailing empty strings, so "a,b,c,d," yields
                                // four items and the line is skipped by the length check below.
                                String[] items = single.split(",");

                                // strip the byte order mark of the first line
                                if (offset == 0 && items[0].charAt(0) == '\ufeff'){
                                    items[0] = items[0].substring(1);
                                }

                                // A skipped line leaves its slot in allValues null, because slots
                                // are indexed by line number rather than by accepted row.
                                if (!allNonBlank(items) || items.length != 5) {
                                    continue;
                                }
                                ContentValues values = new ContentValues();
                                // trim removes surrounding whitespace, including a trailing '\r',
                                // so " 3\r" parses to 3. A non-numeric order throws
                                // NumberFormatException, which reaches the catch block and drops
                                // the table.
                                int order = Integer.parseInt(items[4].trim());

                                values.put("area_id", items[0]);
                                values.put("city", items[1]);
                                values.put("city_en", items[2]);
                                values.put("timezone", items[3]);
                                values.put("show_order", order);

                                allValues[offset] = values;
                            }
                            // Rows go through the provider at hotCityUri rather than directly into
                            // db.
                            this.context.getContentResolver().bulkInsert(CityProvider.hotCityUri, allValues);
                            WeatherLog.debug(TAG, " init hotcity finished");

                        }
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.debug(TAG, "readHotcityData e :" + e.getMessage());
            // needEndTransaction becomes true once line parsing has begun; a failing
            // endTransaction is only logged, so the drop below still runs.
            if (needEndTransaction) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    WeatherLog.debug(TAG, "readHotcityData e2 :" + e2.getMessage());
                }
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS hotcity;");
            } catch (Exception ex) {
                WeatherLog.errorWithException(TAG, "dropHotcityTables Exception", ex);
            } finally {
                // Sets the city version to 1 in a finally block, so it is written even if the drop
                // fails.
                WeatherUtils.setCityVersion(WeatherProviderApplication.instance, 1);
            }
        }finally {
            // Clears the flag on every path after the early-return check, whether the load
            // succeeded or failed.
            hotCityLoading = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    WeatherLog.debug(TAG, "readHotcityData e3 :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Same parsing and error handling as readHotcityData, but it reads city_international_hotcity,
     * inserts through internationalHotCityUri and, on failure, drops international_hotcity.
     */
    private void readInternationalHotcityData(SQLiteDatabase db) {
        Context context = WeatherProviderApplication.instance;
        if (context == null || db == null) {
            internationalHotCityLoading = false;
            return;
        }

        InputStream inputStream = null;
        boolean needEndTransaction = false;
        try {
            inputStream = context.getResources().openRawResource(R.raw.city_international_hotcity);
            if (inputStream != null) {
                int size = inputStream.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    String inputData = new String(buffer, "UTF-8");

                    if (!TextUtils.isEmpty(inputData)) {
                        String[] contents = inputData.split("\n");
                        if (contents != null && contents.length > 0) {
                            needEndTransaction = true;
                            ContentValues[] allValues = new ContentValues[contents.length];

                            for(int offset = 0; offset < contents.length; offset++) {
                                String single = contents[offset];
                                String[] items = single.split(",");

                                // strip the byte order mark of the first line
                                if (offset == 0 && items[0].charAt(0) == '\ufeff'){
                                    items[0] = items[0].substring(1);
                                }

                                if (!allNonBlank(items) || items.length != 5) {
                                    continue;
                                }
                                ContentValues values = new ContentValues();
                                int order = Integer.parseInt(items[4].trim());

                                values.put("area_id", items[0]);
                                values.put("city", items[1]);
                                values.put("city_en", items[2]);
                                values.put("timezone", items[3]);
                                values.put("show_order", order);

                                allValues[offset] = values;
                            }
                            this.context.getContentResolver().bulkInsert(CityProvider.internationalHotCityUri, allValues);
                            WeatherLog.debug(TAG, " init hotcity finished");

                        }
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.debug(TAG, "readHotcityData e :" + e.getMessage());
            if (needEndTransaction) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    WeatherLog.debug(TAG, "readHotcityData e2 :" + e2.getMessage());
                }
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS international_hotcity;");
            } catch (Exception ex) {
                WeatherLog.errorWithException(TAG, "dropInternationalHotcityTables Exception", ex);
            } finally {
                WeatherUtils.setCityVersion(WeatherProviderApplication.instance, 1);
            }
        }finally {
            // Clears internationalHotCityLoading on every path, so initDb is not left blocked by
            // this list.
            internationalHotCityLoading = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    WeatherLog.debug(TAG, "readHotcityData e3 :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Static nested task that uses no outer instance. It writes straight into the database it was
     * given rather than through the provider.
     */
    @SuppressLint("StaticFieldLeak")
    public final static class CityDataLoader extends AsyncTask<String, Void, String> {

        public SQLiteDatabase db = null;

        public CityDataLoader(SQLiteDatabase db){
            this.db = db;
        }

        @Override
        public final String doInBackground(String... arg0) {

            WeatherLog.debug(TAG, "doInBackground start. ");

            long startTime = System.currentTimeMillis();

            Context context = WeatherProviderApplication.instance;
            // Clears cityLoading before returning so later initDb calls are not refused.
            if (context == null || db == null) {
                cityLoading = false;
                WeatherLog.debug(TAG, "doInBackground time:" + (System.currentTimeMillis() - startTime));
                return null;
            }

            boolean needEndTransaction = false;
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().openRawResource(R.raw.city_lib_source);
                if (inputStream != null) {
                    int size = inputStream.available();
                    if (size > 0) {
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        String inputData = new String(buffer, "UTF-8");

                        if (!TextUtils.isEmpty(inputData)) {
                            String[] contents = inputData.split("\n");
                            if (contents != null && contents.length > 0) {
                                db.beginTransaction(); //在一个事务后插入，优化性能
                                // Tracks that beginTransaction ran, so the finally block calls
                                // endTransaction only in that case.
                                needEndTransaction = true;

                                for(int offset = 0; offset < contents.length; offset++) {
                                    String single = contents[offset];
                                    String[] items = single.split(",");

                                    // strip the byte order mark of the first line
                                    if (offset == 0 && items[0].charAt(0) == '\ufeff'){
                                        items[0] = items[0].substring(1);
                                    }

                                    // Requires exactly twelve comma-separated fields. Because
                                    // split drops trailing empty strings, a line whose last field
                                    // is empty has eleven items and is skipped. Unlike the
                                    // hot-city readers, blank fields inside a line are accepted.
                                    if (items.length != 12) {
                                        continue;
                                    }

                                    ContentValues values = new ContentValues();
                                    values.put("area_id", items[0]);
                                    values.put("city", items[1]);
                                    values.put("city_en", items[2]);
                                    values.put("higher_city_id", items[3]);
                                    values.put("higher_city", items[4]);
                                    values.put("higher_city_en", items[5]);
                                    values.put("province", items[6]);
                                    values.put("province_en", items[7]);
                                    values.put("country", items[8]);
                                    values.put("country_en", items[9]);
                                    // timezone is the only field that is trimmed; all other
                                    // fields, including the last one, are stored as read.
                                    values.put("timezone", items[10].trim());

                                    values.put("rank", items[11]);

                                    // SQLiteDatabase.insert reports a failed row by returning -1
                                    // rather than by throwing, so one bad row does not stop the
                                    // load.
                                    db.insert("city", null, values);
                                }

                                // The version is written and the transaction marked successful
                                // only after every line is processed. An exception before this
                                // point leaves the transaction unmarked, so endTransaction rolls
                                // back every row inserted in this run.
                                WeatherUtils.setCityVersion(context, 8);
                                db.setTransactionSuccessful();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                WeatherLog.errorWithException(TAG,"readCityData Exception", e);
            }finally {
                // Clears cityLoading and ends the transaction on every path. endTransaction
                // commits only if setTransactionSuccessful was reached.
                cityLoading = false;
                if (needEndTransaction) {
                    db.endTransaction();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        WeatherLog.errorWithException(TAG,"readCityData inputStream Exception", e);
                    }
                }
            }

            // Elapsed time covers reading, parsing and inserting, and it is logged whether or not
            // an exception was caught.
            long endTime = System.currentTimeMillis();
            WeatherLog.debug(TAG, "doInBackground time:" + (endTime - startTime));

            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
