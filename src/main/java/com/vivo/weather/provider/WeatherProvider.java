/*
 * Exposes the weather SQLite tables through a content provider, where each table has a collection
 * path and most tables also have a path ending in a numeric row id. The shared UriMatcher turns
 * every incoming URI into an int code, and each operation switches on that code to pick a table
 * and to build its WHERE clause. Inserts go through per-table inserter objects held by the
 * database helper, and deletes and updates run directly on the inherited database field. Queries
 * build a SQLiteQueryBuilder over the helper's readable database and return a null cursor to
 * callers that fail the system-app check on some tables. Insert, delete and update each store
 * their URI in the static WeatherProviderUri first, because notifyUriChanged reads that field to
 * decide which content URI to notify. A SharedPreferences flag and the static lbsEnabled switch
 * carry state from one call to the next.
 */
package com.vivo.weather.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.activity.result.LogHelper;

import app.weather.db.WeatherDbHelper;
import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

import weatherprovider.WeatherContract;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Subclass of SQLiteContentProvider that supplies the database helper, the per-URI insert, delete
 * and update logic, the table-name map and the change notification. query overrides the provider
 * method itself and reads through dbHelper instead of the inherited database field that the
 * InTransaction methods use.
 */
public class WeatherProvider extends SQLiteContentProvider {

    private static final String TAG = "WeatherProvider";
    /**
     * Holds the URI of the latest insert, delete or update and starts as the contract's base URI.
     * notifyUriChanged matches on this field instead of taking an argument. Because the field is
     * static, it holds the most recent value across every instance of this class in the process.
     */
    public static  Uri WeatherProviderUri = WeatherContract.CONTENT_URI;
    /**
     * Maps paths under the provider authority to the int codes declared further down. Each number
     * passed to addURI must equal its named constant, because the switches compare against the
     * constants and not these literals. A path that is not registered matches as NO_MATCH (-1) and
     * falls into each switch's default branch.
     */
    public static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Location switch as last seen through lbsstate updates to localweather. It starts true in
     * every new process, and only the LOCAL_WEATHER branch of updateInTransaction changes it,
     * comparing against it so that it acts only when the incoming value differs.
     */
    public static boolean lbsEnabled = true;

