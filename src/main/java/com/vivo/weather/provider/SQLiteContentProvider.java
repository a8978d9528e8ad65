/*
 * Wraps every write in a SQLite transaction, so subclasses only supply the table logic in the
 * *InTransaction methods. A single insert, update or delete opens its own transaction. applyBatch
 * opens one transaction for the whole list, and a per-thread flag makes the operations it calls
 * skip their own. Any write that touches a row sets a shared changed flag, and onEndTransaction
 * turns it into one notifyUriChanged call once the transaction has ended.
 */
package com.vivo.weather.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Base of a provider kept in one SQLite database. Each insert, update and delete runs the
 * subclass's *InTransaction method inside a transaction; bulkInsert and applyBatch run all of
 * their rows in one transaction. When anything changed, notifyUriChanged() is called once the
 * transaction has ended.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    protected SQLiteOpenHelper openHelper;
    protected SQLiteDatabase database;

    /**
     * This flag is shared by all threads, so one thread's onEndTransaction can also report a
     * change made by another thread's call.
     */
    private volatile boolean changed;
    /**
     * The flag is per thread, so only calls made by the thread inside applyBatch skip opening
     * their own transaction.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<Boolean>();

    public abstract SQLiteOpenHelper createDatabaseHelper(Context context);

    public abstract Uri insertInTransaction(Uri uri, ContentValues values);

    public abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    public abstract void notifyUriChanged();

    /** The table behind a list URI, or null when the URI takes no inserts. */
    public abstract String getTableName(Uri uri);

    @Override
    public boolean onCreate() {
        // Only the helper is made here; the database is opened on the first write, through
        // getWritableDatabase.
        openHelper = createDatabaseHelper(getContext());
        return true;
    }

    private boolean applyingBatch() {
        return Boolean.TRUE.equals(applyingBatch.get());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This branch is reached when a batch operation calls back into insert. The batch's
        // transaction is already open, so no nested one is started and no notification is sent
        // until the batch ends.
        if (applyingBatch()) {
            Uri result = insertInTransaction(uri, values);
            if (result != null) {
                changed = true;
            }
            return result;
        }
        Uri result;
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            result = insertInTransaction(uri, values);
            if (result != null) {
                changed = true;
            }
            database.setTransactionSuccessful();
        } finally {
            // If insertInTransaction throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back. The exception also skips onEndTransaction.
            database.endTransaction();
        }
        // Observers are told only after commit, so a re-query sees the new row.
        onEndTransaction();
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only inserts that return a URI are counted; three values with one null result give 2.
        int count = 0;
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (insertInTransaction(uri, value) != null) {
                    changed = true;
                    count++;
                }
                // yieldIfContendedSafely may end and restart the transaction to let waiting
                // threads run, so rows inserted before it stay committed even if a later row
                // throws.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (applyingBatch()) {
            int count = updateInTransaction(uri, values, selection, selectionArgs);
            if (count > 0) {
                changed = true;
            }
            return count;
        }
        int count;
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            if (count > 0) {
                changed = true;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (applyingBatch()) {
            int count = deleteInTransaction(uri, selection, selectionArgs);
            if (count > 0) {
                changed = true;
            }
            return count;
        }
        int count;
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            if (count > 0) {
                changed = true;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // Setting the flag inside try means the finally block always clears it.
            applyingBatch.set(Boolean.TRUE);
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
                // ContentProviderOperation.apply calls back into this provider's insert, update or
                // delete, which go straight to the *InTransaction methods. results is passed along
                // so operations can use values from earlier results.
                results[i] = operations.get(i).apply(this, results, i);
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            // The flag is cleared, then the transaction ends, rolling back if an operation threw.
            // onEndTransaction runs even in that case, so a change flagged before the failure is
            // still notified.
            applyingBatch.set(Boolean.FALSE);
            database.endTransaction();
            onEndTransaction();
        }
    }

    private void onEndTransaction() {
        if (changed) {
            // The flag is cleared before notifying, so each set of changes leads to a single
            // notification.
            changed = false;
            notifyUriChanged();
        }
    }
}
