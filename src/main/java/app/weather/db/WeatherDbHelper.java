/*
 * Owns the SQLite file weather.db at schema version 88. It creates every table and seeds the
 * single-row tables, rebuilds everything on a downgrade, and migrates older files in place on
 * upgrade. Files below 33 keep lbsstate, the IMEI and the city list, drop all tables and recreate
 * them. Files from 33 to 43 get version-specific patches, and every upgrade then runs a shared
 * tail of CREATE and ALTER steps that only log when the object already exists. The static lbsState
 * and oldCityList carry saved values from onUpgrade to the code that restores them, including
 * readMappingCityData and insertOldVersionCities.
 */
package app.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import app.renvotro.CityDataTask;
import app.weather.db2.DbOpenParams;
import app.weather.parse.AppSettings;
import app.weather.parse.DeviceRegion;
import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;

import java.io.InputStream;
import java.util.concurrent.Executors;

/**
 * getInstance hands out one process-wide helper. The public InsertHelper fields are rebuilt by
 * onOpen on each open, so they stay null until the database has been opened at least once.
 */
public final class WeatherDbHelper extends SQLiteOpenHelper {
    /**
     * Written only inside the synchronized getInstance; volatile makes the assigned helper visible
     * to threads that read the field directly.
     */
    public volatile static WeatherDbHelper instance;
    /**
     * Holds the city list saved from a pre-33 file, keyed 0..n-1 with no gaps. Entries are bare
     * city names when the old file was below 25, otherwise "city,areaId" pairs.
     * readMappingCityData may replace the whole list with remapped entries, and
     * insertOldVersionCities writes it back into the new tables.
     */
    public static SparseArray oldCityList = new SparseArray();

    /**
     * Carries the lbsstate value from the old file across the drop-and-recreate in onUpgrade.
     * onCreate sets it to 0 for region TW and 1 otherwise, and getOldDatabasesLbs returns the
     * current value as its fallback.
     */
    public static int lbsState = 0;

    public final Context context;
    public AppSettings settings = null;
    /**
     * Holds autoupdate.imei read before an upgrade drops the tables, so upgradeImei can write it
     * into the recreated row; stays empty on other paths.
     */
    public  String imei = "";
    /**
     * Each InsertHelper below is bound to the SQLiteDatabase passed to the latest onOpen call. The
     * currentcity, localweather, condition and authorization tables have no helper.
     */
    public DatabaseUtils.InsertHelper weatherMessageInserter = null;
    public DatabaseUtils.InsertHelper cityOrderInserter = null;
    public DatabaseUtils.InsertHelper hourDataInserter = null;
    public DatabaseUtils.InsertHelper cityAqiInserter = null;
    public DatabaseUtils.InsertHelper alertInserter = null;
    public DatabaseUtils.InsertHelper autoUpdateInserter = null;
    public DatabaseUtils.InsertHelper usualCityInserter = null;
    public DatabaseUtils.InsertHelper rainNotifyInserter = null;
    public DatabaseUtils.InsertHelper alertNotifyInserter = null;
    public DatabaseUtils.InsertHelper weatherIndexInserter = null;
    public DatabaseUtils.InsertHelper pushNotifyInserter = null;
    public DatabaseUtils.InsertHelper weatherNewsInserter = null;
    public DatabaseUtils.InsertHelper citySubjectsInserter = null;
    public DatabaseUtils.InsertHelper subjectNewsInserter = null;
    public DatabaseUtils.InsertHelper weatherWidgetInserter = null;
    public DatabaseUtils.InsertHelper cancelPushInserter = null;
    public DatabaseUtils.InsertHelper weatherConfigInserter = null;
    public DatabaseUtils.InsertHelper bannerInserter = null;
    public DatabaseUtils.InsertHelper localCityNumInserter = null;

    /**
     * Synchronized so two threads cannot both build a helper. Only the application context is
     * kept, so the singleton does not hold on to the Activity or Service that called it, and later
     * calls ignore their context argument.
     */
    public static synchronized WeatherDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Nothing is opened here: SQLiteOpenHelper defers open, create and upgrade until the first
     * getReadableDatabase or getWritableDatabase call, which is why setOpenParams can still be
     * applied in the constructor. Raising 88 sends existing files through onUpgrade; lowering it
     * sends them to onDowngrade, which wipes all data.
     */
    public WeatherDbHelper(Context context) {
        super(context, "weather.db", null, 88);
        this.context = context;
        // Cached for onUpgrade, which calls applyUpgrade on it for old versions 33 to 43.
        settings = AppSettings.getInstance(context);
        WeatherLog.debug("WeatherDBHelper", " setOpenParams WeatherDataBaseErrorHandler");
        setOpenParams(DbOpenParams.createOpenParams());
    }

    /**
     * Called on every open, after onCreate or onUpgrade has finished, so the helpers see the final
     * schema. Each call replaces all nineteen helper fields with new ones bound to the passed
     * database.
     */
    @Override
    public final void onOpen(SQLiteDatabase db) {
        weatherMessageInserter = new DatabaseUtils.InsertHelper(db, "weathermessage");
        cityOrderInserter = new DatabaseUtils.InsertHelper(db, "cityorder");
        hourDataInserter = new DatabaseUtils.InsertHelper(db, "hourdata");
        cityAqiInserter = new DatabaseUtils.InsertHelper(db, "cityAQI");
        alertInserter = new DatabaseUtils.InsertHelper(db, "alert");
        autoUpdateInserter = new DatabaseUtils.InsertHelper(db, "autoupdate");
        usualCityInserter = new DatabaseUtils.InsertHelper(db, "usualcity");
        rainNotifyInserter = new DatabaseUtils.InsertHelper(db, "rainnotify");
        alertNotifyInserter = new DatabaseUtils.InsertHelper(db, "alertnotify");
        weatherIndexInserter = new DatabaseUtils.InsertHelper(db, "weather_index");
        pushNotifyInserter = new DatabaseUtils.InsertHelper(db, "pushnotify");
        weatherNewsInserter = new DatabaseUtils.InsertHelper(db, "weather_News");
        citySubjectsInserter = new DatabaseUtils.InsertHelper(db, "city_subjects");
        subjectNewsInserter = new DatabaseUtils.InsertHelper(db, "subject_news");
        weatherWidgetInserter = new DatabaseUtils.InsertHelper(db, "weather_widget");
        cancelPushInserter = new DatabaseUtils.InsertHelper(db, "cancel_push");
        weatherConfigInserter = new DatabaseUtils.InsertHelper(db, "weather_config");
        bannerInserter = new DatabaseUtils.InsertHelper(db, "banner");
        localCityNumInserter = new DatabaseUtils.InsertHelper(db, "localcitynum");
    }