    static {
        // Each collection path is followed by its '#' form, which matches exactly one trailing
        // segment made of digits. For example, weathermessage/12 matches code 2, while
        // weathermessage/abc and weathermessage/12/3 match nothing.
        sURLMatcher.addURI("com.vivo.weather.provider", "weathermessage", 1);
        sURLMatcher.addURI("com.vivo.weather.provider", "weathermessage/#", 2);
        sURLMatcher.addURI("com.vivo.weather.provider", "cityorder", 3);
        sURLMatcher.addURI("com.vivo.weather.provider", "cityorder/#", 4);
        sURLMatcher.addURI("com.vivo.weather.provider", "currentcity", 5);
        sURLMatcher.addURI("com.vivo.weather.provider", "currentcity/#", 6);
        sURLMatcher.addURI("com.vivo.weather.provider", "hourdata", 7);
        sURLMatcher.addURI("com.vivo.weather.provider", "hourdata/#", 8);
        sURLMatcher.addURI("com.vivo.weather.provider", "cityAQI", 9);
        sURLMatcher.addURI("com.vivo.weather.provider", "cityAQI/#", 10);
        sURLMatcher.addURI("com.vivo.weather.provider", "localweather", 13);
        sURLMatcher.addURI("com.vivo.weather.provider", "localweather/#", 14);
        sURLMatcher.addURI("com.vivo.weather.provider", "condition", 15);
        sURLMatcher.addURI("com.vivo.weather.provider", "condition/#", 16);
        sURLMatcher.addURI("com.vivo.weather.provider", "alert", 17);
        sURLMatcher.addURI("com.vivo.weather.provider", "alert/#", 18);
        // pushnotify is registered out of numeric order. UriMatcher matches on the path, so the
        // order of these calls does not change which code comes back.
        sURLMatcher.addURI("com.vivo.weather.provider", "pushnotify", 29);
        sURLMatcher.addURI("com.vivo.weather.provider", "pushnotify/#", 30);
        sURLMatcher.addURI("com.vivo.weather.provider", "autoupdate", 19);
        sURLMatcher.addURI("com.vivo.weather.provider", "autoupdate/#", 20);
        sURLMatcher.addURI("com.vivo.weather.provider", "usualcity", 21);
        sURLMatcher.addURI("com.vivo.weather.provider", "usualcity/#", 22);
        sURLMatcher.addURI("com.vivo.weather.provider", "rainnotify", 23);
        sURLMatcher.addURI("com.vivo.weather.provider", "rainnotify/#", 24);
        sURLMatcher.addURI("com.vivo.weather.provider", "alertnotify", 25);
        sURLMatcher.addURI("com.vivo.weather.provider", "alertnotify/#", 26);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_index", 27);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_index/#", 28);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_News", 31);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_News/#", 32);
        sURLMatcher.addURI("com.vivo.weather.provider", "city_subjects", 33);
        sURLMatcher.addURI("com.vivo.weather.provider", "city_subjects/#", 34);
        sURLMatcher.addURI("com.vivo.weather.provider", "subject_news", 35);
        sURLMatcher.addURI("com.vivo.weather.provider", "subject_news/#", 36);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_widget", 37);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_widget/#", 38);
        // authorization has only a collection form, so authorization/3 gets NO_MATCH and each
        // operation takes its default branch for it.
        sURLMatcher.addURI("com.vivo.weather.provider", "authorization", 39);
        sURLMatcher.addURI("com.vivo.weather.provider", "cancel_push", 40);
        sURLMatcher.addURI("com.vivo.weather.provider", "cancel_push/#", 41);

        sURLMatcher.addURI("com.vivo.weather.provider", "weather_config", 42);
        sURLMatcher.addURI("com.vivo.weather.provider", "weather_config/#", 43);

        sURLMatcher.addURI("com.vivo.weather.provider", "banner", 44);
        sURLMatcher.addURI("com.vivo.weather.provider", "banner/#", 45);

        sURLMatcher.addURI("com.vivo.weather.provider", "localcitynum", 46);
        sURLMatcher.addURI("com.vivo.weather.provider", "localcitynum/#", 47);
    }

    /**
     * Table weathermessage
     */
    private static final String WEATHER_MESSAGE_TABLE = "weathermessage";

    /**
     * Table cityorder
     */
    private static final String CITYORDER_TABLE = "cityorder";

    /**
     * Table currentcity
     */
    private static final String CURRENTCITY_TABLE = "currentcity";

    /**
     * Table cityAQI
     */
    private static final String CITYAQI_TABLE = "cityAQI";

    /**
     * Table localweather
     */
    private static final String LOCALWEATHER_TABLE = "localweather";

    /**
     * Table condition
     */
    private static final String CURRENT_CONDITION_TABLE = "condition";

    /**
     * Table hourdata
     */
    private static final String HOURDATA_TABLE = "hourdata";

    /**
     * Table alert
     */
    private static final String ALERT_TABLE = "alert";

    /**
     * Table autoupdate
     */
    private static final String AUTOUPDATE_TABLE = "autoupdate";

    /**
     * Table usualcity
     */
    private static final String USUALCITY_TABLE = "usualcity";

    /**
     * Table rainnotify
     */
    private static final String RAINNOTIFY_TABLE = "rainnotify";

    /**
     * Table pushnotify
     */
    private static final String PUSHNOTIFY_TABLE = "pushnotify";

    /**
     * Table alertnotify
     */
    private static final String ALERTNOTIFY_TABLE = "alertnotify";

    /**
     * Table weather_index
     */
    private static final String WEATHER_INDEX_TABLE = "weather_index";

    /**
     * Table weather_News
     */
    private static final String WEATHER_NEWS_TABLE = "weather_News";

    /**
     * Table city_subjects
     */
    private static final String CITY_SUBJECTS_TABLE = "city_subjects";

    /**
     * Table subject_news
     */
    private static final String SUBJECT_NEWS_TABLE = "subject_news";

    /**
     * Table weather_widget
     */
    private static final String WEATHER_WIDGET_TABLE = "weather_widget";

    /**
     * Table authorization
     */
    private static final String AUTHORIZATION_TABLE = "authorization";

    /**
     * Table cancel_push
     */
    private static final String CANCEL_PUSH_TABLE = "cancel_push";

    /**
     * Table weather_config
     */
    private static final String WEATHER_CONFIG_TABLE = "weather_config";

    /**
     * Table banner
     */
    private static final String BANNER_TABLE = "banner";

    /**
     * Table localcitynum
     */
    private static final String LOCAL_CITY_NUM_TABLE = "localcitynum";

    /**
     * Placeholder clause that query appends for id URIs. The id string taken from the path is
     * bound to it as a selection argument.
     */
    private static final String SUFFIX_ID_EQUAL = "_id=?";
    /**
     * Literal clause that resetTemperatureUnit uses to update only the localweather row whose _id
     * is 1.
     */
    private static final String SUFFIX_IDIS1 = "_id=1";

    /**
     * Column in localweather that resetTemperatureUnit sets to 0. It is also the name that method
     * looks for in a query projection.
     */
    private static final String KEY_TEMPERATUREUNIT = "temperatureunit";
    /**
     * Key read from update values for localweather: 1 means location on, and any other integer
     * means off.
     */
    private static final String KEY_LBSSTATE = "lbsstate";

    /**
     * Name of the private SharedPreferences file that holds the one-shot reset flag.
     */
    private static final String WEATHER_PROVIDER_RESTORE = "weather_provider_restore";
    /**
     * Boolean key in that file. When it is absent it reads as true, so the reset runs once before
     * anything stores false.
     */
    private static final String WEATHER_PROVIDER_CLEAR = "clear";


    /**
     * Codes returned by sURLMatcher. Each pair is a whole table followed by a single row of that
     * table addressed by id.
     */
    private static final int WEATHER_MESSAGE = 1;
    private static final int WEATHER_MESSAGE_ID = 2;

    private static final int CITY_ORDER = 3;
    private static final int CITY_ORDER_ID = 4;

    private static final int CURRENT_CITY = 5;
    private static final int CURRENT_CITY_ID = 6;

    private static final int CURRENT_HOUR = 7;
    private static final int CURRENT_HOUR_ID = 8;

    private static final int CITY_AQI = 9;
    private static final int CITY_AQI_ID = 10;

    private static final int LOCAL_WEATHER = 13;
    private static final int LOCAL_WEATHER_ID = 14;

    private static final int CURRENT_CONDITION = 15;
    private static final int CURRENT_CONDITION_ID = 16;

    private static final int WEATHER_ALERT = 17;
    private static final int WEATHER_ALERT_ID = 18;

    private static final int WEATHER_AUTOUPDATE = 19;
    private static final int WEATHER_AUTOUPDATE_ID = 20;

    private static final int CITY_USUALCITY = 21;
    private static final int CITY_USUALCITY_ID = 22;

    private static final int WEATHER_RAINNOTIFY = 23;
    private static final int WEATHER_RAINNOTIFY_ID = 24;

    private static final int WEATHER_ALERTNOTIFY = 25;
    private static final int WEATHER_ALERTNOTIFY_ID = 26;

    private static final int WEATHER_INDEX = 27;
    private static final int WEATHER_INDEX_ID = 28;

    private static final int WEATHER_PUSHNOTIFY = 29;
    private static final int WEATHER_PUSHNOTIFY_ID = 30;

    private static final int WEATHER_NEWS = 31;
    private static final int WEATHER_NEWS_ID = 32;

    private static final int CITY_SUBJECTS = 33;
    private static final int CITY_SUBJECTS_ID = 34;

    private static final int SUBJECT_NEWS = 35;
    private static final int SUBJECT_NEWS_ID = 36;

    private static final int WEATHER_WIDGET = 37;
    private static final int WEATHER_WIDGET_ID = 38;

    private static final int AUTHORIZATION = 39;

    private static final int WEATHER_CANCEL_PUSH = 40;
    private static final int WEATHER_CANCEL_PUSH_ID = 41;

    private static final int WEATHER_CONFIG = 42;
    private static final int WEATHER_CONFIG_ID = 43;

    private static final int BANNER = 44;
    private static final int BANNER_ID = 45;

    private static final int LOCAL_CITY_NUM = 46;
    private static final int LOCAL_CITY_NUM_ID = 47;

    /**
     * Set in onCreate from the inherited openHelper. query reads through it and
     * insertInTransaction uses its per-table inserter fields, so both depend on the cast in
     * onCreate having succeeded.
     */
    public WeatherDbHelper dbHelper;

    /**
     * Projection holding only _id. The delete branches use it to select matching ids before
     * deleting each row by id.
     */
    public static final String[] sIdProjection = new String[] {
            BaseColumns._ID};

    @Override
    public final WeatherDbHelper createDatabaseHelper(Context context) {
        // Passes the application context, so the helper is not tied to whichever context the
        // provider was given. The helper's lifetime is decided by WeatherDbHelper.getInstance.
        return WeatherDbHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public final boolean onCreate() {
        // Runs before openHelper, an inherited field, is read below.
        super.onCreate();
        try {
            // The cast gives access to the typed inserters and getReadableDatabase. If it throws,
            // the exception is logged and dbHelper stays null.
            dbHelper = (WeatherDbHelper) openHelper;
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "getDatabaseHelper Exception", e);
        }

        return false;
    }

    @Override
    public final Uri insertInTransaction(Uri uri, ContentValues values) {
        // Stored before any work so that notifyUriChanged, called after a successful insert, picks
        // the case matching this URI.
        WeatherProviderUri = uri;
        long id = 0;
        // Accepts collection URIs, plus the id forms of city_subjects, weather_News and
        // subject_news. localweather, currentcity, condition, authorization, the other id forms
        // and unknown paths have no branch, so they log and return null without inserting.
        switch (sURLMatcher.match(uri)) {
            case WEATHER_MESSAGE: {
                // Each branch hands its inserter a copy made by the ContentValues copy
                // constructor, so the inserter can add or change keys without touching the
                // caller's object.
                ContentValues values2 = new ContentValues(values);
                // The inserter returns the new row id, and a negative value is treated as failure
                // after the switch.
                id = dbHelper.weatherMessageInserter.insert(values2);
                break;
            }

            case CITY_SUBJECTS:
            // The id in the path is not passed to the inserter, so a city_subjects/7 insert stores
            // the same values as a plain city_subjects insert.
            case CITY_SUBJECTS_ID:{
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.citySubjectsInserter.insert(values2);
                break;
            }

            case WEATHER_NEWS:
            case WEATHER_NEWS_ID:{
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.weatherNewsInserter.insert(values2);
                break;
            }

            case SUBJECT_NEWS:
            case SUBJECT_NEWS_ID:{
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.subjectNewsInserter.insert(values2);
                break;
            }

            case WEATHER_WIDGET: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.weatherWidgetInserter.insert(values2);
                break;
            }

            case CITY_AQI: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.cityAqiInserter.insert(values2);
                break;
            }

            case WEATHER_ALERT: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.alertInserter.insert(values2);
                break;
            }

            case WEATHER_AUTOUPDATE: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.autoUpdateInserter.insert(values2);
                break;
            }

            case CITY_USUALCITY: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.usualCityInserter.insert(values2);
                break;
            }

            case CITY_ORDER: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.cityOrderInserter.insert(values2);
                break;
            }

            case CURRENT_HOUR: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.hourDataInserter.insert(values2);
                break;
            }

            case WEATHER_RAINNOTIFY: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.rainNotifyInserter.insert(values2);
                break;
            }

            case WEATHER_ALERTNOTIFY: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.alertNotifyInserter.insert(values2);
                break;
            }

            case WEATHER_INDEX: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.weatherIndexInserter.insert(values2);
                break;
            }

            case WEATHER_CANCEL_PUSH: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.cancelPushInserter.insert(values2);
                break;
            }

            case WEATHER_CONFIG: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.weatherConfigInserter.insert(values2);
                break;
            }

            case WEATHER_PUSHNOTIFY: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.pushNotifyInserter.insert(values2);
                break;
            }

            case BANNER: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.bannerInserter.insert(values2);
                break;
            }

            case LOCAL_CITY_NUM: {
                ContentValues values2 = new ContentValues(values);
                id = dbHelper.localCityNumInserter.insert(values2);
                break;
            }

            default: {
                // Unknown or unsupported URIs return null before the id check, so no change
                // notification is sent for them.
                WeatherLog.verbose(TAG, "insertInTransaction Unknown URL " + uri);
                return null;
            }
        }

        // A negative id means no row was added. Returning null tells the caller so, and no change
        // notice is sent.
        if (id < 0) {
            return null;
        }
        // The notification is sent only after a row exists, and before the result URI is built.
        notifyUriChanged();
        // Appends the new id to the request URI. For example, an insert into cityorder that yields
        // row 5 returns cityorder/5.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Builds the selection-argument array for id URIs whose clause puts _id=? first. The id lands
     * at index 0 and the caller's arguments follow. For example, ("4", ["x"]) gives ["4", "x"],
     * and ("4", null) gives ["4"].
     */
    public static String[] prependColumn(String col, String[] rest) {
        if (rest == null) {
            return new String[] { col };
        }
        // Makes one extra slot for the leading value, and arraycopy then shifts the caller's
        // arguments one place to the right.
        String[] ret = new String[rest.length + 1];
        ret[0] = col;
        System.arraycopy(rest, 0, ret, 1, rest.length);
        return ret;
    }

    @Override
    public final int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        // Stored first so that any notifyUriChanged call during this delete uses this URI.
        WeatherProviderUri = uri;
        // count grows only in the branches that select ids first and then delete one row at a
        // time. Those branches break to the return at the end, and every other branch returns
        // directly.
        int count = 0;
        long id;
        String where;

        // Most collection URIs select matching _id values with the caller's selection and then
        // delete each row by id. subject_news, weather_widget, weather_News, city_subjects and
        // localcitynum delete with the caller's selection in one statement. Id URIs delete the one
        // row named by the last path segment and ignore the caller's selection.
        switch (sURLMatcher.match(uri)) {
            case WEATHER_MESSAGE: {
                // Selects only _id using the caller's selection. A null selection matches every
                // row, so every row is then deleted.
                final Cursor cursor = database.query(WEATHER_MESSAGE_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        // Column 0 is _id, because sIdProjection selects only that column.
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        // Deleting by id means the caller's selection is evaluated once, by the
                        // query above, rather than once per delete. Each call adds the number of
                        // rows it removed, at most one here.
                        count += database.delete(WEATHER_MESSAGE_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    // If an exception stops the loop, the rows already deleted stay counted, and
                    // the partial count is returned after the switch.
                    WeatherLog.errorWithException(TAG, "deleteInTransaction Exception", e);
                } finally {
                    // Closing in finally releases the cursor whether the loop ended normally or
                    // through an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_MESSAGE_ID: {
                // parseId reads the trailing path segment as a long, and the '#' pattern has
                // already ensured it is digits. For example, weathermessage/12 deletes only row
                // 12.
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(WEATHER_MESSAGE_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case SUBJECT_NEWS: {
                // Deletes in one statement with the caller's selection and returns the row count
                // from SQLite. A null selection empties the table.
                return database.delete(SUBJECT_NEWS_TABLE, selection, selectionArgs);
            }

            case SUBJECT_NEWS_ID:{
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(SUBJECT_NEWS_TABLE, where, new String[] { String.valueOf(id) });
            }

            case WEATHER_WIDGET: {
                return database.delete(WEATHER_WIDGET_TABLE, selection, selectionArgs);
            }

            case WEATHER_WIDGET_ID:{
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(WEATHER_WIDGET_TABLE, where, new String[] { String.valueOf(id) });
            }

            case WEATHER_NEWS:
                WeatherLog.debug(TAG, "WEATHER_LIFE_NEWS  selection:" + selection + "    selectionArgs:" + selectionArgs);
                // Single-statement delete, like subject_news. Its return value is the row count,
                // and no notification is sent from this branch.
                return database.delete(WEATHER_NEWS_TABLE, selection, selectionArgs);
            case WEATHER_NEWS_ID:
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(WEATHER_NEWS_TABLE, where, new String[] { String.valueOf(id) });

            case CITY_SUBJECTS:
                // Same one-statement form, passing the caller's selection and arguments through
                // unchanged.
                return database.delete(CITY_SUBJECTS_TABLE, selection, selectionArgs);

            case CITY_SUBJECTS_ID:
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(CITY_SUBJECTS_TABLE, where, new String[] { String.valueOf(id) });

            case CITY_ORDER: {
                final Cursor cursor = database.query(CITYORDER_TABLE, sIdProjection, selection,
                        selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(CITYORDER_TABLE, where,
                                new String[] { String.valueOf(id) });
                        // Unlike the other id-loop branches, this one notifies after every deleted
                        // row. With three matching rows there are three cityorder notices and
                        // three base-URI notices, all sent before the method returns.
                        notifyUriChanged();
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction CITYORDER Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            // Removes one cityorder row by id without the per-row notification that the collection
            // branch sends.
            case CITY_ORDER_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(CITYORDER_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case CURRENT_HOUR: {
                final Cursor cursor = database.query(HOURDATA_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(HOURDATA_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction HOURDATA Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case CURRENT_HOUR_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(HOURDATA_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case CITY_AQI: {
                final Cursor cursor = database.query(CITYAQI_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(CITYAQI_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction CITYAQI Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case CITY_AQI_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(CITYAQI_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_ALERT: {
                final Cursor cursor = database.query(ALERT_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    // This loop also checks the cursor for null before stepping, as does the
                    // weather_index branch further down.
                    while (cursor != null && cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(ALERT_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction ALERT Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_ALERT_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                // Starting at 0 and adding the delete result gives the same value that delete
                // returns, namely the number of rows removed for this id.
                int alertCount = 0;
                alertCount += database.delete(ALERT_TABLE, where,
                        new String[]{String.valueOf(id)});
                return alertCount;
            }

            case WEATHER_PUSHNOTIFY: {
                final Cursor cursor = database.query(PUSHNOTIFY_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(PUSHNOTIFY_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction PUSH Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_PUSHNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(PUSHNOTIFY_TABLE, where, new String[] { String.valueOf(id) });
            }

            case BANNER: {
                final Cursor cursor = database.query(BANNER_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(BANNER_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    // Same select-then-delete pattern for banner, with its own log text if the
                    // loop throws.
                    WeatherLog.errorWithException(TAG, "deleteInTransaction BANNER Exception: ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case BANNER_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(BANNER_TABLE, where, new String[] { String.valueOf(id) });
            }

            // For autoupdate, cancel_push and weather_config, the id case comes before the
            // collection case. The order of case labels has no effect in a switch.
            case WEATHER_AUTOUPDATE_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(AUTOUPDATE_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_AUTOUPDATE: {
                final Cursor cursor = database.query(AUTOUPDATE_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(AUTOUPDATE_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction AUTOUPDATE Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_CANCEL_PUSH_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(CANCEL_PUSH_TABLE, where, new String[] { String.valueOf(id) });
            }

            case WEATHER_CANCEL_PUSH: {
                final Cursor cursor = database.query(CANCEL_PUSH_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(CANCEL_PUSH_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction CANCEL_PUSH Exception: ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_CONFIG_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(WEATHER_CONFIG_TABLE, where, new String[] { String.valueOf(id) });
            }

            case WEATHER_CONFIG: {
                final Cursor cursor = database.query(WEATHER_CONFIG_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(WEATHER_CONFIG_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction WEATHER_CONFIG Exception: ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            // usualcity rows matching the caller's selection are removed one id at a time, just as
            // for the tables above.
            case CITY_USUALCITY: {
                final Cursor cursor = database.query(USUALCITY_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(USUALCITY_TABLE, where,
                                new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction USUALCITY Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case CITY_USUALCITY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(USUALCITY_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_RAINNOTIFY: {
                final Cursor cursor = database.query(RAINNOTIFY_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(RAINNOTIFY_TABLE, where,
                                new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction RAINNOTIFY Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            // Same summed-return form as the alert id branch. The result is the number of
            // rainnotify rows removed for this id.
            case WEATHER_RAINNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                int rainNotifyCount = 0;
                rainNotifyCount += database.delete(RAINNOTIFY_TABLE, where,
                        new String[]{String.valueOf(id)});
                return rainNotifyCount;
            }

            case WEATHER_ALERTNOTIFY: {
                final Cursor cursor = database.query(ALERTNOTIFY_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(ALERTNOTIFY_TABLE, where,
                                new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "deleteInTransaction ALERTNOTIFY Exception", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_ALERTNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(ALERTNOTIFY_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_INDEX: {
                final Cursor cursor = database.query(WEATHER_INDEX_TABLE, sIdProjection,
                        selection, selectionArgs, null, null, null);
                try {
                    while (cursor != null && cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        where = BaseColumns._ID + "=?";
                        count += database.delete(WEATHER_INDEX_TABLE, where, new String[] { String.valueOf(id) });
                    }
                } catch (Exception e) {
                    // Only the exception message is logged here, without the stack trace that the
                    // other branches record through errorWithException.
                    WeatherLog.error(TAG, e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            case WEATHER_INDEX_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(WEATHER_INDEX_TABLE, where,
                        new String[] { String.valueOf(id) });
            }

            case LOCAL_CITY_NUM: {
                // localcitynum deletes in one statement, and its id form below deletes a single
                // row.
                return database.delete(LOCAL_CITY_NUM_TABLE, selection, selectionArgs);
            }

            case LOCAL_CITY_NUM_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.delete(LOCAL_CITY_NUM_TABLE, where, new String[] { String.valueOf(id) });
            }

            default: {
                // Unknown paths, and collections with no delete branch such as localweather,
                // currentcity, condition and authorization, remove nothing and report 0.
                WeatherLog.verbose(TAG, "deleteInTransaction Unknown URI: " + uri);
                return 0;
            }
        }

        // Reached only from the id-loop branches. It is the number of rows those loops removed
        // before finishing or failing.
        return count;
    }

    /**
     * Sets temperatureunit to 0 in localweather row 1 when the restore flag is true, then clears
     * the flag so that later queries skip the reset. query calls this before building its cursor,
     * so the first localweather read after the flag is set already sees 0.
     */
    public final void resetTemperatureUnit(final SQLiteDatabase database, final String[] projection) {
        // A null projection means all columns, so it counts as naming temperatureunit. A
        // projection without that column skips the reset and leaves the flag untouched.
        if(projection == null || Arrays.asList(projection).contains(KEY_TEMPERATUREUNIT)) {
            // Stays false if reading preferences throws, so a failed read never triggers the
            // reset.
            boolean isClear = false;
            try {
                // Mode 0 is Context.MODE_PRIVATE. When no value is stored, the default true
                // applies, so the first qualifying query on empty preferences performs the reset.
                isClear = getContext().getSharedPreferences(WEATHER_PROVIDER_RESTORE, 0).
                    getBoolean(WEATHER_PROVIDER_CLEAR, true);
            } catch (Exception e) {
                LogHelper.logMessage(e, new StringBuilder("getClear e :"), TAG);
            }
            if(isClear) {
                final ContentValues values = new ContentValues();
                values.put(KEY_TEMPERATUREUNIT, Integer.valueOf(0));
                // Writes through the database handle that query passes in, which is the same one
                // it then reads from. Only _id 1 is touched, and nothing changes if that row does
                // not exist.
                database.update(LOCALWEATHER_TABLE, values, SUFFIX_IDIS1, null);
                try {
                    SharedPreferences.Editor editor = getContext().getSharedPreferences(WEATHER_PROVIDER_RESTORE, 0).edit();
                    // Storing false makes later queries skip the reset until something stores true
                    // again. If this step throws, the exception is logged and the update above is
                    // not undone.
                    editor.putBoolean(WEATHER_PROVIDER_CLEAR, false);
                    editor.apply();
                } catch(Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("setClear e :"), TAG);
                }
            }
        }
    }

    @Override
    public final Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        // Reads through dbHelper's readable database, not through the inherited database field
        // that the InTransaction methods use.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // SQLiteQueryBuilder joins appendWhere text and the caller's selection as (appended) AND
        // (selection), with the appended part first. This is why id URIs bind the id as the first
        // selection argument.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final int match = sURLMatcher.match(url);
        // Never assigned below, so no query is limited.
        String limit = null;

        // Each branch names the table, adds any fixed filter and may refuse the caller. A branch
        // that returns null gives the caller a null cursor and no exception.
        switch (match) {
            case WEATHER_MESSAGE: {
                qb.setTables(WEATHER_MESSAGE_TABLE);
                WeatherLog.debug(TAG, "callingPackage: " + getCallingPackage());
                // Callers other than the weather apps only see messages from today on
                if (getCallingPackage() == null || !(
                        getCallingPackage().equals("com.vivo.weather")
                        || getCallingPackage().equals("com.vivo.weather.provider")
                        || getCallingPackage().equals("com.vivo.widgetweather")
                        || getCallingPackage().equals("com.vivo.carlauncher"))) {
                    AppSettings.getInstance(getContext());
                    long diffMilles = AppSettings.getTimeDiff(getContext());
                    WeatherLog.debug(TAG, "diffMilles is " + diffMilles);
                    // Adds the offset from AppSettings.getTimeDiff to the device clock, so the
                    // cutoff day follows that adjusted time rather than the raw clock.
                    long currentTimeMilles = System.currentTimeMillis() + diffMilles;
                    // Locale.ENGLISH keeps the output in ASCII digits. Removing the dashes turns
                    // yyyy-MM-dd into an eight-digit yyyyMMdd number.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String currentDate = df.format(new Date(currentTimeMilles)).replace("-", "");
                    WeatherLog.debug(TAG, "currentDate is " + currentDate);
                    // The day number is concatenated into the clause rather than bound, so it adds
                    // no selection argument and does not shift the caller's arguments. Rows whose
                    // date is on or after that day are kept.
                    qb.appendWhere("date>=" + currentDate);
                }
                break;
            }

            case WEATHER_MESSAGE_ID: {
                qb.setTables(WEATHER_MESSAGE_TABLE);
                // Replaces any caller arguments with just the id from the path. Segment 1 is the
                // id because the path has the form weathermessage/#.
                selectionArgs = new String[] {url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CITY_ORDER: {
                String appName = getCallingPackage();
                // Callers that AppSettings.isSystemApp rejects get a null cursor for cityorder and
                // for cityorder/#.
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(CITYORDER_TABLE);
                // System apps other than the two listed packages do not see rows whose added
                // column is 2. The two listed packages see every row.
                if (!"com.vivo.weather".equals(getCallingPackage()) && !"com.vivo.weather.provider".equals(getCallingPackage())) {
                    qb.appendWhere("added != 2");
                }
                break;
            }

            case CITY_ORDER_ID: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(CITYORDER_TABLE);
                // prependColumn keeps the caller's arguments after the id. For example,
                // cityorder/4 with selection name=? and arguments [x] queries (_id=?) AND (name=?)
                // with [4, x].
                selectionArgs = prependColumn(url.getPathSegments().get(1), selectionArgs);
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CITY_AQI: {
                // cityAQI has no caller check, so any caller reads all rows that match its own
                // selection.
                qb.setTables(CITYAQI_TABLE);
                break;
            }

            case WEATHER_INDEX: {
                qb.setTables(WEATHER_INDEX_TABLE);
                break;
            }

            case CITY_SUBJECTS: {
                qb.setTables(CITY_SUBJECTS_TABLE);
                break;
            }

            case CITY_SUBJECTS_ID: {
                qb.setTables(CITY_SUBJECTS_TABLE);
                // As with the other id forms that build a new array, only the id is bound here,
                // and the caller's own arguments are dropped.
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_NEWS: {
                qb.setTables(WEATHER_NEWS_TABLE);
                break;
            }

            case WEATHER_NEWS_ID: {
                qb.setTables(WEATHER_NEWS_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case SUBJECT_NEWS: {
                qb.setTables(SUBJECT_NEWS_TABLE);
                break;
            }

            case SUBJECT_NEWS_ID: {
                qb.setTables(SUBJECT_NEWS_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_WIDGET: {
                qb.setTables(WEATHER_WIDGET_TABLE);
                break;
            }

            case WEATHER_WIDGET_ID: {
                qb.setTables(WEATHER_WIDGET_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_CANCEL_PUSH: {
                qb.setTables(CANCEL_PUSH_TABLE);
                break;
            }

            case WEATHER_CANCEL_PUSH_ID: {
                qb.setTables(CANCEL_PUSH_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_CONFIG: {
                qb.setTables(WEATHER_CONFIG_TABLE);
                break;
            }

            case WEATHER_CONFIG_ID: {
                qb.setTables(WEATHER_CONFIG_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case BANNER: {
                qb.setTables(BANNER_TABLE);
                break;
            }

            case BANNER_ID: {
                qb.setTables(BANNER_TABLE);
                selectionArgs = new String[]{url.getPathSegments().get(1)};
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_INDEX_ID: {
                qb.setTables(WEATHER_INDEX_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CITY_AQI_ID: {
                qb.setTables(CITYAQI_TABLE);
                // Same id-first argument order as cityorder/#, so the caller's placeholders stay
                // bound after the id.
                selectionArgs = prependColumn(url.getPathSegments().get(1), selectionArgs);
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CURRENT_CONDITION: {
                // condition is readable here but has no insert, delete or update branch.
                qb.setTables(CURRENT_CONDITION_TABLE);
                break;
            }

            case CURRENT_CONDITION_ID: {
                qb.setTables(CURRENT_CONDITION_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CURRENT_CITY: {
                // currentcity is readable and updatable but has no insert or delete branch.
                qb.setTables(CURRENTCITY_TABLE);
                break;
            }

            case CURRENT_CITY_ID: {
                qb.setTables(CURRENTCITY_TABLE);
                selectionArgs = prependColumn(url.getPathSegments().get(1), selectionArgs);
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_ALERT: {
                // alert, autoupdate, usualcity and localweather are closed to callers that
                // isSystemApp rejects, in both their collection and id forms.
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(ALERT_TABLE);
                break;
            }

            case WEATHER_ALERT_ID: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(ALERT_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_AUTOUPDATE: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(AUTOUPDATE_TABLE);
                break;
            }

            case WEATHER_AUTOUPDATE_ID: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(AUTOUPDATE_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CITY_USUALCITY: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(USUALCITY_TABLE);
                break;
            }

            case CITY_USUALCITY_ID: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                qb.setTables(USUALCITY_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CURRENT_HOUR: {
                // hourdata has no caller check. Its id form further down uses prependColumn, like
                // cityAQI and currentcity.
                qb.setTables(HOURDATA_TABLE);
                break;
            }

            case WEATHER_RAINNOTIFY: {
                qb.setTables(RAINNOTIFY_TABLE);
                break;
            }

            case WEATHER_RAINNOTIFY_ID: {
                qb.setTables(RAINNOTIFY_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_ALERTNOTIFY: {
                qb.setTables(ALERTNOTIFY_TABLE);
                break;
            }

            case WEATHER_ALERTNOTIFY_ID: {
                qb.setTables(ALERTNOTIFY_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case CURRENT_HOUR_ID: {
                qb.setTables(HOURDATA_TABLE);
                selectionArgs = prependColumn(url.getPathSegments().get(1), selectionArgs);
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case LOCAL_WEATHER: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                // Runs the one-shot unit reset before the builder is used, so this very cursor
                // reflects the reset value.
                resetTemperatureUnit(db, projectionIn);
                qb.setTables(LOCALWEATHER_TABLE);
                break;
            }

            case LOCAL_WEATHER_ID: {
                String appName = getCallingPackage();
                if (!AppSettings.isSystemApp(getContext(), appName)) {
                    WeatherLog.debug(TAG, "is not SystemApp! appName" + getCallingPackage());
                    return null;
                }
                // The id form runs the same reset, and it still touches only row 1 regardless of
                // the id in the path.
                resetTemperatureUnit(db, projectionIn);
                qb.setTables(LOCALWEATHER_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case WEATHER_PUSHNOTIFY: {
                qb.setTables(PUSHNOTIFY_TABLE);
                break;
            }

            case WEATHER_PUSHNOTIFY_ID: {
                qb.setTables(PUSHNOTIFY_TABLE);
                selectionArgs = new String[] { url.getPathSegments().get(1) };
                qb.appendWhere(SUFFIX_ID_EQUAL);
                break;
            }

            case AUTHORIZATION: {
                // authorization can be read by any caller. It has no id form, and update is its
                // only other operation here.
                qb.setTables(AUTHORIZATION_TABLE);
                break;
            }

            case LOCAL_CITY_NUM: {
                qb.setTables(LOCAL_CITY_NUM_TABLE);
                break;
            }

            default: {
                // Reached for unknown paths and for id forms with no case here, such as
                // localcitynum/#, and returns a null cursor.
                WeatherLog.verbose(TAG, "WeatherProvider: The Uri is now availbale " + url);
                return null;
            }
        }

        // Double single quotes when their count is odd
        if (projectionIn != null && projectionIn.length > 0) {
            // Each projection entry is split on single quotes, and an even piece count has every
            // quote doubled. For example, a'b splits into 2 pieces and becomes a''b, while a'b'c
            // splits into 3 and is kept as is.
            String[] defaultProjections = new String[projectionIn.length];
            for (int i = 0; i < projectionIn.length; i++) {
                String col = projectionIn[i];
                if (col.split("'").length % 2 == 0) {
                    defaultProjections[i] = col.replace("'", "''");
                } else {
                    defaultProjections[i] = col;
                }
            }
            // The results go into a new array, so the caller's projection array is left unchanged.
            projectionIn = defaultProjections;
        }

        if (selection != null) {
            // The selection gets the same piece-count rule as each projection entry before it
            // reaches the builder.
            if (selection.split("'").length % 2 == 0) {
                selection = selection.replace("'", "''");
            }
        }

        // groupBy and having are null, and sortOrder and the possibly rewritten arguments pass
        // straight through.
        return qb.query(db, projectionIn, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public final int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stored first so that any notification tied to this update targets the matching table.
        WeatherProviderUri = uri;
        int count = 0;
        long id;
        String where;

        // Collection URIs update with the caller's selection and break to return count. Id URIs
        // update the single row named by the path and ignore the caller's selection and arguments.
        switch (sURLMatcher.match(uri)) {
            case WEATHER_MESSAGE: {
                // A null selection applies the values to every row of the table.
                count = database.update(WEATHER_MESSAGE_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_MESSAGE_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(WEATHER_MESSAGE_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CITY_ORDER: {
                // cityorder updates send no notification from this method, unlike the per-row
                // notices in the cityorder delete branch.
                count = database.update(CITYORDER_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_WIDGET: {
                count = database.update(WEATHER_WIDGET_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_WIDGET_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(WEATHER_WIDGET_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case SUBJECT_NEWS: {
                count = database.update(SUBJECT_NEWS_TABLE, values, selection, selectionArgs);
                break;
            }

            case SUBJECT_NEWS_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(SUBJECT_NEWS_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_NEWS: {
                count = database.update(WEATHER_NEWS_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_NEWS_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(WEATHER_NEWS_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CITY_SUBJECTS: {
                count = database.update(CITY_SUBJECTS_TABLE, values, selection, selectionArgs);
                break;
            }

            case CITY_SUBJECTS_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(CITY_SUBJECTS_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CITY_ORDER_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(CITYORDER_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CURRENT_HOUR: {
                count = database.update(HOURDATA_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_ALERTNOTIFY: {
                count = database.update(ALERTNOTIFY_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_ALERTNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(ALERTNOTIFY_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CURRENT_HOUR_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(HOURDATA_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case CITY_AQI: {
                count = database.update(CITYAQI_TABLE, values, selection, selectionArgs);
                break;
            }

            case CITY_AQI_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(CITYAQI_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            // Updates one localweather row by id and skips the lbsstate handling that the
            // collection branch does.
            case LOCAL_WEATHER_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(LOCALWEATHER_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case LOCAL_WEATHER: {
                try {
                    // Acts only when lbsstate disagrees with lbsEnabled. For example, with
                    // lbsEnabled true, lbsstate 0 sets it false and calls setLocateEnabled(false),
                    // and sending 0 again does nothing.
                    if(values.containsKey(KEY_LBSSTATE)) {
                        // A value that is not an Integer throws ClassCastException, which is
                        // caught below, and the table update still runs.
                        int lbs = (Integer) (values.get(KEY_LBSSTATE));
                        if ((lbs == 1 && !lbsEnabled) || (lbs != 1 && lbsEnabled)) {
                            lbsEnabled = lbs == 1 ? true : false;
                            WeatherLog.debug(TAG, "lbsstate changed\uff1a" + lbs);
                            if (lbsEnabled) {
                                // Turning location on calls locate through AppSettings rather than
                                // only flipping a stored setting.
                                AppSettings.getInstance(getContext()).locate();
                            } else {
                                AppSettings.getInstance(getContext()).setLocateEnabled(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException(TAG, "lbsstate changed occur exception", e);
                }
                // Runs whether or not the lbsstate handling threw, and stores lbsstate along with
                // the other values.
                count = database.update(LOCALWEATHER_TABLE, values, selection, selectionArgs);
                break;
            }

            case CURRENT_CITY: {
                count = database.update(CURRENTCITY_TABLE, values, selection, selectionArgs);
                break;
            }

            case CURRENT_CITY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(CURRENTCITY_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_ALERT: {
                count = database.update(ALERT_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_ALERT_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(ALERT_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_CANCEL_PUSH: {
                count = database.update(CANCEL_PUSH_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_CANCEL_PUSH_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(CANCEL_PUSH_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_CONFIG: {
                count = database.update(WEATHER_CONFIG_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_CONFIG_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(WEATHER_CONFIG_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case BANNER: {
                count = database.update(BANNER_TABLE, values, selection, selectionArgs);
                break;
            }

            case BANNER_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(BANNER_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_AUTOUPDATE: {
                count = database.update(AUTOUPDATE_TABLE, values, selection, selectionArgs);
                break;
            }

            case CITY_USUALCITY: {
                count = database.update(USUALCITY_TABLE, values, selection, selectionArgs);
                break;
            }

            case CITY_USUALCITY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(USUALCITY_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_AUTOUPDATE_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(AUTOUPDATE_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_RAINNOTIFY: {
                count = database.update(RAINNOTIFY_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_RAINNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(RAINNOTIFY_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_INDEX: {
                count = database.update(WEATHER_INDEX_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_INDEX_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(WEATHER_INDEX_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case WEATHER_PUSHNOTIFY: {
                count = database.update(PUSHNOTIFY_TABLE, values, selection, selectionArgs);
                break;
            }

            case WEATHER_PUSHNOTIFY_ID: {
                id = ContentUris.parseId(uri);
                where = BaseColumns._ID + "=?";
                return database.update(PUSHNOTIFY_TABLE, values, where,
                        new String[] { String.valueOf(id) });
            }

            case AUTHORIZATION: {
                // authorization updates pass the caller's selection through, as the other
                // collection branches do.
                count = database.update(AUTHORIZATION_TABLE, values, selection, selectionArgs);
                break;
            }

            // condition, the localcitynum forms, authorization's unregistered id path and unknown
            // paths change nothing and return 0.
            default: {
                WeatherLog.verbose(TAG, "updateInTransaction Unknown URL " + uri);
                return 0;
            }
        }

        // Reached only from the collection branches, and it is the number of rows the single
        // update changed.
        return count;
    }

    @Override
    public final String getType(Uri url) {
        // Every URI, known or not, reports a null MIME type.
        return null;
    }

    /**
     * Chooses the per-table URI from WeatherProviderUri, set by the latest insert, delete or
     * update, rather than from an argument. Id forms other than weather_widget/# match no case
     * here and only reach the base notification at the end.
     */
    @Override
    public final void notifyUriChanged() {
        switch (sURLMatcher.match(WeatherProviderUri)) {
            case WEATHER_MESSAGE:
                // A null observer argument means no registered observer is excluded from the
                // notice.
                getContext().getContentResolver().notifyChange(WeatherContract.WeatherMessage.CONTENT_URI, null);
                break;
            case WEATHER_INDEX:
                getContext().getContentResolver().notifyChange(WeatherContract.WeatherIndex.CONTENT_URI, null);
                break;
            case CITY_ORDER:
                getContext().getContentResolver().notifyChange(WeatherContract.CityOrder.CONTENT_URI, null);
                break;
            case CURRENT_CITY:
                getContext().getContentResolver().notifyChange(WeatherContract.CurrentCity.CONTENT_URI, null);
                break;
            case LOCAL_CITY_NUM:
                getContext().getContentResolver().notifyChange(WeatherContract.LocalCityNum.CONTENT_URI, null);
                break;
            case CITY_SUBJECTS:
                getContext().getContentResolver().notifyChange(WeatherContract.CitySubjects.CONTENT_URI, null);
                break;
            case WEATHER_NEWS:
                getContext().getContentResolver().notifyChange(WeatherContract.WeatherNews.CONTENT_URI, null);
                break;
            case SUBJECT_NEWS:
                getContext().getContentResolver().notifyChange(WeatherContract.SubjectNews.CONTENT_URI, null);
                break;
            case WEATHER_WIDGET:
            case WEATHER_WIDGET_ID:
                // weather_widget and weather_widget/# both notify the widget URI, so id-based
                // widget changes also reach its observers.
                getContext().getContentResolver().notifyChange(WeatherContract.WeatherWidget.CONTENT_URI, null);
                break;
            case CURRENT_HOUR:
                getContext().getContentResolver().notifyChange(WeatherContract.HourData.CONTENT_URI, null);
                break;
            case CITY_AQI:
                getContext().getContentResolver().notifyChange(WeatherContract.CityAqi.CONTENT_URI, null);
                break;
            case LOCAL_WEATHER:
                getContext().getContentResolver().notifyChange(WeatherContract.LocalWeather.CONTENT_URI, null);
                break;
            case WEATHER_ALERT:
                getContext().getContentResolver().notifyChange(WeatherContract.Alert.CONTENT_URI, null);
            case WEATHER_PUSHNOTIFY:
                getContext().getContentResolver().notifyChange(WeatherContract.PushNotify.CONTENT_URI, null);
                break;
            case WEATHER_AUTOUPDATE:
                getContext().getContentResolver().notifyChange(WeatherContract.AutoUpdate.CONTENT_URI, null);
                break;
            case CITY_USUALCITY:
                getContext().getContentResolver().notifyChange(WeatherContract.UsualCity.CONTENT_URI, null);
                break;
            case WEATHER_RAINNOTIFY:
                getContext().getContentResolver().notifyChange(WeatherContract.RainNotify.CONTENT_URI, null);
                break;
            case WEATHER_ALERTNOTIFY:
                getContext().getContentResolver().notifyChange(WeatherContract.AlertNotify.CONTENT_URI, null);
                break;
            case WEATHER_CANCEL_PUSH:
                getContext().getContentResolver().notifyChange(WeatherContract.CancelPush.CONTENT_URI, null);
            case WEATHER_CONFIG:
                getContext().getContentResolver().notifyChange(WeatherContract.WeatherConfig.CONTENT_URI, null);
                // weather_config changes also call AppSettings.sendDataChangeBroadcast after the
                // content notification.
                AppSettings.sendDataChangeBroadcast();
                break;
            case AUTHORIZATION:
                getContext().getContentResolver().notifyChange(WeatherContract.Authorization.CONTENT_URI, null);
                // authorization changes send the same broadcast after their own notification.
                AppSettings.sendDataChangeBroadcast();
                break;
            case BANNER:
                getContext().getContentResolver().notifyChange(WeatherContract.Banner.CONTENT_URI, null);
                break;
            default:
        }
        // Every call ends with a change notice on the contract's base URI, whatever the match.
        getContext().getContentResolver().notifyChange(WeatherContract.CONTENT_URI, null);
    }

    /**
     * Maps a URI to its table name. It returns null for unknown paths, for id forms other than
     * city_subjects, weather_News and subject_news, and for localweather, currentcity, condition
     * and authorization.
     */
    @Override
    public final String getTableName(Uri uri) {
        String table = null;
        switch (sURLMatcher.match(uri)) {
            case WEATHER_MESSAGE:
                table = WEATHER_MESSAGE_TABLE;
                break;
            case WEATHER_INDEX:
                table = WEATHER_INDEX_TABLE;
                break;
            case CITY_ORDER:
                table = CITYORDER_TABLE;
                break;
            case CITY_SUBJECTS:
            case CITY_SUBJECTS_ID:
                table = CITY_SUBJECTS_TABLE;
                break;
            case WEATHER_NEWS:
            case WEATHER_NEWS_ID:
                table = WEATHER_NEWS_TABLE;
                break;
            case SUBJECT_NEWS:
            case SUBJECT_NEWS_ID:
                table = SUBJECT_NEWS_TABLE;
                break;
            case WEATHER_WIDGET:
                table = WEATHER_WIDGET_TABLE;
                break;
            case CITY_AQI:
                table = CITYAQI_TABLE;
                break;
            case WEATHER_ALERT:
                table = ALERT_TABLE;
                break;
            case WEATHER_ALERTNOTIFY:
                table = ALERTNOTIFY_TABLE;
                break;
            case WEATHER_PUSHNOTIFY:
                table = PUSHNOTIFY_TABLE;
                break;
            case CURRENT_HOUR:
                table = HOURDATA_TABLE;
                break;
            case WEATHER_AUTOUPDATE:
                table = AUTOUPDATE_TABLE;
                break;
            case CITY_USUALCITY:
                table = USUALCITY_TABLE;
                break;
            case WEATHER_RAINNOTIFY:
                table = RAINNOTIFY_TABLE;
                break;
            case LOCAL_CITY_NUM:
                table = LOCAL_CITY_NUM_TABLE;
                break;
            case WEATHER_CANCEL_PUSH:
                table = CANCEL_PUSH_TABLE;
                break;
            case WEATHER_CONFIG:
                table = WEATHER_CONFIG_TABLE;
                break;
            case BANNER:
                table = BANNER_TABLE;
                break;
            default:
                // Logs and falls out of the switch with table still null.
                WeatherLog.verbose(TAG, "tableName Unknown URL " + uri);
        }
        return table;
    }
}
