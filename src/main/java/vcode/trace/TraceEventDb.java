/*
 * Defines the trace event database, named through SystemUtil.getProcessDBName from
 * VCodeTraceEvent.db, at version 7. It keeps one table per app id, named trace_event_ plus the id,
 * with the column set from columnArgs. onUpgrade brings older tables forward by adding columns
 * step by step, and onDowngrade drops every trace_event_ table. onCreate creates no table itself.
 */
package vcode.trace;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.LinkedHashMap;
import java.util.List;

public final class TraceEventDb extends com.vivo.vcodeimpl.db.wcdb.interf.b_2 {
    public static final String tag = RuleUtil.genTag(TraceEventDb.class);

    @Override
    public final String getDBName() {
        return "VCodeTraceEvent.db";
    }

    @Override
    public final String getTableName(String appId) {
        return "trace_event_" + appId;
    }

    @Override
    public final LinkedHashMap<String, String> columnArgs() {
        // Insertion order is kept, so columns come out in the order listed; every column the
        // upgrades add (rid, deleted, versionInfo, delay_time, st, te) appears here too.
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap<>(15);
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

    public TraceEventDb() {
        // The version number appears both in the super call and in the log message below, so the
        // two change together.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 7);
        String str = tag;
        LogUtil.d(str, "db version = 7");
    }

    /**
     * Only logs; no table is created in this method.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogUtil.d(tag, "Creating new TraceDB");
    }

    /**
     * newVersion is only logged, and the path is chosen from oldVersion alone. For example,
     * oldVersion 4 runs the steps for 5, 6 and 7, adding versionInfo, delay_time, st and te to
     * every trace_event_ table. oldVersion 1 first calls dropDb, then runs every later step.
     * oldVersion 7 or any unlisted value changes nothing.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String str = tag;
        LogUtil.i(str, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Cases fall through so every later upgrade step runs as well
        switch (oldVersion) {
            case 1:
                dropDb(db);
            case 2:
                LogUtil.d(str, "upgradeToVersion3");
                // Each step fetches the table list again, so it sees the tables left by earlier
                // steps, including after dropDb; a null or empty list skips the step.
                List<String> tableNameList = getAllTablesName(db, "trace_event_");
                if (tableNameList != null && tableNameList.size() != 0) {
                    for (String tableName : tableNameList) {
                        appendColumn(db, tableName, "rid", "TEXT");
                    }
                }
            case 3:
                LogUtil.d(str, "upgradeToVersion4");
                List<String> tableNameList2 = getAllTablesName(db, "trace_event_");
                if (tableNameList2 != null && tableNameList2.size() != 0) {
                    for (String tableName2 : tableNameList2) {
                        // The extra "0" argument is passed only for the integer and long columns:
                        // deleted, delay_time, st and te.
                        appendColumn(db, tableName2, "deleted", "INTEGER", "0");
                    }
                }
            case 4:
                LogUtil.d(str, "upgradeToVersion5");
                List<String> tableNameList3 = getAllTablesName(db, "trace_event_");
                if (tableNameList3 != null && tableNameList3.size() != 0) {
                    for (String tableName3 : tableNameList3) {
                        appendColumn(db, tableName3, "versionInfo", "TEXT");
                        appendColumn(db, tableName3, "delay_time", "INTEGER", "0");
                    }
                }
            case 5:
                LogUtil.d(str, "upgradeToVersion6");
                List<String> tableNameList4 = getAllTablesName(db, "trace_event_");
                if (tableNameList4 != null && tableNameList4.size() != 0) {
                    for (String tableName4 : tableNameList4) {
                        appendColumn(db, tableName4, "st", "LONG", "0");
                    }
                }
            case 6:
                LogUtil.d(str, "upgradeToVersion7");
                List<String> tableNameList5 = getAllTablesName(db, "trace_event_");
                if (tableNameList5 != null && tableNameList5.size() != 0) {
                    for (String tableName5 : tableNameList5) {
                        appendColumn(db, tableName5, "te", "INTEGER", "0");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops every trace_event_ table and then calls onCreate, which only logs; onCreate runs only
     * when at least one table existed, and both version arguments are ignored.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tableList = getAllTablesName(db, "trace_event_");
        if (tableList != null && tableList.size() != 0) {
            for (String tableName : tableList) {
                dropTable(db, tableName);
            }
            onCreate(db);
        }
    }
}
