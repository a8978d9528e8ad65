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

/**
 * Content provider over the city, hotcity and international_hotcity tables. Odd match codes
 * address a whole table. Even codes address a single row by the numeric id in the last path
 * segment.
 */
public class CityProvider extends ContentProvider {
    public static CityDBHelper cityDbHelper;
    public static final UriMatcher uriMatcher;
    public static final Uri cityUri = Uri.parse("content://com.vivo.weather.provider.city/city");
    public static final Uri hotCityUri = Uri.parse("content://com.vivo.weather.provider.city/hotcity");
    public static final Uri internationalHotCityUri = Uri.parse("content://com.vivo.weather.provider.city/international_hotcity");

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.vivo.weather.provider.city", "city", 1);
        uriMatcher.addURI("com.vivo.weather.provider.city", "city/#", 2);
        uriMatcher.addURI("com.vivo.weather.provider.city", "hotcity", 3);
        uriMatcher.addURI("com.vivo.weather.provider.city", "hotcity/#", 4);
        uriMatcher.addURI("com.vivo.weather.provider.city", "international_hotcity", 5);
        uriMatcher.addURI("com.vivo.weather.provider.city", "international_hotcity/#", 6);
    }

    /**
     * The id must come first because the "_id=?" from appendWhere precedes the caller's selection.
     * For example, id "7" with args {"a"} gives {"7", "a"}. Null args give {"7"}.
     */
    public static String[] prependToArgs(String str, String[] strArr) {
        if (strArr == null) {
            return new String[]{str};
        }
        String[] strArr2 = new String[(strArr.length + 1)];
        strArr2[0] = str;
        System.arraycopy(strArr, 0, strArr2, 1, strArr.length);
        return strArr2;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] contentValuesArr) {
        WeatherLog.verbose("CityProvider", "bulkInsert start uri=" + uri + " num=" + contentValuesArr.length);
        int i = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return 0;
            }
            writableDatabase.beginTransaction();
            try {
                int length = contentValuesArr.length;
                while (i < length) {
                    insert(uri, contentValuesArr[i]);
                    i++;
                }
                writableDatabase.setTransactionSuccessful();
                // Observers are notified once for the batch, before the transaction ends.
                getContext().getContentResolver().notifyChange(uri, null);
                i = length;
            } finally {
                writableDatabase.endTransaction();
            }
        }
        WeatherLog.verbose("CityProvider", "bulkInsert end uri=" + uri + " num=" + contentValuesArr.length);
        return i;
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) {
        WeatherLog.verbose("CityProvider", "delete begin....");
        int delete = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    delete = writableDatabase.delete("city", str, strArr);
                    break;
                case 2:
                    // Segment 1 is the row id that matched "#".
                    String str2 = uri.getPathSegments().get(1);
                    StringBuilder sb = new StringBuilder();
                    sb.append("_id=");
                    sb.append(str2);
                    // The caller's selection is wrapped in parentheses so an OR inside it cannot
                    // widen the _id restriction.
                    sb.append(
                            !TextUtils.isEmpty(str)
                                    ? " AND (" + str + ")" : "");
                    delete = writableDatabase.delete("city", sb.toString(), strArr);
                    break;
                case 3:
                    delete = writableDatabase.delete("hotcity", str, strArr);
                    break;
                case 4:
                    String str3 = uri.getPathSegments().get(1);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("_id=");
                    sb2.append(str3);
                    sb2.append(!TextUtils.isEmpty(str)
                            ? " AND (" + str + ")" : "");
                    delete = writableDatabase.delete("hotcity", sb2.toString(), strArr);
                    break;
                case 5:
                    delete = writableDatabase.delete("international_hotcity", str, strArr);
                    break;
                case 6:
                    String str4 = uri.getPathSegments().get(1);
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("_id=");
                    sb3.append(str4);
                    sb3.append(!TextUtils.isEmpty(str)
                            ? " AND (" + str + ")" : "");
                    delete = writableDatabase.delete("international_hotcity", sb3.toString(), strArr);
                    break;
                default:
                    WeatherLog.verbose("CityProvider", "delete Unknown URI" + uri);
                    return 0;
            }
            // Only reached for a matched URI. Unknown URIs return 0 without notifying.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return delete;
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME types are declared for these URIs.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        long replace;
        if (cityDbHelper != null) {
            if (contentValues == null) {
                WeatherLog.verbose("CityProvider", "Failed to insert, values is null");
                return null;
            }
            int match = uriMatcher.match(uri);
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            if (match == 1) { // city
                // The city table uses replace, so a row that conflicts on a unique key is replaced
                // rather than rejected. The other tables use plain insert. A row id of 0 or below
                // is treated as failure.
                replace = writableDatabase.replace("city", "N", contentValues);
                if (replace > 0) {
                    return ContentUris.withAppendedId(cityUri, replace);
                }
            } else if (match == 3) { //hotcity
                replace = writableDatabase.insert("hotcity", null, contentValues);
                if (replace > 0) {
                    return ContentUris.withAppendedId(hotCityUri, replace);
                }
            } else if (match == 5) { //international_hotcity
                replace = writableDatabase.insert("international_hotcity", null, contentValues);
                if (replace > 0) {
                    return ContentUris.withAppendedId(internationalHotCityUri, replace);
                }
            }
        }
        WeatherLog.verbose("CityProvider", "Failed to insert row into " + uri);
        return null;
    }

    @Override
    public final boolean onCreate() {
        // Returns true even if the helper is null. Every operation then returns null or 0.
        cityDbHelper = CityDBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        String[] prependToArgs;
        if (cityDbHelper != null) {
            SQLiteDatabase readableDatabase = cityDbHelper.getReadableDatabase();
            SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
            int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                    sQLiteQueryBuilder.setTables("city");
                    prependToArgs = strArr2;
                    break;
                case 2:
                    sQLiteQueryBuilder.setTables("city");
                    prependToArgs = prependToArgs(uri.getPathSegments().get(1), strArr2);
                    sQLiteQueryBuilder.appendWhere("_id=?");
                    break;
                case 3:
                    sQLiteQueryBuilder.setTables("hotcity");
                    prependToArgs = strArr2;
                    break;
                case 4:
                    sQLiteQueryBuilder.setTables("hotcity");
                    prependToArgs = prependToArgs(uri.getPathSegments().get(1), strArr2);
                    sQLiteQueryBuilder.appendWhere("_id=?");
                    break;
                case 5:
                    sQLiteQueryBuilder.setTables("international_hotcity");
                    prependToArgs = strArr2;
                    break;
                case 6:
                    sQLiteQueryBuilder.setTables("international_hotcity");
                    prependToArgs = prependToArgs(uri.getPathSegments().get(1), strArr2);
                    sQLiteQueryBuilder.appendWhere("_id=?");
                    break;
                default:
                    WeatherLog.verbose("CityProvider", "WeatherProvider: The Uri is now availbale ");
                    return null;
            }
            try {
                Cursor query = sQLiteQueryBuilder.query(readableDatabase, strArr,
                        str, prependToArgs, null, null, str2, null);
                // The cursor watches the queried URI, so the notifyChange calls in insert, update
                // and delete refresh it.
                query.setNotificationUri(getContext().getContentResolver(), uri);
                return query;
            } catch (Exception e) {
                WeatherLog.error("CityProvider", e.getMessage());
            }
        }
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        WeatherLog.verbose("CityProvider", "update begin....");
        int update = 0;
        if (cityDbHelper != null) {
            SQLiteDatabase writableDatabase = cityDbHelper.getWritableDatabase();
            // Same routing and selection rules as delete. Observers are notified only for a
            // matched URI.
            switch (uriMatcher.match(uri)) {
                case 1:
                    update = writableDatabase.update("city", contentValues, str, strArr);
                    break;
                case 2:
                    String str2 = uri.getPathSegments().get(1);
                    StringBuilder sb = new StringBuilder();
                    sb.append("_id=");
                    sb.append(str2);
                    sb.append(!TextUtils.isEmpty(str)
                            ? " AND (" + str + ")" : "");
                    update = writableDatabase.update("city", contentValues, sb.toString(), strArr);
                    break;
                case 3:
                    update = writableDatabase.update("hotcity", contentValues, str, strArr);
                    break;
                case 4:
                    String str3 = uri.getPathSegments().get(1);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("_id=");
                    sb2.append(str3);
                    sb2.append(!TextUtils.isEmpty(str)
                            ? " AND (" + str + ")" : "");
                    update = writableDatabase.update("hotcity", contentValues, sb2.toString(), strArr);
                    break;
                case 5:
                    update = writableDatabase.update("international_hotcity", contentValues, str, strArr);
                    break;
                case 6:
                    String str4 = uri.getPathSegments().get(1);
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("_id=");
                    sb3.append(str4);
                    sb3.append(!TextUtils.isEmpty(str)
                            ? " AND (" + str + ")" : "");
                    update = writableDatabase.update("international_hotcity", contentValues, sb3.toString(), strArr);
                    break;
                default:
                    WeatherLog.verbose("CityProvider", "update Unknown URI" + uri);
                    return 0;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return update;
    }
}
