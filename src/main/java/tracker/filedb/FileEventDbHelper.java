/*
 * Defines the encrypted database that stores file events, one table per event id named file_event_
 * plus the id, with the columns given by columnArgs. The base EncryptedDatabase drives the schema
 * callbacks. onUpgrade adds columns version by version up to version 6, onDowngrade drops every
 * event table, and database handles are opened through SqlCipherManager.
 */
package tracker.filedb;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.interf.EncryptedDatabase;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import sqlcipher.SqlCipherManager;

public final class FileEventDbHelper extends EncryptedDatabase {

    public static final String logTag = RuleUtil.genTag(FileEventDbHelper.class);

    public FileEventDbHelper() {
        // Schema version 6 must match the last step that onUpgrade applies.
        super(SystemUtil.getProcessDBName(
                TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 6);
        LogUtil.d(logTag, "FileDBHelper 6");
    }

    @Override
    public final String getTableName(String eventId) {
        return "file_event_" + eventId;
    }

    @Override
    public final String getDBName() {
        return "VCodeFileEvent.db";
    }

    @Override
    public final LinkedHashMap<String, String> columnArgs() {
        // A LinkedHashMap keeps insertion order, which sets the column order. file_id is unique
        // within a table, and file_retry, delay_time and deleted default to 0.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(8);
        columns.put("event_id", "TEXT");
        columns.put("url", "TEXT");
        columns.put("start_time", "LONG");
        columns.put("file_retry", "INTEGER DEFAULT 0");
        columns.put("file_id", "TEXT UNIQUE");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("params", "TEXT");
        columns.put("rid", "TEXT");
        columns.put("deleted", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogUtil.d(logTag, "create new File DB");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(logTag, StringUtil.concat("onUpgrade oldVersion :",
                oldVersion,
                ", newVersion: " + newVersion));
        // Each upgrade step falls through to the later ones; unknown versions are left alone
        switch (oldVersion) {
            // The cases fall through, so an old version runs every later step. Example: version 1
            // drops the database, then adds deleted, delay_time, params and rid; version 4 adds
            // delay_time, params and rid; version 5 adds only rid.
            case 1:dropDb(db);
            case 2:
            case 3: {
                LogUtil.d(logTag, "upgradeToVersion4");
                List<String> tables = getAllTablesName(db, "file_event_");
                if (tables != null && tables.size() != 0) {
                    for (String tableName : tables) {
                        appendColumn(db, tableName, "deleted", "INTEGER", "0");
                    }
                }
            }
            case 4: {
                LogUtil.d(logTag, "upgradeToVersion5");
                List<String> tables = getAllTablesName(db, "file_event_");
                if (tables != null && tables.size() != 0) {
                    for (String tableName : tables) {
                        // The four-argument appendColumn passes "0" as the default; params is
                        // added without one.
                        appendColumn(db, tableName, "delay_time", "INTEGER", "0");
                        appendColumn(db, tableName, "params", "TEXT");
                    }
                }
            }
            case 5:
                break;
            // Versions outside 1 to 5 return without changes.
            default:
                return;
        }

        LogUtil.d(logTag, "upgradeToVersion6");
        List<String> tables = getAllTablesName(db, "file_event_");
        if (tables != null && tables.size() != 0) {
            for (String tableName : tables) {
                appendColumn(db, tableName, "rid", "TEXT");
            }
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade drops all event tables and calls onCreate; when there are no tables,
        // nothing is done.
        List<String> tables = getAllTablesName(db, "file_event_");
        if (tables != null && tables.size() != 0) {
            for (String tableName : tables) {
                dropTable(db, tableName);
            }
            onCreate(db);
        }
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        try {
            // On SQLException a null database is returned instead of an exception, so callers must
            // check for null.
            return SqlCipherManager.getReadableDatabase2(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherManager.getWritableDatabase2(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }
}
