/*
 * Exposes three city tables (city, hotcity, international_hotcity) through a content provider,
 * each addressable as a whole table or as one row by numeric id. Each operation maps the URI with
 * a shared UriMatcher, opens the database through a static CityDBHelper set in onCreate, and runs
 * the matching SQLite call. Writes notify observers of the URI, and queries register that URI for
 * notifications. bulkInsert reuses insert inside a single transaction. If the helper is null,
 * every operation returns 0 or null without touching the database.
 */
package com.vivo.weather.provider.city;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.weather.db.WeatherLog;

import app.citydb.CityDBHelper;

public class CityProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance; assigned in onCreate and checked for null by each
     * operation.
     */
    public static CityDBHelper cityDbHelper;
    public static final UriMatcher uriMatcher;
    public static final Uri cityUri = Uri.parse("content://com.vivo.weather.provider.city/city");
    public static final Uri hotCityUri = Uri.parse("content://com.vivo.weather.provider.city/hotcity");
    public static final Uri internationalHotCityUri = Uri.parse("content://com.vivo.weather.provider.city/international_hotcity");

    static {
        // Odd codes address a whole table and even codes a single row. The # wildcard matches only
        // a number, so the id segment for even codes is numeric.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.vivo.weather.provider.city", "city", 1);
        uriMatcher.addURI("com.vivo.weather.provider.city", "city/#", 2);
        uriMatcher.addURI("com.vivo.weather.provider.city", "hotcity", 3);
        uriMatcher.addURI("com.vivo.weather.provider.city", "hotcity/#", 4);
        uriMatcher.addURI("com.vivo.weather.provider.city", "international_hotcity", 5);
        uriMatcher.addURI("com.vivo.weather.provider.city", "international_hotcity/#", 6);
    }

    /**
     * Places the id from the URI ahead of the caller's arguments because the appended _id=? clause
     * comes first in the WHERE. Example: id 12 with args [Paris] gives [12, Paris]; null args give
     * [12].
     */
    public static String[] prependToArgs(String id, String[] args) {
        if (args == null) {
            return new String[]{id};
        }
        String[] combined = new String[(args.length + 1)];
        combined[0] = id;
        System.arraycopy(args, 0, combined, 1, args.length);
        return combined;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        WeatherLog.verbose("CityProvider", "bulkInsert start uri=" + uri + " num=" + valuesArray.length);
        int i = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return 0;
            }
            // One transaction around all inserts means a thrown exception rolls back every row,
            // and the data is committed once instead of per row.
            writableDatabase.beginTransaction();
            try {
                int length = valuesArray.length;
                while (i < length) {
                    // Goes through insert so URI matching and the null check apply per row. A row
                    // that fails there returns null but does not stop the loop.
                    insert(uri, valuesArray[i]);
                    i++;
                }
                writableDatabase.setTransactionSuccessful();
                // Observers are notified once for the whole batch.
                getContext().getContentResolver().notifyChange(uri, null);
                // The count returned is the number of values passed in, not the number of rows
                // actually stored.
                i = length;
            } finally {
                writableDatabase.endTransaction();
            }
        }
        WeatherLog.verbose("CityProvider", "bulkInsert end uri=" + uri + " num=" + valuesArray.length);
        return i;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        WeatherLog.verbose("CityProvider", "delete begin....");
        int deleted = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    deleted = writableDatabase.delete("city", selection, selectionArgs);
                    break;
                case 2:
                    // Path segment 1 is the id, for example city/42 gives 42. The caller's
                    // selection is wrapped in parentheses so an OR inside it cannot widen the
                    // match beyond that row.
                    String cityId = uri.getPathSegments().get(1);
                    StringBuilder cityWhere = new StringBuilder();
                    cityWhere.append("_id=");
                    cityWhere.append(cityId);
                    cityWhere.append(
                            !TextUtils.isEmpty(selection)
                                    ? " AND (" + selection + ")" : "");
                    deleted = writableDatabase.delete("city", cityWhere.toString(), selectionArgs);
                    break;
                case 3:
                    deleted = writableDatabase.delete("hotcity", selection, selectionArgs);
                    break;
                case 4:
                    String hotCityId = uri.getPathSegments().get(1);
                    StringBuilder hotCityWhere = new StringBuilder();
                    hotCityWhere.append("_id=");
                    hotCityWhere.append(hotCityId);
                    hotCityWhere.append(!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ")" : "");
                    deleted = writableDatabase.delete("hotcity", hotCityWhere.toString(), selectionArgs);
                    break;
                case 5:
                    deleted = writableDatabase.delete("international_hotcity", selection, selectionArgs);
                    break;
                case 6:
                    String internationalHotCityId = uri.getPathSegments().get(1);
                    StringBuilder internationalHotCityWhere = new StringBuilder();
                    internationalHotCityWhere.append("_id=");
                    internationalHotCityWhere.append(internationalHotCityId);
                    internationalHotCityWhere.append(!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ")" : "");
                    deleted = writableDatabase.delete("international_hotcity", internationalHotCityWhere.toString(), selectionArgs);
                    break;
                default:
                    // Unknown URIs return 0 without notifying observers.
                    WeatherLog.verbose("CityProvider", "delete Unknown URI" + uri);
                    return 0;
            }
            // Observers are notified after any matched delete, even when no row was removed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deleted;
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        long rowId;
        if (cityDbHelper != null) {
            if (values == null) {
                WeatherLog.verbose("CityProvider", "Failed to insert, values is null");
                return null;
            }
            int match = uriMatcher.match(uri);
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            if (match == 1) { // city
                // City rows use replace, so a row that conflicts with an existing one on a unique
                // constraint is swapped in. The other tables use plain insert. N is the
                // null-column hack applied when values is empty.
                rowId = writableDatabase.replace("city", "N", values);
                // SQLite returns -1 on failure, so only a positive row id yields a result URI.
                if (rowId > 0) {
                    return ContentUris.withAppendedId(cityUri, rowId);
                }
            } else if (match == 3) { //hotcity
                rowId = writableDatabase.insert("hotcity", null, values);
                if (rowId > 0) {
                    return ContentUris.withAppendedId(hotCityUri, rowId);
                }
            } else if (match == 5) { //international_hotcity
                rowId = writableDatabase.insert("international_hotcity", null, values);
                if (rowId > 0) {
                    return ContentUris.withAppendedId(internationalHotCityUri, rowId);
                }
            }
        }
        // Single-row URIs (codes 2, 4, 6) and unmatched URIs fall through to here and return null.
        WeatherLog.verbose("CityProvider", "Failed to insert row into " + uri);
        return null;
    }

    @Override
    public final boolean onCreate() {
        // Stores the shared helper; operations open the database on demand through
        // getReadableDatabase or getWritableDatabase.
        cityDbHelper = CityDBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] args;
        if (cityDbHelper != null) {
            SQLiteDatabase readableDatabase = cityDbHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                    queryBuilder.setTables("city");
                    args = selectionArgs;
                    break;
                case 2:
                    queryBuilder.setTables("city");
                    args = prependToArgs(uri.getPathSegments().get(1), selectionArgs);
                    // The builder ANDs this clause ahead of the caller's selection, which is why
                    // the id is prepended to the arguments.
                    queryBuilder.appendWhere("_id=?");
                    break;
                case 3:
                    queryBuilder.setTables("hotcity");
                    args = selectionArgs;
                    break;
                case 4:
                    queryBuilder.setTables("hotcity");
                    args = prependToArgs(uri.getPathSegments().get(1), selectionArgs);
                    queryBuilder.appendWhere("_id=?");
                    break;
                case 5:
                    queryBuilder.setTables("international_hotcity");
                    args = selectionArgs;
                    break;
                case 6:
                    queryBuilder.setTables("international_hotcity");
                    args = prependToArgs(uri.getPathSegments().get(1), selectionArgs);
                    queryBuilder.appendWhere("_id=?");
                    break;
                default:
                    WeatherLog.verbose("CityProvider", "WeatherProvider: The Uri is now availbale ");
                    // Unmatched URIs return null without querying.
                    return null;
            }
            try {
                Cursor cursor = queryBuilder.query(readableDatabase, projection,
                        selection, args, null, null, sortOrder, null);
                // Registers the URI so that observers of the cursor hear the notifyChange calls
                // made for it by insert, update and delete.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            } catch (Exception e) {
                // Query errors are logged, and the caller receives null rather than an exception.
                WeatherLog.error("CityProvider", e.getMessage());
            }
        }
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        WeatherLog.verbose("CityProvider", "update begin....");
        int updated = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    updated = writableDatabase.update("city", values, selection, selectionArgs);
                    break;
                case 2:
                    // Same id and parenthesised-selection rule as delete. selectionArgs are passed
                    // unchanged because the id is written into the clause instead of being bound.
                    String cityId = uri.getPathSegments().get(1);
                    StringBuilder cityWhere = new StringBuilder();
                    cityWhere.append("_id=");
                    cityWhere.append(cityId);
                    cityWhere.append(!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ")" : "");
                    updated = writableDatabase.update("city", values, cityWhere.toString(), selectionArgs);
                    break;
                case 3:
                    updated = writableDatabase.update("hotcity", values, selection, selectionArgs);
                    break;
                case 4:
                    String hotCityId = uri.getPathSegments().get(1);
                    StringBuilder hotCityWhere = new StringBuilder();
                    hotCityWhere.append("_id=");
                    hotCityWhere.append(hotCityId);
                    hotCityWhere.append(!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ")" : "");
                    updated = writableDatabase.update("hotcity", values, hotCityWhere.toString(), selectionArgs);
                    break;
                case 5:
                    updated = writableDatabase.update("international_hotcity", values, selection, selectionArgs);
                    break;
                case 6:
                    String internationalHotCityId = uri.getPathSegments().get(1);
                    StringBuilder internationalHotCityWhere = new StringBuilder();
                    internationalHotCityWhere.append("_id=");
                    internationalHotCityWhere.append(internationalHotCityId);
                    internationalHotCityWhere.append(!TextUtils.isEmpty(selection)
                            ? " AND (" + selection + ")" : "");
                    updated = writableDatabase.update("international_hotcity", values, internationalHotCityWhere.toString(), selectionArgs);
                    break;
                default:
                    WeatherLog.verbose("CityProvider", "update Unknown URI" + uri);
                    // Unknown URIs return 0 without notification.
                    return 0;
            }
            // A notification is sent for every matched update, including ones that changed no
            // rows.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }
}
