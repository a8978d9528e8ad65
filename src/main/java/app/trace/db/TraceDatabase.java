/*
 * Describes the trace event tables for a SQLite helper: getColumns gives the column definitions in
 * order, getTableName builds each table name from the fixed prefix trace_event_ plus a suffix, and
 * the version hooks work over every table found under that prefix. Failures to open are logged and
 * turned into a null database rather than thrown. Upgrades run step by step from the stored
 * version, adding the columns that later versions introduced, while a downgrade drops the prefixed
 * tables.
 */
package app.trace.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import storage.TableDatabaseHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class TraceDatabase extends TableDatabaseHelper {
    public static final String logTag = RuleUtil.genTag(TraceDatabase.class);

    public TraceDatabase(String name, int version) {
        super(name, version);
    }

    @Override // storage.TableDatabaseHelper
    public final LinkedHashMap getColumns() {
        LinkedHashMap linkedHashMap = new LinkedHashMap(15);
        linkedHashMap.put("event_id", "TEXT NOT NULL");
        linkedHashMap.put("tid", "TEXT");
        linkedHashMap.put("sid", "TEXT");
        linkedHashMap.put("params", "TEXT");
        linkedHashMap.put("pierce_params", "TEXT");
        linkedHashMap.put("pre_params", "TEXT");
        linkedHashMap.put("net_limit", "INTEGER");
        linkedHashMap.put("setup", "INTEGER");
        linkedHashMap.put("size", "LONG");
        linkedHashMap.put("no", "TEXT");
        linkedHashMap.put("ms", "TEXT");
        linkedHashMap.put("event_time", "LONG NOT NULL");
        linkedHashMap.put("st", "LONG DEFAULT 0");
        linkedHashMap.put("rid", "TEXT");
        linkedHashMap.put("deleted", "INTEGER");
        linkedHashMap.put("versionInfo", "TEXT");
        linkedHashMap.put("delay_time", "INTEGER DEFAULT 0");
        linkedHashMap.put("te", "INTEGER DEFAULT 0");
        return linkedHashMap;
    }

    @Override // storage.TableDatabaseHelper
    public final String getTableName(String suffix) {
        return "trace_event_" + suffix;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.e(logTag, "SQLException: " + e);
            return null;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        LogUtil.d(logTag, "Creating new TraceDB");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        ArrayList tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
        if (tables == null || tables.size() == 0) {
            return;
        }
        Iterator it = tables.iterator();
        while (it.hasNext()) {
            TableDatabaseHelper.dropTable((String) it.next(), database);
        }
        onCreate(database);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.i(logTag, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // each step falls through to the next one
        switch (oldVersion) {
            case 1:
                // Version 1 data is dropped, not migrated; the later steps then run.
                ArrayList v1Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                if (v1Tables != null) {
                    Iterator v1Iterator = v1Tables.iterator();
                    while (v1Iterator.hasNext()) {
                        TableDatabaseHelper.dropTable((String) v1Iterator.next(), database);
                    }
                }
            case 2:
                LogUtil.d(logTag, "upgradeToVersion3");
                ArrayList v3Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                // Each step queries the table list again, so it sees the tables as the step before
                // left them; a null or empty list skips the step.
                if (v3Tables != null && v3Tables.size() != 0) {
                    Iterator v3Iterator = v3Tables.iterator();
                    while (v3Iterator.hasNext()) {
                        TableDatabaseHelper.addColumn(database, (String) v3Iterator.next(), "rid", "TEXT");
                    }
                }
            case 3:
                LogUtil.d(logTag, "upgradeToVersion4");
                ArrayList v4Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                if (v4Tables != null && v4Tables.size() != 0) {
                    Iterator v4Iterator = v4Tables.iterator();
                    while (v4Iterator.hasNext()) {
                        TableDatabaseHelper.addColumn(database, (String) v4Iterator.next(), "deleted", "INTEGER");
                    }
                }
            case 4:
                LogUtil.d(logTag, "upgradeToVersion5");
                ArrayList v5Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                if (v5Tables != null && v5Tables.size() != 0) {
                    Iterator v5Iterator = v5Tables.iterator();
                    while (v5Iterator.hasNext()) {
                        String str = (String) v5Iterator.next();
                        TableDatabaseHelper.addColumn(database, str, "versionInfo", "TEXT");
                        // The columns declared with a DEFAULT in getColumns are added through
                        // addColumnWithDefault rather than addColumn, here and in the next two
                        // steps.
                        TableDatabaseHelper.addColumnWithDefault(database, str, "delay_time", "INTEGER");
                    }
                }
            case 5:
                LogUtil.d(logTag, "upgradeToVersion6");
                ArrayList v6Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                if (v6Tables != null && v6Tables.size() != 0) {
                    Iterator v6Iterator = v6Tables.iterator();
                    while (v6Iterator.hasNext()) {
                        TableDatabaseHelper.addColumnWithDefault(database, (String) v6Iterator.next(), "st", "LONG");
                    }
                }
            case 6:
                LogUtil.d(logTag, "upgradeToVersion7");
                ArrayList v7Tables = TableDatabaseHelper.queryTableNames("trace_event_", database);
                if (v7Tables != null && v7Tables.size() != 0) {
                    Iterator v7Iterator = v7Tables.iterator();
                    while (v7Iterator.hasNext()) {
                        TableDatabaseHelper.addColumnWithDefault(database, (String) v7Iterator.next(), "te", "INTEGER");
                    }
                }
                break;
        }
    }
}
