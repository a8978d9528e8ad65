/*
 * Manages a per-process SQLite database of trace events, keeping one table per id named
 * "trace_event_" plus that id. getColumns gives the full column set for schema version 7.
 * onUpgrade brings older tables up to date by adding columns step by step. onDowngrade drops every
 * trace table. The readable and writable accessors log an SQLException and return null, so callers
 * must check for null.
 */
package trace.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.database.TableDbHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TraceDatabase extends TableDbHelper {

    public static final String TAG2 = RuleUtil.genTag(TraceDatabase.class);

    public TraceDatabase() {

        // The file name comes from the process and the base name; version 7 must match the last
        // upgrade step, and raising it needs a new case in onUpgrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
                "VCodeTraceEvent.db"), 7);
    }

    @Override
    public String getTableName(String id) {
        return "trace_event_" + id;
    }

    @Override
    public LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps insertion order, so columns come out in the order listed; the
        // columns added by the upgrade steps (rid, deleted, versionInfo, delay_time, st, te)
        // appear here too, so the full column set includes them.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>(15);
        map.put("event_id", "TEXT NOT NULL");
        map.put("tid", "TEXT");
        map.put("sid", "TEXT");
        map.put("params", "TEXT");
        map.put("pierce_params", "TEXT");
        map.put("pre_params", "TEXT");
        map.put("net_limit", "INTEGER");
        map.put("setup", "INTEGER");
        map.put("size", "LONG");
        map.put("no", "TEXT");
        map.put("ms", "TEXT");
        map.put("event_time", "LONG NOT NULL");
        map.put("st", "LONG DEFAULT 0");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER");
        map.put("versionInfo", "TEXT");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("te", "INTEGER DEFAULT 0");

        return map;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            // On SQLException the error is logged and null is returned instead of propagating.
            return super.getReadableDatabase();
        }catch (SQLException e){
            String msg = "SQLException: " + e;
            LogUtil.e(TAG2, msg);
        }
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {

            String msg = "SQLException: " + e;

            LogUtil.e(TAG2, msg);
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; no table is created here.
        LogUtil.d(TAG2, "Creating new TraceDB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Collects every table with the trace prefix; with none found nothing is dropped and
        // onCreate is not called.
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for(String tableName : tableList){
                TableDbHelper.dropTable(tableName,db);
            }
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cases fall through, e.g. oldVersion 4 runs upgradeToVersion5, 6 and 7 in that order, and
        // 7 or higher matches default and changes nothing.
        LogUtil.i(TAG2, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // Cases fall through so each older version runs every later upgrade step.
        switch (oldVersion) {
            case 1:
                // Version 1 tables are dropped first, then the later steps still run on whatever
                // trace tables remain.
                dropAllTables(db);
            case 2:
                upgradeToVersion3(db);
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            case 6:
                upgradeToVersion7(db);
            default:
                break;
        }
    }

    /**
     * Each upgrade step repeats one pattern: list all trace tables, then add the new columns to
     * each; a null or empty list skips the step.
     */
    private void upgradeToVersion3(SQLiteDatabase db){
        LogUtil.d(TAG2, "upgradeToVersion3");
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for(String tableName : tableList){
                TableDbHelper.addColumn(db, tableName, "rid", "TEXT");
            }
        }
    }


    private void upgradeToVersion4(SQLiteDatabase db){
        LogUtil.d(TAG2, "upgradeToVersion4");
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for(String tableName : tableList){
                TableDbHelper.addColumn(db, tableName, "deleted", "INTEGER");
            }
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db){

        LogUtil.d(TAG2, "upgradeToVersion5");
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for (String tableName : tableList) {
                TableDbHelper.addColumn(db, tableName, "versionInfo", "TEXT");
                // delay_time goes through addColumnWithDefault while versionInfo uses plain
                // addColumn.
                TableDbHelper.addColumnWithDefault(db, tableName, "delay_time", "INTEGER");
            }
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db){

        LogUtil.d(TAG2, "upgradeToVersion6");
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for (String tableName : tableList) {
                // st is declared LONG DEFAULT 0 in getColumns and is added here through
                // addColumnWithDefault.
                TableDbHelper.addColumnWithDefault(db, tableName, "st", "LONG");
            }
        }
    }


    private void upgradeToVersion7(SQLiteDatabase db){

        LogUtil.d(TAG2, "upgradeToVersion7");
        ArrayList<String> tableList =
                TableDbHelper.getAllTableNames("trace_event_", db);
        if (tableList != null && tableList.size() != 0) {
            for (String tableName : tableList) {
                // te is the newest column and is added by the final upgrade step.
                TableDbHelper.addColumnWithDefault(db, tableName, "te", "INTEGER");
            }
        }
    }


}
