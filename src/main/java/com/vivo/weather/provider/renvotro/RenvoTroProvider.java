/*
 * Exposes the renvotro table through a content provider. onCreate stores a RenvoTroDBHelper in a
 * static field that the other operations use, so it must run before any of them. Most operations
 * match the URI against two patterns: the collection, and the collection plus a numeric id. For
 * the id form, query, update and delete add "_id=?" and put the id in front of the caller's
 * arguments. A successful write notifies observers of the URI it was given, and a query registers
 * that URI on its cursor.
 */
package com.vivo.weather.provider.renvotro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import renvotro.RenvoTroDBHelper;
import app.weather.db.WeatherLog;

/**
 * Content provider over the single renvotro table. It serves the collection URI and the
 * collection URI with a numeric row id appended.
 */
public class RenvoTroProvider extends ContentProvider {
    private static final String TAG = "RenvoTroProvider";

    /**
     * Any URI not added in the static block matches as NO_MATCH, so it falls into the default
     * branches below.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static and null until onCreate runs, so every instance shares the helper assigned last.
     */
    public static RenvoTroDBHelper dbHelper;

    private static final int RENVOTRO = 1;

    private static final int RENVOTRO_ID = 2;

    private final static String FOREIGNCITYPATH = "renvotro";
    
    /**
     * The authority and path here must stay equal to those passed to addURI, because insert builds
     * the URIs it returns from this value.
     */
    public static final Uri contentUri = Uri.parse("content://com.vivo.weather.provider.renvotro/renvotro");

   /**
    * 声明一个静态实例化的 UriMatcher 对象
    * 
    * 作用使UrlMatcher的内容和 “content://com.vivo.weather.provider.renvotro/renvotro/"匹配
    */
   static {
       uriMatcher.addURI("com.vivo.weather.provider.renvotro", FOREIGNCITYPATH, RENVOTRO);
       // "#" matches digits only, so ".../renvotro/7" gives RENVOTRO_ID while ".../renvotro/abc"
       // gives NO_MATCH.
       uriMatcher.addURI("com.vivo.weather.provider.renvotro", FOREIGNCITYPATH + "/#", RENVOTRO_ID);
   }

    /**
     * 获得URI类型
     */
    @Override
    public final String getType(Uri uri) {
        // No MIME type is reported for any URI, matched or not.
        return null;
    }

    /**
     * 插入到数据表中
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        
        WeatherLog.verbose(TAG, "insert begin....uri = " + uri + ", values = " + values);

        // Only the plain collection URI can insert; an id URI is logged and gets null back without
        // a write.
        switch (uriMatcher.match(uri)) {

        case RENVOTRO:
            break;
        default:
            WeatherLog.verbose(TAG, "insert Unknown URI " + uri);
        return null;
        }

        // Copying means the caller's ContentValues is never modified, and a null argument becomes
        // an empty set.
        ContentValues contvalues = null;
        // 获取一条数据，如果没有数据则新建一个空数据
        if (values != null) {
            contvalues = new ContentValues(values);
        } else {
            contvalues = new ContentValues();
        }

        SQLiteDatabase dbRef = dbHelper.getWritableDatabase();
        // With empty values, the null-column hack "N" lets SQLite insert a row that sets only
        // column N to NULL.
        long rowId = dbRef.insert(FOREIGNCITYPATH, "N", contvalues);

        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return newUri;
        }
        WeatherLog.verbose(TAG, "Failed to insert row into " + uri);
        return null;
    }

    @Override
    public final boolean onCreate() {

        WeatherLog.debug(TAG, "onCreate");
        Context context = getContext();
        
        // The helper is kept in the static field that query, insert, bulkInsert, update and delete
        // read.
        dbHelper = RenvoTroDBHelper.getInstance(context);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder sQueryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {
        case RENVOTRO:
            sQueryBuilder.setTables(FOREIGNCITYPATH);
            break;

        case RENVOTRO_ID:
            sQueryBuilder.setTables(FOREIGNCITYPATH);
            // Segment 1 is the number after "renvotro", e.g. "7" for .../renvotro/7.
            String id = uri.getPathSegments().get(1);
            // SQLiteQueryBuilder puts the appendWhere clause before the caller's selection, so the
            // id must be the first argument: for .../renvotro/7, selection "city=?" and args
            // {"x"}, the args become {"7","x"}.
            if (selectionArgs == null) {
                selectionArgs = new String[]{id};
            } else {
                String[] newSelectionArgs = new String[selectionArgs.length + 1];
                newSelectionArgs[0] = id;
                System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                selectionArgs = newSelectionArgs;
            }
            sQueryBuilder.appendWhere("_id=?");
            break;
        default:
            // An unmatched URI returns null instead of throwing, so callers must check the cursor
            // for null.
            WeatherLog.verbose(TAG, "WeatherProvider: The Uri is now availbale ");
            return null;
        }

        String groupBy = null;
        String having = null;
        String limit = null;

        cursor = sQueryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
        // Registering the request URI lets this cursor observe the notifyChange calls that insert,
        // update and delete make for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numberInserted = 0;
        // A null array returns 0 with no notification, while an empty array still sends one
        // notification.
        if (db == null || values == null) {
            return 0;
        }

        // All inserts run in one transaction; each nested insert also sends its own notification,
        // followed by one final notification after the commit.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                insert(uri, cv);
                // The count rises once for each element handed to insert, whatever insert returns,
                // so three values give 3.
                ++numberInserted;
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception in
            // the loop rolls back every row inserted so far.
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return numberInserted;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        
        WeatherLog.verbose(TAG, "delete begin....");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case RENVOTRO:
            // A null selection makes SQLiteDatabase.delete remove every row and return the count
            // of rows removed.
            count = db.delete(FOREIGNCITYPATH, selection, selectionArgs);
            break;

        case RENVOTRO_ID:
            String noteId = uri.getPathSegments().get(1);
            // Selection "name=?" gives "_id=? AND (name=?)"; the parentheses stop an OR inside the
            // caller's clause from bypassing the id condition.
            count = db.delete(FOREIGNCITYPATH, "_id=?"
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(noteId, selectionArgs));
            break;
        default:
            WeatherLog.verbose(TAG, "delete Unknown URI" + uri);
            return 0;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        
        WeatherLog.verbose(TAG, "update begin....");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case RENVOTRO:
            // For the collection URI, a null selection updates every row.
            count = db.update(FOREIGNCITYPATH, values, selection, selectionArgs);
            break;

        case RENVOTRO_ID:
            String noteId = uri.getPathSegments().get(1);
            count = db.update(FOREIGNCITYPATH, values,
                    "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(noteId, selectionArgs));
            break;
        default:
            WeatherLog.verbose(TAG, "update Unknown URI" + uri);
            return 0;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a new array with first at index 0 followed by args, e.g. ("7", {"a","b"}) gives
     * {"7","a","b"}; null args give {"7"}.
     */
    private static String[] prependArg(String first, String[] args) {
        if (args == null) {
            return new String[]{first};
        }
        String[] result = new String[args.length + 1];
        result[0] = first;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }
}
