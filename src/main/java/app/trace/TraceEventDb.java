/*
 * Provides the encrypted SQLite database that stores trace events, built on EncryptedDatabase at
 * schema version 7. Events live in one table per country code, named "trace_event_" plus the code.
 * For that reason the downgrade and upgrade steps work on every table with that prefix, not on a
 * single fixed table. Opening goes through SqlCipherManager, and both open methods return null on
 * SQLException instead of throwing, so callers have to check the result. columnArgs lists the
 * column definitions, and the upgrade steps add the same columns to tables created under older
 * versions.
 */
package app.trace;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.interf.EncryptedDatabase;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import sqlcipher.SqlCipherManager;

public final class TraceEventDb extends EncryptedDatabase {
    /**
     * Log tag derived from this class and used by every log call here.
     */
    public static final String TAG = RuleUtil.genTag(TraceEventDb.class);

    public TraceEventDb() {
        // The file name passed here comes from SystemUtil.getProcessDBName, while getDBName
        // returns the plain base name.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 7);
        LogUtil.d(TAG, "db version = 7");
    }

    /**
     * Returns null rather than throwing when SQLCipher raises SQLException; getReadableDatabase
     * behaves the same way.
     */
    public SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherManager.getWritableDatabase2(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        try {
            return SqlCipherManager.getReadableDatabase2(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    public String getDBName() {
        return "VCodeTraceEvent.db";
    }

    /**
     * LinkedHashMap keeps insertion order, so the columns come out in the order listed. The
     * columns that onUpgrade adds (rid, deleted, versionInfo, delay_time, st, te) also appear
     * here, so a new column needs both an entry here and an upgrade step.
     */
    public LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap(15);
        columnArgs.put("event_id", "TEXT NOT NULL");
        columnArgs.put("tid", "TEXT");
        columnArgs.put("sid", "TEXT");
        columnArgs.put("params", "TEXT");
        columnArgs.put("pierce_params", "TEXT");
        columnArgs.put("pre_params", "TEXT");
        columnArgs.put("net_limit", "INTEGER");
        columnArgs.put("setup", "INTEGER");
        columnArgs.put("size", "LONG");
        columnArgs.put("no", "TEXT");
        columnArgs.put("ms", "TEXT");
        columnArgs.put("event_time", "LONG NOT NULL");
        columnArgs.put("st", "LONG DEFAULT 0");
        columnArgs.put("rid", "TEXT");
        columnArgs.put("deleted", "INTEGER");
        columnArgs.put("versionInfo", "TEXT");
        columnArgs.put("delay_time", "INTEGER DEFAULT 0");
        columnArgs.put("te", "INTEGER DEFAULT 0");
        return columnArgs;
    }

    /**
     * Creates no table itself and only logs.
     */
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "Creating new TraceDB");
    }

    /**
     * Discards data: every "trace_event_" table is dropped and then onCreate runs, which only
     * logs; if there are no such tables, nothing happens.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> list = this.getAllTablesName(db, "trace_event_");
        if (list != null && list.size() != 0) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                this.dropTable(db, name);
            }

            this.onCreate(db);
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // each step falls through so that all later upgrades are applied too
        switch (oldVersion) {
            // Example: from version 4 the steps for 4, 5 and 6 run, adding versionInfo,
            // delay_time, st and te; version 7 or higher matches no case and changes nothing.
            case 1:
                // From version 1, dropDb runs first, and then every later step runs on whatever
                // "trace_event_" tables remain.
                this.dropDb(db);
            case 2:
                LogUtil.d(TAG, "upgradeToVersion3");
                List<String> listv3 = this.getAllTablesName(db, "trace_event_");
                if (listv3 != null && listv3.size() != 0) {
                    Iterator iterator3 = listv3.iterator();

                    while (iterator3.hasNext()) {
                        String name = (String) iterator3.next();
                        this.appendColumn(db, name, "rid", "TEXT");
                    }
                }
            case 3:
                LogUtil.d(TAG, "upgradeToVersion4");
                List<String> listv4 = this.getAllTablesName(db, "trace_event_");
                if (listv4 != null && listv4.size() != 0) {
                    Iterator iterator4 = listv4.iterator();

                    while (iterator4.hasNext()) {
                        String name = (String) iterator4.next();
                        this.appendColumn(db, name, "deleted", "INTEGER", "0");
                    }
                }
            case 4:
                LogUtil.d(TAG, "upgradeToVersion5");
                List<String> listv5 = this.getAllTablesName(db, "trace_event_");
                if (listv5 != null && listv5.size() != 0) {
                    Iterator iterator5 = listv5.iterator();

                    while (iterator5.hasNext()) {
                        String name = (String) iterator5.next();
                        this.appendColumn(db, name, "versionInfo", "TEXT");
                        this.appendColumn(db, name, "delay_time", "INTEGER", "0");
                    }
                }
            case 5:
                LogUtil.d(TAG, "upgradeToVersion6");
                List<String> listv6 = this.getAllTablesName(db, "trace_event_");
                if (listv6 != null && listv6.size() != 0) {
                    Iterator iterator6 = listv6.iterator();

                    while (iterator6.hasNext()) {
                        String name = (String) iterator6.next();
                        this.appendColumn(db, name, "st", "LONG", "0");
                    }
                }
            case 6:
                LogUtil.d(TAG, "upgradeToVersion7");
                List<String> listv7 = this.getAllTablesName(db, "trace_event_");
                if (listv7 != null && listv7.size() != 0) {
                    Iterator iterator7 = listv7.iterator();

                    while (iterator7.hasNext()) {
                        String name = (String) iterator7.next();
                        this.appendColumn(db, name, "te", "INTEGER", "0");
                    }
                }
            default:
        }
    }

    /**
     * Country code "IN" gives "trace_event_IN"; the prefix must match the one that onDowngrade and
     * onUpgrade search for.
     */
    public String getTableName(String countryCode) {
        return "trace_event_" + countryCode;
    }
}
