/*
 * Base SQLiteOpenHelper for databases whose tables are built on demand from a subclass's column
 * map, not in onCreate. The static helpers run ALTER, DROP and sqlite_master queries, and log and
 * swallow SQL errors instead of throwing them. createTable rebuilds one table from getColumns in
 * insertion order. checkAndRecreateTable counts failures per table name in errorCounts and
 * rebuilds a table on its third reported failure. dropAllTables removes every user table through
 * dropTable.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TableDbHelper extends SQLiteOpenHelper {

    public final static String TAG = RuleUtil.genTag(TableDbHelper.class);

    /**
     * Maps a table name to an Integer failure count. It is read and written only inside
     * checkAndRecreateTable, and a count returns to 0 after its table is rebuilt.
     */
    public ConcurrentHashMap errorCounts = new ConcurrentHashMap();

    public abstract LinkedHashMap<String, String> getColumns();

    public abstract String getTableName(String timeCode);

    public TableDbHelper(final String dbName, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), dbName, null, version);
        TrackerConfigImpl.getInstance().getContext().getDatabasePath(dbName);
    }

    public static void addColumnWithDefault(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        try {
            // Table name, column name and type are spliced into the SQL as they are, so they must
            // be valid identifiers. Existing rows get 0 in the new column. A failure, such as a
            // column that already exists, is logged and swallowed.
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT 0";
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        try {
            // Same as addColumnWithDefault but with no default, so existing rows hold NULL in the
            // new column.
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    public static void dropTable(String tableName, SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Returns null when db is null, when sqlite_master has no tables, or when the query fails.
     * Otherwise it returns a list of the table names that start with prefix, which may be empty.
     */
    public static ArrayList getAllTableNames(String prefix, SQLiteDatabase db) {
        Cursor c = null;
        if (db == null) {
            return null;
        }
        try {
            c = db.query("sqlite_master", new String[]{"name"}, " type =? ", new String[]{"table"}, null, null, null);
            if (c == null || c.getCount() <= 0) {
                return null;
            }
            ArrayList names = new ArrayList();
            while (c.moveToNext()) {
                String name = c.getString(0);
                if (name.startsWith(prefix)) {
                    names.add(name);
                }
            }
            return names;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(c);
        }
    }

    public static boolean isTableExist(String tableName, SQLiteDatabase db) {
        boolean exist = false;
        if (tableName == null) {
            return false;
        } else {
            Cursor c = null;
            try {
                // Counts sqlite_master rows of type table with the trimmed name, so a padded name
                // such as " dns " still matches. Any query error yields false.
                c = db.query("sqlite_master", new String[]{"COUNT(*)"}, " type =? and name = ? ", new String[]{"table", tableName.trim()}, null, null, null);
                if (c.moveToNext()) {
                    int count = c.getInt(0);
                    if (count > 0) {
                        exist = true;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "isTableExist error " + e.getMessage());
                return exist;
            } finally {
                IoUtil.closeQuietly(c);
            }
            return exist;
        }
    }

    /**
     * Creates no tables when the database file is first made; tables appear only when createTable
     * is called.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public final void dropAllTables(SQLiteDatabase db) {
        Cursor c = null;

        String SQL_CREATE_TABLE;
        try {
            LogUtil.i(TAG, "dropDb " + this.getClass().getName());
            // sqlite_sequence is excluded because SQLite maintains it for AUTOINCREMENT keys and
            // will not drop it. Each name goes through dropTable, so one failed drop is logged and
            // the loop goes on. A failure of this query itself is not caught and reaches the
            // caller.
            c = db.query("sqlite_master",new String[]{"name"}, "type =? AND name != ?", new String[]{"table", "sqlite_sequence"}, null, null, null);
            if (c != null) {
                while(c.moveToNext()) {
                    SQL_CREATE_TABLE = c.getString(0);
                    dropTable(SQL_CREATE_TABLE, db);
                }
            }
        } finally {
            IoUtil.closeQuietly(c);
        }

    }


    // Counts errors per table; after three the table is dropped and created again.
    public final synchronized void checkAndRecreateTable(String tableName, SQLiteDatabase db) {
        try {
            Integer count;
            if (this.errorCounts == null) {
                this.errorCounts = new ConcurrentHashMap();
            }

            count = null;
            // Trace for one table: the first two errors store counts 1 and 2. The third reaches 3,
            // drops and rebuilds the table and stores 0, so the cycle starts again.
            count = (Integer) CollectionUtil.get(tableName, this.errorCounts);
            if (count == null) {
                count = 1;
            } else {
                count = count + 1;
            }

            if (count >= 3) {
                LogUtil.e(TAG, "delete and create table");
                dropTable(tableName, db);
                // If createTable throws, the catch skips the put below, so the stored count stays
                // at 2 and the next error tries the rebuild again.
                this.createTable(tableName, db);
                count = 0;
            }

            this.errorCounts.put(tableName, count);
        } catch (Exception e) {
            LogUtil.e(TAG, "checkError failed ", e);
        }

    }

    public final void createTable(String tableName, SQLiteDatabase db) {
        String TAG_DIALOG = "createTable: ";
        LogUtil.d(TAG, TAG_DIALOG + tableName);
        // The table is dropped first, so every call leaves an empty table with the current column
        // set.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        LinkedHashMap<String, String> columnMap = this.getColumns();
        // With an empty column map the table is only dropped and is not created again.
        if (!columnMap.isEmpty()) {
            String SQL_CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s(%s", tableName, "_id INTEGER PRIMARY KEY AUTOINCREMENT");
            StringBuilder sqls = new StringBuilder(SQL_CREATE_TABLE);
            // LinkedHashMap keeps the order of getColumns, so {host: TEXT, time: INTEGER} gives
            // CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,time
            // INTEGER);
            for (Iterator iterator = columnMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();

                sqls.append(",");
                sqls.append(entry.getKey());
                sqls.append(" ");
                sqls.append(entry.getValue());
            }

            String sql = sqls.append(");").toString();
            db.execSQL(sql);
        }
    }
}
