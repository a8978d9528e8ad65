/*
 * SQLite helper for the cached DNS host records, with one database file per process. It opens the
 * database through the storage context from FbeUtil and creates the dns_host table. It drops and
 * recreates that table on any version change, and deletes batches of records by row id in one
 * transaction. The static close helpers log and swallow failures, so cleanup in finally blocks
 * does not throw.
 */
package app.dns;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import log.dlog.DLog;
import sysutil.FbeUtil;

public final class HostDbHelper extends SQLiteOpenHelper {
    private static final String DB_TABLE = "dns_host";
    private static final String DB_NAME_PREFIX = "vhs_httpDns";
    private static final int DB_VERSION = 2;
    private static final String COLUMN_HOST = "host";
    private static final String COLUMN_IPS = "ips";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TTL = "ttl";
    private static final String COLUMN_MODE = "mode";
    private static final String COLUMN_KEY = "cache_key";
    private static final String COLUMN_ID = "id";
    public final String tableName;

    public HostDbHelper(Context context, String processName) {
        // A null or empty suffix opens vhs_httpDns.db; otherwise the suffix is inserted, as in
        // vhs_httpDns__push.db for suffix _push.
        super(FbeUtil.getStorageContext(context), processName == null || processName.isEmpty() ? "vhs_httpDns.db" : "vhs_httpDns_" + processName + ".db", null, DB_VERSION);
        // tableName is not the SQL table, which is dns_host in every query here; it only labels
        // log messages.
        tableName = DB_NAME_PREFIX + processName;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The clientIp column has no constant and is not written by the insert in
        // SaveHostRecordTask; a failed create is logged, not rethrown.
        String sql = "CREATE TABLE " + DB_TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_HOST + " TEXT," + COLUMN_IPS + " TEXT," + COLUMN_TYPE + " INTEGER," + COLUMN_TIME + " INTEGER," + COLUMN_TTL + " INTEGER," + COLUMN_MODE + " INTEGER," + COLUMN_KEY + " TEXT," + "clientIp TEXT" + ");";

        try {
            db.execSQL(sql);
        } catch (Exception exception) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "create db failed! " + tableName, exception);
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every cached row; the drop is committed in its own
        // transaction before onCreate rebuilds the empty table.
        if (oldVersion != newVersion) {
            try {
                db.beginTransaction();
                db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE + ";");
                db.setTransactionSuccessful();
                db.endTransaction();
                onCreate(db);
            } catch (Exception exception) {
                if (DLog.logEnabled) {
                    DLog.writeLog(6, "HostDBHelper", "upgrade db failed! " + tableName, exception);
                }
            }

        }
    }

    /**
     * Left empty so that opening with an older DB_VERSION keeps the existing file instead of
     * failing, as the SQLiteOpenHelper default would.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void closeDatabase(SQLiteDatabase db) {
        try {
            db.close();
        } catch (Throwable t) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "close db exception", t);
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Throwable t) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "close cursor exception", t);
            }
        }
    }

    /**
     * All deletes share one transaction: if any delete throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. An empty list commits nothing, and a record
     * whose id is still -1 matches no row.
     */
    public final void deleteRecords(ArrayList<HostRecord> invalidRecords) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (HostRecord record : invalidRecords) {
                db.delete("dns_host", "id = ? ", new String[]{String.valueOf(record.id)});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "delete record failed! " + tableName, e);
            }
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Throwable t) {
                    if (DLog.logEnabled) {
                        DLog.writeLog(6, "HostDBHelper", "endTransaction db exception", t);
                    }
                }

                // The database is closed after every batch, so each call reopens it.
                closeDatabase(db);
            }

        }

    }
}