    /**
     * Builds the whole version-88 schema and seeds the single-row tables. Each CREATE has its own
     * try, so a table that already exists only logs and the rest still run. The helper calls near
     * the end are the same ones onUpgrade uses, and each of them also tolerates existing tables
     * and columns. The seed inserts at the end are not wrapped, so an exception there leaves this
     * method and, inside onCreate, fails the open.
     */
    public final void createAllTables(SQLiteDatabase db) {
        try {
            // pushnotify is created before createCancelPushTable runs further down, because that
            // method adds push_type to this table.
            String sql = "CREATE TABLE pushnotify (_id INTEGER PRIMARY KEY,push_id TEXT NULL DEFAULT '',date TEXT NULL DEFAULT '');";
            db.execSQL(sql);

            WeatherLog.debug("WeatherDBHelper", "create push table");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createPushTable pushnotify err," + e.getMessage());
        }
        try {
            // Already declares prob, new_bg, visibility, wind_speed, new_icon, realFeelMin,
            // realFeelMax, uvIndexLevel and aqi, which older files receive by ALTER in onUpgrade.
            // Later columns such as moonrise and pressureTendency are added by
            // createWeatherConfigTable and addWeatherMessageColumns below.
            String sql = "CREATE TABLE weathermessage (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',date INTEGER NOT NULL DEFAULT 0,week TEXT NULL DEFAULT '',condition TEXT NULL DEFAULT '',condition_code TEXT NULL DEFAULT '',direction TEXT NULL DEFAULT '',wind_dir_code INTEGER NULL DEFAULT 0,wind TEXT NULL DEFAULT '',wind_power_code INTEGER NULL DEFAULT 0,wind_speed TEXT NULL DEFAULT '',low TEXT NULL DEFAULT '',high TEXT NULL DEFAULT '',bodytemp TEXT NULL DEFAULT '',forecast TEXT NULL DEFAULT '',humidity TEXT NULL DEFAULT '',feelslike TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',sunrise TEXT NULL DEFAULT '',sunset TEXT NULL DEFAULT '',icon INTEGER NULL DEFAULT -1,new_icon INTEGER NULL DEFAULT -1,background INTEGER NULL DEFAULT 0,mobilelink TEXT NULL DEFAULT '',prob TEXT NULL DEFAULT '',new_bg INTEGER NULL DEFAULT 0,visibility INTEGER NULL DEFAULT -1,realFeelMin TEXT NULL DEFAULT '',realFeelMax TEXT NULL DEFAULT '',uvIndexLevel INTEGER NULL DEFAULT -1,aqi TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // interval defaults to 60 and invalid to 0. countrycode, sourcename, dailyUrl,
            // parent_id, new_bg and uvIndexLevel, which onUpgrade adds to older files by ALTER,
            // are declared here directly.
            String sql = "CREATE TABLE cityorder (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',local TEXT NULL DEFAULT '',added INTEGER NOT NULL DEFAULT 0,orderid INTEGER,interval INTEGER NOT NULL DEFAULT 60,condition_real TEXT NULL DEFAULT '',condition_real_code TEXT NULL DEFAULT '',low TEXT NULL DEFAULT '',high TEXT NULL DEFAULT '',temp TEXT NULL DEFAULT '',updatetime TEXT NULL DEFAULT '',releasetime TEXT NULL DEFAULT '',currentdate TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',icon INTEGER NULL DEFAULT -1,new_icon INTEGER NULL DEFAULT -1,background INTEGER NULL DEFAULT 0,uvindex INTEGER NULL DEFAULT -1,pressure TEXT NULL DEFAULT '',dress_index INTEGER NULL DEFAULT -1,timezone TEXT NULL DEFAULT '',recommend TEXT NULL DEFAULT '',invalid INTEGER NOT NULL DEFAULT 0,mobilelink TEXT NULL DEFAULT '',countrycode TEXT NULL DEFAULT '',countryname TEXT NULL DEFAULT '',noticemark TEXT NULL DEFAULT '',sourcename TEXT NULL DEFAULT '',sourceurl TEXT NULL DEFAULT '',dailyUrl TEXT NULL DEFAULT '',widgt_selected TEXT NULL DEFAULT '',parent_id TEXT NULL DEFAULT '',parent_city TEXT NULL DEFAULT '',new_bg INTEGER NULL DEFAULT 0,last_hour_temp TEXT NULL DEFAULT '',exposureStr TEXT NULL DEFAULT '',daily_s TEXT NULL DEFAULT '',hourly_s INTEGER NULL DEFAULT 0,index_s TEXT NULL DEFAULT '',yesterday_s TEXT NULL DEFAULT '',uvIndexUrl TEXT NULL DEFAULT '',pm25Url TEXT NULL DEFAULT '',uvIndexLevel INTEGER NULL DEFAULT -1,sourcetype TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // Holds one row of two positions, seeded as (0,0) once all tables exist.
            String sql = "CREATE TABLE currentcity (_id INTEGER PRIMARY KEY,position INTEGER,position2 INTEGER);";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // count defaults to 12. aqi, uv_index and pm25_index default to -1, and
            // wind_power_code defaults to 0.
            String sql = "CREATE TABLE hourdata (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',time TEXT NULL DEFAULT '',temp TEXT NULL DEFAULT '',pic TEXT NULL DEFAULT '',new_pic TEXT NULL DEFAULT '',count INTEGER NOT NULL DEFAULT 12,mobilelink TEXT NULL DEFAULT '',prob TEXT NULL DEFAULT '',wind_power_code INTEGER NULL DEFAULT 0,wind_speed TEXT NULL DEFAULT '',aqi INTEGER NULL DEFAULT -1,uv_index INTEGER NULL DEFAULT -1,pm25_index INTEGER NULL DEFAULT -1);";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            String sql = "CREATE TABLE cityAQI (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',aqi TEXT NULL DEFAULT '',pm25 TEXT NULL DEFAULT '',no2 TEXT NULL DEFAULT '',so2 TEXT NULL DEFAULT '',o3 TEXT NULL DEFAULT '',co TEXT NULL DEFAULT '',pm10 TEXT NOT NULL DEFAULT '',level TEXT NULL DEFAULT '',level_code INTEGER NULL DEFAULT 0,publish_time TEXT NULL DEFAULT '',publisher TEXT NULL DEFAULT '',mobilelink TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // Single settings row. lbsstate is filled by the seed insert below,
            // dress_assistant_status defaults to true and maxcitycount to 15. longitude, latitude,
            // default_timezone, street and weather_local_city_area are the columns older files
            // gain through onUpgrade and addTimezoneColumns.
            String sql = "CREATE TABLE localweather (_id INTEGER PRIMARY KEY,lbsstate INTEGER DEFAULT 0 ,doubleclock INTEGER DEFAULT 0 ,temperatureunit INTEGER DEFAULT 0 ,dress_assistant_status Boolean DEFAULT true ,dress_assistant_value INTEGER DEFAULT 1 ,longitude TEXT NULL DEFAULT '',latitude TEXT NULL DEFAULT '',default_timezone TEXT NULL DEFAULT '',street TEXT NULL DEFAULT '',weather_local_city_area TEXT NULL DEFAULT '',maxcitycount INTEGER DEFAULT 15);";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            String sql = "CREATE TABLE usualcity (_id INTEGER PRIMARY KEY,province TEXT NULL DEFAULT '',locality TEXT NULL DEFAULT '',parent_id TEXT NULL DEFAULT '',sublocality TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',mark_date TEXT NULL DEFAULT '',mark_time TEXT NULL DEFAULT '',origin TEXT NULL DEFAULT '',timezone TEXT NULL DEFAULT '',countrycode TEXT NULL DEFAULT '',countryname TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // Holds one row of localized condition names, filled from string resources at the end
            // of this method. The column order here must match the VALUES list built there.
            String sql = "CREATE TABLE condition (_id INTEGER PRIMARY KEY,freezing TEXT,ice TEXT,rainsnow TEXT,rain TEXT,snow TEXT,rainstormbig TEXT,rainstormmedium TEXT,rainstormsmall TEXT,rainbig TEXT,rainmedium TEXT,rainthunder TEXT,rainsmall TEXT,snowstore TEXT,snowbig TEXT,snowmedium TEXT,snowsmall TEXT,sandstorm TEXT,sandmedium TEXT,sandsmall TEXT,yin TEXT,cloudy TEXT,sun TEXT,fog TEXT,haze TEXT);";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            String sql = "CREATE TABLE alert (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',publisher TEXT NULL DEFAULT '',content NULL DEFAULT '',description TEXT NULL DEFAULT '',type TEXT NULL DEFAULT '',level TEXT NULL DEFAULT '',source TEXT NULL DEFAULT '',duration TEXT NULL DEFAULT '',descriptionEn TEXT NULL DEFAULT '',url TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // The DEFAULT 60 for frequency is overridden by the seed row further down, which
            // stores 3.
            String sql = "CREATE TABLE autoupdate (_id INTEGER PRIMARY KEY,state INTEGER NOT NULL DEFAULT 1,frequency INTEGER NOT NULL DEFAULT 60,imei TEXT NULL DEFAULT '',upgrade TEXT NULL DEFAULT '',thresholdmax TEXT NULL DEFAULT '',thresholdmin TEXT NULL DEFAULT '',skipstatus INTEGER NOT NULL DEFAULT 1,sourceurl TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            String sql = "CREATE TABLE rainnotify (_id INTEGER PRIMARY KEY,tag INTEGER NOT NULL DEFAULT 0xDDDD000,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',title TEXT NULL DEFAULT '',content TEXT NULL DEFAULT '',duration INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,date TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            String sql = "CREATE TABLE alertnotify (_id INTEGER PRIMARY KEY,tag INTEGER NOT NULL DEFAULT 0xEEEE000,title TEXT NULL DEFAULT '',content TEXT NULL DEFAULT '',type TEXT NULL DEFAULT '',level TEXT NOT NULL DEFAULT '',publishregion TEXT NULL DEFAULT '',publishtime TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // Same definition that createRainAndAlertNotifyTables uses. It already includes
            // dress_summary, spf_summary and the start_time, end_time, md5 and url columns that
            // onUpgrade adds to older files.
            String sql = "CREATE TABLE weather_index (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',uv_index INTEGER NULL DEFAULT -1,dress_index INTEGER NULL DEFAULT -1,dress_category TEXT NULL DEFAULT '',dress_details TEXT NULL DEFAULT '',comfort_index INTEGER NULL DEFAULT -1,comfort_category TEXT NULL DEFAULT '',comfort_details TEXT NULL DEFAULT '',spf_index INTEGER NULL DEFAULT -1,spf_category TEXT NULL DEFAULT '',spf_details TEXT NULL DEFAULT '',umbrella_index INTEGER NULL DEFAULT -1,dress_summary TEXT NULL DEFAULT '',spf_summary TEXT NULL DEFAULT '',start_time INTEGER NULL DEFAULT -1,end_time INTEGER NULL DEFAULT -1,md5 TEXT NULL DEFAULT '',url TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        try {
            // Full column set. onUpgrade creates a shorter form of this table and then brings it
            // to this shape with the version 48 and 49 ALTERs.
            String sql = "CREATE TABLE weather_News (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,articleNo  TEXT DEFAULT '',source  TEXT DEFAULT '',title  TEXT DEFAULT '',originalUrl  TEXT DEFAULT '',images  TEXT DEFAULT '',cardImage  TEXT DEFAULT '',postTime  TEXT DEFAULT '',showType  INTEGER DEFAULT 0,topic  INTEGER DEFAULT 0,video  INTEGER DEFAULT 0,updateTime  INTEGER DEFAULT 0,area_Id  TEXT(10),topFlag  INTEGER DEFAULT 0,articleSource  INTEGER DEFAULT 0,channel  TEXT DEFAULT '',news_type  TEXT DEFAULT '',link  TEXT DEFAULT '',link_source  TEXT DEFAULT '');";
        db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewTableToNewDatabases weather_News err," + e.getMessage());
        }
        try {
            // Created before insertAuthorizationStatus runs at the end of this method; catches
            // only SQLException.
            String sql = "CREATE TABLE authorization (_id INTEGER PRIMARY KEY NOT NULL DEFAULT 1,authorization_status INTEGER NOT NULL DEFAULT 0);";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor78 authorization err," + e.getMessage());
        }
        // Order matters here. weather_widget must exist before recreateWeatherWidgetTable rebuilds
        // it, and weathermessage and pushnotify, created above, must exist before
        // createWeatherConfigTable, addWeatherMessageColumns and createCancelPushTable add columns
        // to them.
        createCitySubjectsTable(db);
        createSubjectNewsTable(db);
        createWeatherWidgetTable(db);
        createCancelPushTable(db);
        createWeatherConfigTable(db);
        recreateWeatherWidgetTable(db);
        addWeatherMessageColumns(db);
        createLocalCityNumTable(db);

        // currentcity was just created empty, so this row receives _id 1.
        db.execSQL("insert into currentcity (position,position2) VALUES(0,0);");

        // lbsstate starts at 0 when AppSettings.sIsOverseas is set or the region is TW, and at 1
        // otherwise.
        if (AppSettings.sIsOverseas || "TW".equals(DeviceRegion.getRegionCode())) {
            // Both branches leave doubleclock at 0. getOldDatabasesLbs and upgradeLbsState address
            // this row as _id 1, which is the first rowid SQLite assigns in an empty table.
            db.execSQL("insert into localweather (lbsstate,doubleclock) VALUES(?,?);", new Object[] {0,0});
        } else {
            db.execSQL("insert into localweather (lbsstate,doubleclock) VALUES(?,?);", new Object[] {1,0});
        }

        // state 1 matches the column default, frequency 3 replaces the default 60, and imei and
        // upgrade start empty. This row becomes _id 1, which getOldDatabasesIMEI and upgradeImei
        // read and write.
        ContentValues values = new ContentValues();
        values.put("state", 1);
        values.put("frequency", 3);
        values.put("imei", "");
        values.put("upgrade", "");
        db.insert("autoupdate", null, values);

        // Resources follow the configuration in effect at creation time, so the condition names
        // are stored in that language and do not change if the locale changes later.
        Resources res = context.getResources();
        
        // Builds one VALUES list of 24 values, each wrapped in single quotes, in the same order as
        // the 24-column list. A value added or moved here must be changed in both lists and in the
        // CREATE TABLE condition above.
        String sql = "insert into condition (freezing,ice,rainsnow,rain,snow,rainstormbig,rainstormmedium,rainstormsmall,rainbig,rainmedium,rainthunder,rainsmall,snowstore,snowbig,snowmedium,snowsmall,sandstorm,sandmedium,sandsmall,yin,cloudy,sun,fog,haze) VALUES(";
        sql += "'" + res.getString(R.string.str_m_rain_freezing) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_ice) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow_rain) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_rainstorm_big) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_rainstorm_medium) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_rainstorm_small) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_big) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_medium) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_thunder) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_rain_small) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow_store) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow_big) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow_medium) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_snow_small) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_sand_storm) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_sand_medium) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_sand_small) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_yin) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_cloudy) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_sun) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_fog) + "'";
        sql += "," + "'" + res.getString(R.string.str_m_haze) + "'";
        sql += ");";
        db.execSQL(sql);

        // A fresh database records authorization_status 0; the upgrade path records 3 instead.
        insertAuthorizationStatus(db,false);
    }

    /**
     * IF EXISTS lets this run on a file at any version, where some of these tables were never
     * created. Used by onDowngrade and by the pre-33 branch of onUpgrade, and both call
     * createAllTables right after it.
     */
    public static void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS weathermessage;");
        db.execSQL("DROP TABLE IF EXISTS currentcity;");
        db.execSQL("DROP TABLE IF EXISTS hourdata;");
        db.execSQL("DROP TABLE IF EXISTS cityAQI;");
        db.execSQL("DROP TABLE IF EXISTS weather_index;");
        db.execSQL("DROP TABLE IF EXISTS localweather;");
        db.execSQL("DROP TABLE IF EXISTS usualcity;");
        db.execSQL("DROP TABLE IF EXISTS condition;");
        db.execSQL("DROP TABLE IF EXISTS alert;");
        db.execSQL("DROP TABLE IF EXISTS autoupdate;");
        db.execSQL("DROP TABLE IF EXISTS cityorder;");
        db.execSQL("DROP TABLE IF EXISTS rainnotify;");
        db.execSQL("DROP TABLE IF EXISTS alertnotify;");
        db.execSQL("DROP TABLE IF EXISTS pushnotify;");
        db.execSQL("DROP TABLE IF EXISTS weather_News;");
        db.execSQL("DROP TABLE IF EXISTS city_subjects;");
        db.execSQL("DROP TABLE IF EXISTS subject_news;");
        db.execSQL("DROP TABLE IF EXISTS weather_widget;");
        db.execSQL("DROP TABLE IF EXISTS authorization;");
        db.execSQL("DROP TABLE IF EXISTS cancel_push;");
        db.execSQL("DROP TABLE IF EXISTS weather_config;");
        db.execSQL("DROP TABLE IF EXISTS banner;");
        db.execSQL("DROP TABLE IF EXISTS localcitynum;");
    }

    /**
     * SQLiteOpenHelper calls this only when weather.db does not exist yet, and runs it inside a
     * transaction, so an exception from createAllTables rolls the whole schema back.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        WeatherLog.debug("WeatherDBHelper", "onCreate");
        // This sets only the static lbsState. The stored lbsstate row is decided in
        // createAllTables, which also checks AppSettings.sIsOverseas.
        if ("TW".equals(DeviceRegion.getRegionCode())){
            lbsState = 0;
        } else {
            lbsState = 1;
        }
        createAllTables(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeatherLog.verbose("WeatherDBHelper", "onDowngrade DB from version " + oldVersion + " to " + newVersion);
        dropAllTables(db);
        createAllTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeatherLog.info("WeatherDBHelper", "Upgrading DB from version " + oldVersion + " to " + newVersion);
        // SQLiteOpenHelper calls onUpgrade only when the versions differ, so this check matters
        // only for direct calls.
        if (oldVersion != newVersion) {
            if (oldVersion < 33) {
                // Cleared first because oldCityList is static and may still hold entries from an
                // earlier upgrade in the same process.
                oldCityList.clear();

                // lbsstate, the IMEI and the city list are read before dropAllTables, because
                // those tables are gone afterwards. The local variable shadows the static field
                // until the next line copies it in.
                int lbsState = getOldDatabasesLbs(db);

                WeatherDbHelper.lbsState = lbsState;
                this.imei= getOldDatabasesIMEI(db);

                saveOldVersionCityList(db, oldVersion);

                dropAllTables(db);

                createAllTables(db);

                // createAllTables has just seeded localweather and autoupdate with defaults. These
                // two calls overwrite row _id 1 of each with the values saved above.
                upgradeLbsState(db);
                upgradeImei(db);

                // The task type follows the same split as saveOldVersionCityList: 1 when the list
                // holds bare names from a file below 25, and 2 when it holds "city,areaId" pairs.
                // The task runs on a new cached thread pool, so this method goes on to the tail
                // without waiting for it.
                if (oldVersion < 25) {
                    try {
                        CityDataTask task = new CityDataTask(1);
                        task.database = null;
                        WeatherLog.verbose("WeatherDBHelper", "FirstVersionCityUpgradeTask");
                        task.database = db;
                        task.executeOnExecutor(Executors.newCachedThreadPool(), "");
                    } catch (Exception e) {
                        WeatherLog.error("WeatherDBHelper", e.getMessage());
                    }
                } else {
                    try {
                        CityDataTask task = new CityDataTask(2);
                        task.database = null;
                        WeatherLog.verbose("WeatherDBHelper", "SecondVersionCityUpgradeTask");
                        task.database = db;
                        task.executeOnExecutor(Executors.newCachedThreadPool(), "");
                    } catch (Exception e) {
                        WeatherLog.error("WeatherDBHelper", e.getMessage());
                    }
                }
            } else {
                AppSettings settings = this.settings;

                // 33 lacks the notify tables, the country and location columns and the timezone
                // columns. 34–39 need the tables and the timezone columns, and 40 only the timezone
                // columns.
                if (oldVersion == 33) {

                    // createRainAndAlertNotifyTables also creates weather_index, so for 33 to 39
                    // that table exists with all its columns before the tail's weather_index
                    // ALTERs run, and those ALTERs only log. For 40 to 43 nothing here creates it,
                    // so the tail's ALTERs expect the table to be present already.
                    createRainAndAlertNotifyTables(db);
                    try {
                        // Both ALTERs share one try, so if countrycode already exists the
                        // exception skips countryname too. The same holds for longitude and
                        // latitude below.
                        db.execSQL("ALTER TABLE cityorder ADD countrycode TEXT");
                        db.execSQL("ALTER TABLE cityorder ADD countryname TEXT");
                    } catch (Exception e) {
                        WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabases countryInfo err," + e.getMessage());
                    }
                    try {
                        db.execSQL("ALTER TABLE localweather ADD longitude TEXT");
                        db.execSQL("ALTER TABLE localweather ADD latitude TEXT");
                    } catch (Exception e) {
                        WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabases locationInfo err," + e.getMessage());
                    }
                    // addTimezoneColumns also adds countrycode and countryname to usualcity,
                    // separately from the cityorder columns above.
                    addTimezoneColumns(db);
                    settings.applyUpgrade();
                } else if (34 <= oldVersion && oldVersion <= 39) {
                    
                    createRainAndAlertNotifyTables(db);
                    addTimezoneColumns(db);
                    settings.applyUpgrade();
                } else if (oldVersion == 40) {

                    addTimezoneColumns(db);
                    settings.applyUpgrade();
                } else if (oldVersion == 41) {
                    // For 41 to 43 no schema patch is needed before the tail. Any oldVersion of 44
                    // or more matches none of these branches and goes straight to the tail.
                    settings.applyUpgrade();
                } else if (oldVersion == 42) {

                    settings.applyUpgrade();
                } else if (oldVersion == 43) {

                    settings.applyUpgrade();
                }
            }
            // Shared tail, run for every oldVersion, including after the pre-33 rebuild, where all
            // of these objects already exist and each step just logs. Steps are roughly in version
            // order. Each table or column has its own try unless statements are grouped, and a
            // grouped try stops at its first failure.
            try {
                //add cityAQI.mobilelink for database version 42
                db.execSQL("ALTER TABLE cityAQI ADD mobilelink TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor42 mobilelink err," + e.getMessage());
            }
            try {
                //add weather_index.dress_summary for database version 42
                db.execSQL("ALTER TABLE weather_index ADD dress_summary TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor42 dress_summary err," + e.getMessage());
            }
            try {
                //add weather_index.spf_summary for database version 42
                db.execSQL("ALTER TABLE weather_index ADD spf_summary TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor42 spf_summary err," + e.getMessage());
            }
            try {
                //add cityorder.pressure for database version 42
                db.execSQL("ALTER TABLE cityorder ADD pressure TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor42 pressure err," + e.getMessage());
            }
            try {
                //add hourdata.mobilelink for database version 42
                db.execSQL("ALTER TABLE hourdata ADD mobilelink TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor42 mobilelink err," + e.getMessage());
            }
            try {
                //add cityorder.noticemark for database version 43
                db.execSQL("ALTER TABLE cityorder ADD noticemark TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor43 noticemark err," + e.getMessage());
            }
            try {
                //add online resource columns to weather_index for database version 43
                db.execSQL("ALTER TABLE weather_index ADD start_time INTEGER NULL DEFAULT -1");
                db.execSQL("ALTER TABLE weather_index ADD end_time INTEGER NULL DEFAULT -1");
                db.execSQL("ALTER TABLE weather_index ADD md5 TEXT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE weather_index ADD url TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor43 onlineRes err," + e.getMessage());
            }
            try {
                // Same definition as in createAllTables, so on files that already have pushnotify
                // this only logs. It must stay ahead of createCancelPushTable below, which adds
                // push_type to this table.
                String sql = "CREATE TABLE pushnotify (_id INTEGER PRIMARY KEY,push_id TEXT NULL DEFAULT '',date TEXT NULL DEFAULT '');";
                db.execSQL(sql);

                WeatherLog.debug("WeatherDBHelper", "create push table");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createPushTable pushnotify err," + e.getMessage());
            }
            try {
                //add weathermessage.prob for database version 44
                db.execSQL("ALTER TABLE weathermessage ADD prob TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor44 WeatherMessage.PROB err," + e.getMessage());
            }
            try {
                //add hourdata.prob for database version 44
                db.execSQL("ALTER TABLE hourdata ADD prob TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor44 HourData.PROB err," + e.getMessage());
            }
            try {
                //add weather_News table
                String sql = "CREATE TABLE weather_News (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,articleNo  TEXT DEFAULT '',source  TEXT DEFAULT '',title  TEXT DEFAULT '',originalUrl  TEXT DEFAULT '',images  TEXT DEFAULT '',cardImage  TEXT DEFAULT '',postTime  TEXT DEFAULT '',showType  INTEGER DEFAULT 0,topic  INTEGER DEFAULT 0,video  INTEGER DEFAULT 0,updateTime  INTEGER DEFAULT 0,area_Id  TEXT(10));";
                db.execSQL(sql);
            } catch (SQLException e) {
                WeatherLog.error("WeatherDBHelper", "createNewTableToNewDatabases weather_News err," + e.getMessage());
            }
            try {
                // cityorder add sourcename & sourceurl fields for version 46
                db.execSQL("ALTER TABLE cityorder ADD sourcename TEXT");
                db.execSQL("ALTER TABLE cityorder ADD sourceurl TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor46 datasource err," + e.getMessage());
            }
            // The CREATE inside createCitySubjectsTable already includes click_action and
            // deeplink_url, so on files that gain city_subjects here the version 75 ALTERs below
            // only log.
            createCitySubjectsTable(db);
            createSubjectNewsTable(db);
            try {
                // cityorder add dailyUrl field for version 47
                db.execSQL("ALTER TABLE cityorder ADD dailyUrl TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor47 datasource err," + e.getMessage());
            }
            try {
                //add field for version 48
                db.execSQL("ALTER TABLE weather_News ADD topFlag INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE weather_News ADD articleSource INTEGER DEFAULT 0");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor48 weather_News err," + e.getMessage());
            }
            try {
                //add field for version 49
                db.execSQL("ALTER TABLE weather_News ADD channel TEXT");
                db.execSQL("ALTER TABLE weather_News ADD link TEXT");
                db.execSQL("ALTER TABLE weather_News ADD news_type TEXT");
                db.execSQL("ALTER TABLE weather_News ADD link_source TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor49 weather_News err," + e.getMessage());
            }
            try {
                //add field for version 50
                db.execSQL("ALTER TABLE localweather ADD street TEXT");
                db.execSQL("ALTER TABLE localweather ADD maxcitycount INTEGER DEFAULT 15");
                db.execSQL("ALTER TABLE usualcity ADD parent_id TEXT");
                db.execSQL("ALTER TABLE cityorder ADD widgt_selected TEXT");
                db.execSQL("ALTER TABLE cityorder ADD parent_id TEXT");
                db.execSQL("ALTER TABLE cityorder ADD parent_city TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor50 err," + e.getMessage());
            }
            try {
                //add field for version 51
                db.execSQL("ALTER TABLE alert ADD source TEXT");
                db.execSQL("ALTER TABLE alert ADD duration TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor51 err," + e.getMessage());
            }
            try {
                //add field for version 55 weathermessage.new_bg
                db.execSQL("ALTER TABLE weathermessage ADD new_bg INTEGER DEFAULT 0");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 WeatherMessage.NEW_BACKGROUND err," + e.getMessage());
            }
            try {
                //add field for version 55 cityorder.new_bg
                db.execSQL("ALTER TABLE cityorder ADD new_bg INTEGER DEFAULT 0");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 CityOrderNew.NEW_BACKGROUND err," + e.getMessage());
            }
            try {
                //add field for version 55 cityorder.last_hour_temp
                db.execSQL("ALTER TABLE cityorder ADD last_hour_temp TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 CityOrderNew.LAST_HOUR_TEMP err," + e.getMessage());
            }
            try {
                //add field for version 55 weathermessage.visibility
                db.execSQL("ALTER TABLE weathermessage ADD visibility INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 WeatherMessageNew.VISIBILITY err," + e.getMessage());
            }
            try {
                //add field for version 55 hourdata.wind_power_code
                db.execSQL("ALTER TABLE hourdata ADD wind_power_code INTEGER DEFAULT 0");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 HourData.WIND_POWER_CODE err," + e.getMessage());
            }
            try {
                //add field for version 55 hourdata.aqi
                db.execSQL("ALTER TABLE hourdata ADD aqi INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 HourData.AQI err," + e.getMessage());
            }
            try {
                //add field for version 55 hourdata.uv_index
                db.execSQL("ALTER TABLE hourdata ADD uv_index INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 HourData.UV_INDEX err," + e.getMessage());
            }
            try {
                //add field for version 55 cityorder.exposureStr
                db.execSQL("ALTER TABLE cityorder ADD exposureStr TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 err," + e.getMessage());
            }
            try {
                //add field for version 55 cityorder.daily_s, hourly_s, index_s, yesterday_s.
                db.execSQL("ALTER TABLE cityorder ADD daily_s TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE cityorder ADD hourly_s TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE cityorder ADD index_s TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE cityorder ADD yesterday_s TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor55 err:" + e.getMessage());
            }
            try {
                //add field for version 56 hourdata.pm25_index
                db.execSQL("ALTER TABLE hourdata ADD pm25_index INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor56 HourData.PM25_INDEX err," + e.getMessage());
            }
            try {
                //add field for version 56 cityorder.uvIndexUrl
                db.execSQL("ALTER TABLE cityorder ADD uvIndexUrl TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor56 uvIndexUrl err," + e.getMessage());
            }
            try {
                //add field for version 56 cityorder.pm25Url
                db.execSQL("ALTER TABLE cityorder ADD pm25Url TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor56 pm25IndexUrl err," + e.getMessage());
            }
            try {
                //add field for version 57 weathermessage.wind_speed
                db.execSQL("ALTER TABLE weathermessage ADD wind_speed TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor57 WeatherMessage.WIND_SPEED err," + e.getMessage());
            }
            try {
                //add field for version 57 hourdata.wind_speed
                db.execSQL("ALTER TABLE hourdata ADD wind_speed TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor57 HourData.WIND_SPEED err," + e.getMessage());
            }
            try {
                // Add field for version 58 localweather.weather_local_city_area
                db.execSQL("ALTER TABLE localweather ADD weather_local_city_area TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor58 Localweather.WEATHER_LOCAL_CITY_AREA err," + e.getMessage());
            }
            try {
                //add field for version 59
                db.execSQL("ALTER TABLE cityorder ADD sourcetype TEXT");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor59 err," + e.getMessage());
            }
            try {
                //add field for version 60 cityorder.uvIndexLevel
                db.execSQL("ALTER TABLE cityorder ADD uvIndexLevel INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor60 uvIndexLevel err," + e.getMessage());
            }
            // If city_subjects was created earlier in this tail, it already has this column and
            // the column below, and both ALTERs only log.
            try {
                //add field for version 75 city_subjects.click_action
                db.execSQL("ALTER TABLE city_subjects ADD click_action INTEGER DEFAULT 0");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor75 err," + e.getMessage());
            }
            try {
                //add field for version 75 city_subjects.deeplink_url
                db.execSQL("ALTER TABLE city_subjects ADD deeplink_url TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor75 err," + e.getMessage());
            }
            // Creates weather_widget with its primary key where the table is missing.
            // recreateWeatherWidgetTable, further down the tail, then rebuilds it with type and
            // without the key.
            createWeatherWidgetTable(db);

            try {
                //add field for version 77 hourdata.new_pic
                db.execSQL("ALTER TABLE hourdata ADD new_pic TEXT DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor77 HourData.NEW_PIC err," + e.getMessage());
            }
            try {
                //add field for version 77 cityorder.new_icon
                db.execSQL("ALTER TABLE cityorder ADD new_icon INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor77 new_icon err," + e.getMessage());
            }
            try {
                //add field for version 77 weathermessage.new_icon
                db.execSQL("ALTER TABLE weathermessage ADD new_icon INTEGER DEFAULT -1");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor77 WeatherMessage.NEW_ICON err," + e.getMessage());
            }

            try {
                // Same definition as in createAllTables. It must exist before
                // insertAuthorizationStatus below inserts into it.
                String sql = "CREATE TABLE authorization (_id INTEGER PRIMARY KEY NOT NULL DEFAULT 1,authorization_status INTEGER NOT NULL DEFAULT 0);";
                db.execSQL(sql);
            } catch (SQLException e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor78 authorization err," + e.getMessage());
            }

            try {
                db.execSQL("ALTER TABLE alert ADD descriptionEn TEXT");
            } catch (SQLException e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor78 alert err," + e.getMessage());
            }
            // Not in a try because db.insert reports a failed insert by returning -1 instead of
            // throwing. The value 3 marks the upgrade path, as opposed to 0 for a fresh create.
            insertAuthorizationStatus(db,true);

            // createCancelPushTable needs pushnotify, created earlier in this tail, and
            // createWeatherConfigTable needs weathermessage. recreateWeatherWidgetTable needs
            // weather_widget from the createWeatherWidgetTable call above.
            createCancelPushTable(db);
            createWeatherConfigTable(db);
            recreateWeatherWidgetTable(db);
            try {
                db.execSQL("ALTER TABLE alert ADD url TEXT");
            } catch (SQLException e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor83 alert url err," + e.getMessage());
            }

            // addWeatherMessageColumns also creates banner with its two extra columns, and
            // createLocalCityNumTable creates localcitynum. Both methods tolerate objects that
            // already exist.
            addWeatherMessageColumns(db);
            createLocalCityNumTable(db);

            // On files rebuilt by the pre-33 branch, these four columns already exist from
            // createAllTables and each ALTER only logs.
            try {
                //add field for version 88 weathermessage.realFeelMin
                db.execSQL("ALTER TABLE weathermessage ADD realFeelMin TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor88 REAL_FEEL_MIN err," + e.getMessage());
            }
            try {
                //add field for version 88 weathermessage.realFeelMax
                db.execSQL("ALTER TABLE weathermessage ADD realFeelMax TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor88 REAL_FEEL_MAX err," + e.getMessage());
            }
            try {
                //add field for version 88 weathermessage.uvIndexLevel
                db.execSQL("ALTER TABLE weathermessage ADD uvIndexLevel INTEGER NOT NULL DEFAULT 0 ");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor88 UV_INDEX_LEVEL err," + e.getMessage());
            }
            try {
                //add field for version 88 weathermessage.aqi
                db.execSQL("ALTER TABLE weathermessage ADD aqi TEXT NULL DEFAULT ''");
            } catch (Exception e) {
                WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor88 AQI err," + e.getMessage());
            }
        }
    }

    /**
     * readMappingCityData uses this to accept a mapping line. It returns false for a null or empty
     * array and for any element that is null, empty or only whitespace. The isEmpty check on the
     * raw element comes first, so trim is never called on null. Example: {"101","A","202"," "}
     * gives false because the last field trims to empty.
     */
    public static boolean areAllFieldsFilled(String[] fields) {
        if (fields == null || fields.length <= 0) {
            return false;
        }

        for (int i = 0; i < fields.length; i++) {
            if (TextUtils.isEmpty(fields[i]) || TextUtils.isEmpty(fields[i].trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites oldCityList through the raw resource new_old_mapping, but only when the list's
     * first entry holds a comma, meaning it was saved from a file at version 25 or later. Each
     * resource line must split on commas into exactly four non-blank fields, and one bad line
     * stops the method with oldCityList unchanged. Cities with no matching line are dropped, and
     * the kept cities are renumbered from 0.
     */
    public static void readMappingCityData() {

        // WeatherProviderApplication.instance is read directly, so this returns without doing
        // anything if it has not been set yet.
        Context context = WeatherProviderApplication.instance;
        InputStream inputStream = null;
        WeatherLog.verbose("WeatherDBHelper", "readMappingCityData start.");

        if (context == null){
            return;
        }
        try {
            if (WeatherDbHelper.oldCityList != null && WeatherDbHelper.oldCityList.size() > 0
                    && ((String) WeatherDbHelper.oldCityList.get(0)).contains(",")) {
                inputStream = context.getResources().openRawResource(R.raw.new_old_mapping);
                if (inputStream != null) {
                    // The whole resource is read in one call into a buffer sized by available(). A
                    // size of zero is treated as no mapping.
                    int count = inputStream.available();
                    if (count == 0) {
                        WeatherLog.verbose("WeatherDBHelper", "readMappingCityData inputStream.available() num is 0,return");
                        return ;
                    }
                    byte[] buffer = new byte[count];
                    inputStream.read(buffer);
                    String cityData = new String(buffer, "UTF-8");
                    if (TextUtils.isEmpty(cityData)) {
                        WeatherLog.verbose("WeatherDBHelper", "readMappingCityData cityData is null,return");
                        return ;
                    }

                    // Lines are split on \n only. The trims on item[2] and item[3] below remove
                    // surrounding whitespace, including a trailing carriage return, before the
                    // values are stored.
                    String[] mappingCity = cityData.split("\n");
                    if (mappingCity == null || mappingCity.length == 0) {
                        WeatherLog.verbose("WeatherDBHelper", "readMappingCityData mappingCity is null,return");
                        return;
                    }
                    // j counts only matched cities, so the new keys run 0..j-1 without gaps.
                    // insertOldVersionCities depends on this when it reads entries by key and
                    // derives orderid from the key.
                    SparseArray newOldCityList = new SparseArray();
                    int j = 0;

                    for (int i = 0; i < WeatherDbHelper.oldCityList.size(); i++) {
                        String nameId = (String) WeatherDbHelper.oldCityList.get(i);
                        // Entries without a comma, or that split into other than two parts, are
                        // skipped. Bare names and names that contain a comma are therefore not
                        // carried over.
                        if (TextUtils.isEmpty(nameId) || !nameId.contains(",")) {
                            continue;
                        }
                        String[] oldCity = nameId.split(",");
                        if (oldCity == null || oldCity.length != 2) {
                            continue;
                        }
                        String city = oldCity[0];
                        String oldCityId = oldCity[1];
                        // Mapping lines are scanned in order and the first match wins. A line
                        // matches when its first field equals the old area id and one of the two
                        // names is a prefix of the other; the stored entry is item[3] + "," +
                        // item[2]. Example: old "Foo,101" and line "101,Fo,202,Bar" give
                        // "Bar,202", because "Foo" starts with "Fo".
                        for (int k = 0; k < mappingCity.length; k ++) {
                            String[] item = mappingCity[k].split(",");
                            // Validation happens inside the per-city scan, so a malformed line
                            // aborts the method only when a scan reaches it. Lines after a city's
                            // match are not checked for that city.
                            if (!areAllFieldsFilled(item)
                                    || item.length != 4) {
                                WeatherLog.verbose("WeatherDBHelper", "readMappingCityData item is not complete,return. i = " + k);
                                return ;
                            }
                            if (oldCityId.equals(item[0])) {
                                if (city.startsWith(item[1]) || item[1].startsWith(city)) {
                                    WeatherLog.verbose("WeatherDBHelper", "readMappingCityData city:" + item[3]
                                            + ", id:" + item[2] + ",mappingIndex = " + j);
                                    newOldCityList.put(j, item[3].trim() + "," + item[2].trim());
                                    j++;
                                    break;
                                }
                            }
                        }
                    }
                    // The list is swapped only after every city has been processed, so an early
                    // return or an exception above leaves the saved list untouched.
                    WeatherDbHelper.oldCityList.clear();
                    WeatherDbHelper.oldCityList = newOldCityList;
                }
            } else {
                WeatherLog.verbose("WeatherDBHelper", "mOldCityInfoArray is null or cityVersion is below 25");
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherDBHelper", "readMappingCityData Exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    WeatherLog.error("WeatherDBHelper", e.getMessage());
                }
            }
        }
        WeatherLog.verbose("WeatherDBHelper", "readMappingCityData end.");
    }

    /**
     * Writes the entries of oldCityList back as added cities inside one transaction. Each
     * "city,areaId" entry gets a cityorder row with added 1 and orderid equal to key+1, one
     * cityAQI row, AppSettings.DEFAULT_ROW_COUNT weathermessage rows and 24 hourdata rows.
     * Example: two cities give cityorder orderids 1 and 2, two cityAQI rows and 48 hourdata rows.
     */
    public static void insertOldVersionCities(SQLiteDatabase db) {
        WeatherLog.verbose("WeatherDBHelper", "insertOldVersionCityToNewDatabase start:" + oldCityList);
        try {
            // Any exception skips setTransactionSuccessful, so endTransaction in finally rolls
            // back every row inserted by this call, not only those of the failing city.
            db.beginTransaction();

            for (int i = 0; i < oldCityList.size(); i++) {
                // get with key i and a default of "" expects keys 0..n-1. A missing key yields "",
                // which splits into one part, is skipped, and leaves a gap in orderid.
                String nameId = (String)oldCityList.get(i, "");

                String[] mOldCity = nameId.split(",");
                // A bare city name, as saved from files below version 25, splits into one part and
                // is not inserted.
                if (mOldCity == null || mOldCity.length != 2) {
                    continue;
                }
                String city = mOldCity[0];
                String oldCityId = mOldCity[1];
                ContentValues cv = new ContentValues();
                cv.put("city", city);
                cv.put("area_id", oldCityId);
                cv.put("added", 1);
                int currentPosition = i + 1;
                cv.put("orderid", currentPosition);
                db.insert("cityorder", "city", cv);
                cv.clear();
                cv.put("city", city);
                cv.put("area_id", oldCityId);
                db.insert("cityAQI", "city", cv);
                // Each city gets AppSettings.DEFAULT_ROW_COUNT weathermessage rows and 24 hourdata rows as
                // empty placeholders. "city" is passed as the null-column hack.
                for (int day = 0; day < AppSettings.DEFAULT_ROW_COUNT; day++) {
                    cv.clear();
                    cv.put("city", city);
                    cv.put("area_id", oldCityId);
                    db.insert("weathermessage", "city", cv);
                }
                for (int hour = 0; hour < 24; hour++) {
                    cv.clear();
                    cv.put("city", city);
                    cv.put("area_id", oldCityId);
                    db.insert("hourdata", "city", cv);
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads lbsstate from localweather row _id 1 of the old file. If the row is missing, the
     * cursor is empty or the query throws, for example because the table does not exist, it
     * returns the current static lbsState unchanged.
     */
    private static int getOldDatabasesLbs(SQLiteDatabase db) {
        int lbsState = WeatherDbHelper.lbsState;
        Cursor lbsStateCursor = null;
        try {
            lbsStateCursor = db.query("localweather", new String[] {"lbsstate"}, "_id = ?",
                    new String[] {String.valueOf(1)}, null, null, null);

            if (lbsStateCursor != null && lbsStateCursor.moveToFirst()) {
                int state = lbsStateCursor.getInt(0);
                lbsState = state;
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherDBHelper", "getOldDatabasesLbs Exception", e);
        } finally {
            if (lbsStateCursor != null) {
                lbsStateCursor.close();
            }
        }
        WeatherLog.verbose("WeatherDBHelper", "getOldDatabasesLbs lbs = " + lbsState);
        return lbsState;
    }

    /**
     * Reads imei from autoupdate row _id 1 and returns "" when the row is absent or the query
     * fails. It must run before dropAllTables removes autoupdate.
     */
    private static String getOldDatabasesIMEI(SQLiteDatabase db) {
        String imei = "";
        Cursor imeiCursor = null;
        try {
            imeiCursor = db.query("autoupdate", new String[] {"imei"}, "_id = ?",
                    new String[] {String.valueOf(1)}, null, null, null);

            if (imeiCursor != null && imeiCursor.moveToFirst()) {
                imei = imeiCursor.getString(0);
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        } finally {
            if (imeiCursor != null) {
                imeiCursor.close();
            }
        }
        return imei;
    }

    /**
     * Writes the static lbsState, set from the old file in onUpgrade, over the seeded lbsstate of
     * localweather row _id 1. A failure is logged and the seeded value stays.
     */
    private void upgradeLbsState(SQLiteDatabase db) {
        int lbsState = WeatherDbHelper.lbsState;
        try {
            ContentValues values = new ContentValues();
            values.put("lbsstate", lbsState);
            db.update("localweather", values, "_id = ?",
                    new String[] {String.valueOf(1)});
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
        WeatherLog.verbose("WeatherDBHelper", "upgradeLbsState ibsState = " + lbsState);
    }

    /**
     * Copies the IMEI captured by getOldDatabasesIMEI into autoupdate row _id 1 of the recreated
     * tables. On failure the row keeps its empty seed value.
     */
    private void upgradeImei(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("imei", this.imei);

        try {
            db.update("autoupdate", values, "_id = ?",
                    new String[] {String.valueOf(1)});
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", e.getMessage());
        }
    }

    /**
     * Appends the old file's added cities to oldCityList in orderid order. Files below 25
     * contribute bare city names; later files contribute trimmed "city,areaId" pairs. A row with
     * an empty city, or from 25 on an empty area id, is left out without using up a key, so keys
     * stay 0..n-1. Example: rows ("A","1"), ("","2"), ("B","3") give {0:"A,1", 1:"B,3"}.
     */
    private void saveOldVersionCityList(SQLiteDatabase db, int version) {
        WeatherLog.verbose("WeatherDBHelper", "saveOldVersionCityList start");
        Cursor cityCursor = null;
        try {
            if (version < 25) {
                cityCursor = db.query("cityorder", new String[] {"city"},
                        "added = ?", new String[] {"1"}, null, null,
                        "orderid");

                if (cityCursor != null && cityCursor.moveToFirst()) {
                    int i = 0;
                    do {
                        String city = cityCursor.getString(0);

                        // continue inside a do-while jumps to the moveToNext condition, so
                        // skipping a row still advances the cursor.
                        if (TextUtils.isEmpty(city)) {
                            continue;
                        }
                        oldCityList.put(i, city);
                        i++;
                        WeatherLog.verbose("WeatherDBHelper", "oldCityList add city = "+city);
                    } while (cityCursor.moveToNext());
                }
            } else {
                cityCursor = db.query("cityorder", new String[] {"city", "area_id"},
                        "added = ?", new String[] {"1"}, null, null,
                        "orderid");

                if (cityCursor != null && cityCursor.moveToFirst()) {
                    int i = 0;
                    do {
                        String city = cityCursor.getString(0).trim();
                        String areaid = cityCursor.getString(1).trim();
                        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(areaid)) {
                            continue;
                        }
                        oldCityList.put(i, city + "," + areaid);
                        i++;
                        WeatherLog.verbose("WeatherDBHelper", "oldCityList add city and areaId = " + city + "," + areaid);
                    } while (cityCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherDBHelper", "saveOldVersionCityList Exception", e);
        } finally {
            if (cityCursor != null) {
                cityCursor.close();
            }
        }
    }

    /**
     * Creates weather_widget with widget_id as primary key and no type column, and only logs when
     * the table already exists. Both callers in this class run recreateWeatherWidgetTable after
     * it, which adds type and removes the key.
     */
    public static void createWeatherWidgetTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE weather_widget (widget_id INTEGER PRIMARY KEY,city_id TEXT NULL DEFAULT '',city_name TEXT NULL DEFAULT '');";
            db.execSQL(sql);

            WeatherLog.debug("WeatherDBHelper", "create push table");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createWeatherWidgetTablefor76 err," + e.getMessage());
        }
    }

    /**
     * Each call rebuilds weather_widget as a copy without a primary key, so widget_id no longer
     * has to be unique. widget_id, city_id, city_name and type are copied, so any type values
     * already in the table are kept.
     * weather_widget must already exist when this runs, which is why createWeatherWidgetTable
     * always runs before it.
     */
    public static void recreateWeatherWidgetTable(SQLiteDatabase db) {
        // type is added first so the INSERT ... SELECT below can name it. On a table that already
        // has type, the ALTER only logs.
        try {
            //add weather_widget.type
            db.execSQL("ALTER TABLE weather_widget ADD type INTEGER NOT NULL DEFAULT 0 ");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor80 WIDGET_TYPE err," + e.getMessage());
        }
        try {
            String sql = "CREATE TABLE weather_widget_new (widget_id INTEGER NOT NULL DEFAULT 0,city_id TEXT NULL DEFAULT '',city_name TEXT NULL DEFAULT '',type INTEGER NOT NULL DEFAULT 0);";
            db.execSQL(sql);

            WeatherLog.debug("WeatherDBHelper", "create weather_widget_new table");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "create weather_widget_new table err," + e.getMessage());
        }
        try {
            // Copies every row into the new table. Because the new table has no primary key, rows
            // with the same widget_id are all kept.
            String sql = "INSERT INTO weather_widget_new (widget_id, city_id, city_name, type)  SELECT widget_id, city_id, city_name, type FROM weather_widget;";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "insert weather_widget_new table err," + e.getMessage());
        }
        try {
            // DROP and RENAME share one try, so the rename runs only once the old table is gone.
            String sql = "DROP TABLE weather_widget;";
            db.execSQL(sql);
            sql = "ALTER TABLE weather_widget_new RENAME TO weather_widget;";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "change weather_widget_new table err," + e.getMessage());
        }
    }

    /**
     * Creates city_subjects with click_action and deeplink_url already present. Only SQLException
     * is caught, which covers a table that already exists.
     */
    public static void createCitySubjectsTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE city_subjects (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,area_id  TEXT DEFAULT '',subject_id  TEXT DEFAULT '',subjectno TEXT DEFAULT '',name TEXT DEFAULT '',subjectdesc TEXT DEFAULT '',banner  TEXT DEFAULT '',url  TEXT DEFAULT '',show  TEXT DEFAULT '',type INTEGER DEFAULT 0,click_action INTEGER DEFAULT 0,deeplink_url TEXT DEFAULT '');";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewTablesCitySubjects err," + e.getMessage());
        }
    }

    /**
     * Creates subject_news and only logs when it already exists.
     */
    public static void createSubjectNewsTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE subject_news (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,area_id  TEXT DEFAULT '',subject_id  TEXT DEFAULT '',articleno  TEXT DEFAULT '',url  TEXT DEFAULT '',title  TEXT DEFAULT '',image  TEXT DEFAULT '',details  TEXT DEFAULT '',source  TEXT DEFAULT '',publishtime  TEXT DEFAULT '');";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewTablesSubjectNews err," + e.getMessage());
        }
    }

    /**
     * Creates cancel_push and then adds push_type to pushnotify, so pushnotify must already exist.
     * Each step logs and continues if its object is already present.
     */
    public static void createCancelPushTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE cancel_push (_id INTEGER PRIMARY KEY,push_id TEXT NULL DEFAULT '',cancel_push_type TEXT NULL DEFAULT '',date TEXT NULL DEFAULT '');";
            db.execSQL(sql);

            WeatherLog.debug("WeatherDBHelper", "create cancel_push table");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "create table cancel_push error: " + e.getMessage());
        }

        try {
            db.execSQL("ALTER TABLE pushnotify ADD push_type TEXT");
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "addNewColumnForPushNotify error: " + e.getMessage());
        }
    }

    /**
     * Creates the single-row weather_config table, with hourly_forecast_interval defaulting to 2,
     * and adds moonrise and moonset to weathermessage, so weathermessage must exist first.
     */
    public static void createWeatherConfigTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE weather_config (_id INTEGER PRIMARY KEY NOT NULL DEFAULT 1,hourly_forecast_interval INTEGER NOT NULL DEFAULT 2);";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor80 weather_config error: " + e.getMessage());
        }

        try {
            //add weathermessage.moonrise
            db.execSQL("ALTER TABLE weathermessage ADD moonrise TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor80 MOONRISE err," + e.getMessage());
        }
        try {
            //add weathermessage.moonset
            db.execSQL("ALTER TABLE weathermessage ADD moonset TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor80 MOONSET err," + e.getMessage());
        }
    }

    /**
     * Inserts one authorization row, with status 3 when dbUpdate is true and 0 otherwise. _id is
     * not included in the values.
     */
    public static void insertAuthorizationStatus(SQLiteDatabase db, boolean dbUpdate) {
        ContentValues values = new ContentValues();
        if(dbUpdate) {
            values.put("authorization_status", 3);
        } else {
            values.put("authorization_status", 0);
        }
        db.insert("authorization", null, values);
    }

    /**
     * Creates rainnotify, alertnotify and weather_index with the same definitions as
     * createAllTables. onUpgrade uses it for old versions 33 to 39, and each CREATE has its own
     * try, so an existing table is logged and skipped.
     */
    public static void createRainAndAlertNotifyTables(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE rainnotify (_id INTEGER PRIMARY KEY,tag INTEGER NOT NULL DEFAULT 0xDDDD000,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',title TEXT NULL DEFAULT '',content TEXT NULL DEFAULT '',duration INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,date TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewTableToNewDatabases rainnotify err," + e.getMessage());
        }
        try {
            String sql = "CREATE TABLE alertnotify (_id INTEGER PRIMARY KEY,tag INTEGER NOT NULL DEFAULT 0xEEEE000,title TEXT NULL DEFAULT '',content TEXT NULL DEFAULT '',type TEXT NULL DEFAULT '',level TEXT NOT NULL DEFAULT '',publishregion TEXT NULL DEFAULT '',publishtime TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewTableToNewDatabases alertnotify err," + e.getMessage());
        }
        
        try {
            String sql = "CREATE TABLE weather_index (_id INTEGER PRIMARY KEY,city TEXT NULL DEFAULT '',area_id TEXT NULL DEFAULT '',uv_index INTEGER NULL DEFAULT -1,dress_index INTEGER NULL DEFAULT -1,dress_category TEXT NULL DEFAULT '',dress_details TEXT NULL DEFAULT '',comfort_index INTEGER NULL DEFAULT -1,comfort_category TEXT NULL DEFAULT '',comfort_details TEXT NULL DEFAULT '',spf_index INTEGER NULL DEFAULT -1,spf_category TEXT NULL DEFAULT '',spf_details TEXT NULL DEFAULT '',umbrella_index INTEGER NULL DEFAULT -1,dress_summary TEXT NULL DEFAULT '',spf_summary TEXT NULL DEFAULT '',start_time INTEGER NULL DEFAULT -1,end_time INTEGER NULL DEFAULT -1,md5 TEXT NULL DEFAULT '',url TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewTableToNewDatabases weather_index err," + e.getMessage());
        }
    }

    /**
     * Adds fifteen columns to weathermessage, one try each, then creates banner and adds videoUrl
     * and stVideoDpLink to it. On a fresh database, banner therefore gets its last two columns by
     * ALTER right after its CREATE, and the CREATE must stay ahead of those ALTERs.
     */
    public static void addWeatherMessageColumns(SQLiteDatabase db) {
        try {
            // add weathermessage.pressureTendency
            db.execSQL("ALTER TABLE weathermessage ADD pressureTendency TEXT NULL DEFAULT ''");
        }catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 PRESSURE_TENDENCY err," + e.getMessage());
        }
        try {
            //add weathermessage.moonPhase
            db.execSQL("ALTER TABLE weathermessage ADD moonPhase INTEGER NOT NULL DEFAULT 0 ");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 MOONPHASE err," + e.getMessage());
        }
        try {
            //add weathermessage.twilightStartTime
            db.execSQL("ALTER TABLE weathermessage ADD twilightStartTime TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 TWILIGHT_START_TIME err," + e.getMessage());
        }
        try {
            //add weathermessage.twilightEndTime
            db.execSQL("ALTER TABLE weathermessage ADD twilightEndTime TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 TWILIGHT_END_TIME err," + e.getMessage());
        }
        try {
            //add weathermessage.dawnStartTime
            db.execSQL("ALTER TABLE weathermessage ADD dawnStartTime TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 DAWN_START_TIME err," + e.getMessage());
        }
        try {
            //add weathermessage.dawnEndTime
            db.execSQL("ALTER TABLE weathermessage ADD dawnEndTime TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 DAWN_END_TIME err," + e.getMessage());
        }
        try {
            //add weathermessage.windDegrees
            db.execSQL("ALTER TABLE weathermessage ADD windDegrees INTEGER NOT NULL DEFAULT 0 ");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 WIND_DEGREE err," + e.getMessage());
        }
        try {
            //add weathermessage.feelTempUrl
            db.execSQL("ALTER TABLE weathermessage ADD feelTempUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 FEEL_TEMP_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.windUrl
            db.execSQL("ALTER TABLE weathermessage ADD windUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 WIND_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.humidityUrl
            db.execSQL("ALTER TABLE weathermessage ADD humidityUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 HUMIDITY_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.uvIndexUrl
            db.execSQL("ALTER TABLE weathermessage ADD uvIndexUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 UV_INDEX_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.visibilityUrl
            db.execSQL("ALTER TABLE weathermessage ADD visibilityUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 VISIBILITY_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.pressureUrl
            db.execSQL("ALTER TABLE weathermessage ADD pressureUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 PRESSURE_URL err," + e.getMessage());
        }
        try {
            //add weathermessage.newVisibility
            db.execSQL("ALTER TABLE weathermessage ADD newVisibility TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 NEW_VISIBILITY err," + e.getMessage());
        }
        try {
            //add weathermessage.sunRiseSunSetUrl
            db.execSQL("ALTER TABLE weathermessage ADD sunRiseSunSetUrl TEXT NULL DEFAULT ''");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor84 SUNRISE_SUNSET_URL err," + e.getMessage());
        }

        try {
            String sql = "CREATE TABLE banner (_id INTEGER PRIMARY KEY,area_id TEXT NULL DEFAULT '',updatetime TEXT NULL DEFAULT '',banner_icon TEXT NULL DEFAULT '',banner_text TEXT NULL DEFAULT '',url TEXT NULL DEFAULT '',url_type INTEGER NULL DEFAULT 0,backup_url TEXT NULL DEFAULT '',backup_url_type INTEGER NULL DEFAULT 0,type INTEGER NULL DEFAULT 0,extra TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewTablesBannerFor84 error: " + e.getMessage());
        }

        try {
            // add banner.videoUrl
            db.execSQL("ALTER TABLE banner ADD videoUrl TEXT NULL DEFAULT ''");
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToBanner videoUrl err," + e.getMessage());
        }

        try {
            // add banner.stVideoDpLink
            db.execSQL("ALTER TABLE banner ADD stVideoDpLink TEXT NULL DEFAULT ''");
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToBanner stVideoDpLink err," + e.getMessage());
        }
    }

    /**
     * Creates localcitynum for stored location fields and only logs when it already exists.
     */
    public static void createLocalCityNumTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE localcitynum (_id INTEGER PRIMARY KEY,latitude TEXT NULL DEFAULT '',longitude TEXT NULL DEFAULT '',country_code TEXT NULL DEFAULT '',country_name TEXT NULL DEFAULT '',province TEXT NULL DEFAULT '',sub_admin_area TEXT NULL DEFAULT '',locality TEXT NULL DEFAULT '',sublocality TEXT NULL DEFAULT '',language_code TEXT NULL DEFAULT '',thoroughfare TEXT NULL DEFAULT '');";
            db.execSQL(sql);
        } catch (SQLException e) {
            WeatherLog.error("WeatherDBHelper", "createLocalCityNumfor60 localCityNum error: " + e.getMessage());
        }
    }

    /**
     * Adds default_timezone to localweather and timezone, countrycode and countryname to
     * usualcity, each in its own try so one existing column does not block the others.
     * createAllTables already declares all four columns, so only onUpgrade calls this, for old
     * versions 33 to 40.
     */
    public static void addTimezoneColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE localweather ADD default_timezone TEXT");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor41 default_timezone err,"+ e.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE usualcity ADD timezone TEXT");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor41 timezone err,"+ e.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE usualcity ADD countrycode TEXT");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor41 countrycode err,"+ e.getMessage());
        }
        try {
            db.execSQL("ALTER TABLE usualcity ADD countryname TEXT");
        } catch (Exception e) {
            WeatherLog.error("WeatherDBHelper", "createNewColumnToNewDatabasesfor41 countryname err,"+ e.getMessage());
        }
    }
}
