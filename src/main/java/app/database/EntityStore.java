/*
 * Keeps module events in per-module SQLite tables and caches each module's total and delayed row
 * counts, so callers rarely need to run COUNT(*). Single and batch inserts and deletes do their
 * table writes and cache updates together under one lock, then hand results to subclass hooks that
 * map rows and decide follow-up work. A cached count of zero, or a missing one, is treated as
 * unknown and reloaded from the table. Tables are created lazily: on a first insert, in initTable,
 * or while merging batch counts. Rows that a delete fails to remove are flagged with deleted = 1
 * so that a later clearDeletedRecords call can purge them.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import app.report.EventStatsRecorder;
import app.util.CollectionUtil;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.db.interf.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import httpdns.SdkUtils;

/**
 * Base store for entities kept in one table per module. Row counts are cached in memory:
 * countMap holds all rows, delayCountMap only rows with delay_time > 0.
 */
public abstract class EntityStore<T extends Entity, P extends TableDbHelper> {

    /**
     * Generated from the runtime class, so each subclass logs under its own tag.
     */
    public final String tag = RuleUtil.genTag(getClass());

    /**
     * Set by a field initializer, so createHelper runs during base-class construction, before any
     * subclass field initializer; an implementation must not rely on its own fields being set yet.
     */
    public final P dbHelper = createHelper();
    /**
     * Keyed by module id. A stored 0 is not trusted: getCount treats it like a missing entry and
     * recounts from the table. ConcurrentHashMap rejects null keys and values, so module ids put
     * here must be non-null.
     */
    public final Map<String, Integer> countMap = Collections.synchronizedMap(new ConcurrentHashMap<>());
    public final Map<String, Integer> delayCountMap = Collections.synchronizedMap(new ConcurrentHashMap<>());
    /**
     * Guards the read-then-write steps on both count maps together with the table writes in
     * insert, delete, initTable, insertBatch and deleteBatch; query and update run without it.
     */
    public final Object lock = new Object();
    /**
     * Counts onDeleteBatchComplete calls that reach the upload step; within this class it is reset
     * only there, on its tenth increment.
     */
    public final AtomicInteger uploadTimes = new AtomicInteger(0);

    /**
     * Writes one entity into the named table and returns its row id; callers treat only a value
     * above 0 as success.
     */
    public abstract int insertRow(@NonNull SQLiteDatabase sQLiteDatabase, @NonNull String str, @NonNull T t) throws Exception;

    public abstract P createHelper();

    /**
     * Called after the batch transaction has ended, outside the lock, with the current module id
     * and the number of rows inserted.
     */
    public abstract void onBatchInserted(@NonNull SQLiteDatabase sQLiteDatabase, String str, int i, List<T> list) throws Exception;

    public abstract void onBatchDeleted(@NonNull String str, int i) throws Exception;

    public abstract void onInserted(@NonNull SQLiteDatabase sQLiteDatabase, @NonNull T t, int i) throws Exception;

    public abstract void onDeleted(int i) throws Exception;

    public abstract int updateRow(@NonNull SQLiteDatabase sQLiteDatabase, @NonNull String str, @NonNull T t) throws Exception;

    /**
     * Receives the database, the resolved table name, and then the raw module id.
     */
    public abstract ArrayList queryRows(@NonNull SQLiteDatabase sQLiteDatabase, @NonNull String str, @NonNull String str2) throws Exception;

    /**
     * The flag is true when the cached row count has reached the module policy's upload count (see
     * onDeleteBatchComplete).
     */
    public abstract void uploadData(String str, boolean z);

    /**
     * Counts rows with a positive delay_time in the module's table. Returns 0 when db is null or
     * the query throws; a failure also asks the helper to check and rebuild the table, so 0 can
     * mean a freshly recreated table.
     */
    public final int countDelayed(String tableName, SQLiteDatabase db) {
        int delayedCount = 0;
        if (db == null) {
            return delayedCount;
        }
        P p = this.dbHelper;
        String tableName2 = p.getTableName(tableName);
        Cursor cursor = null;
        try {
            cursor = db.query(tableName2, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                delayedCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TableDbHelper.TAG, "get reguCount error from " + tableName2 + ", " + e.getMessage());
            p.checkAndRecreateTable(tableName2, db);
        } finally {
            // The cursor is closed on every path, including after a failed query.
            IoUtil.closeQuietly(cursor);
        }
        return delayedCount;
    }

    public final void insert(@NonNull T entity) {
        String str = this.tag;
        SdkUtils.logDebug(str, "insert " + entity.getType() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        // Runs before the try block, so anything it throws reaches the caller instead of the error
        // reporting below.
        entity.checkValid();
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            // A missing database is reported like a write failure, but recorded with error code 15
            // instead of the 3 used for exceptions.
            if (writableDatabase == null) {
                LogUtil.e(str, "insert get db error!!" + entity.getEventId());
                PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                EventStatsRecorder.getInstance().recordEventError(15, entity.getModuleId(), entity.getEventId());
                return;
            }
            String moduleId = entity.getModuleId();
            P p = this.dbHelper;
            String tableName = p.getTableName(moduleId);
            int rowId;
            // The count lookup, lazy table creation, insert and cache update form one step, so
            // concurrent inserts or deletes cannot lose each other's increments.
            synchronized (this.lock) {
                // getCount recounts from the table when the cache holds 0 or nothing, so 0 here
                // means the table is empty or absent.
                int count = getCount(entity.getModuleId());
                if (count == 0) {
                    if (!TableDbHelper.isTableExist(tableName, writableDatabase)) {
                        p.createTable(tableName, writableDatabase);
                        this.countMap.put(entity.getModuleId(), 0);
                        this.delayCountMap.put(entity.getModuleId(), 0);
                    }
                }
                // Read before the insert so the cached delayed count can be raised by exactly one
                // afterwards.
                int delayCount = getDelayCount(entity.getModuleId());
                rowId = insertRow(writableDatabase, tableName, entity);
                // Example: cached count 5, delayed 2, new row id 42 with delay_time 30 gives
                // entity id 42, countMap 6 and delayCountMap 3. A row id of 0 or less leaves both
                // caches unchanged.
                if (rowId > 0) {
                    Map<String, Integer> map = this.countMap;
                    count++;
                    entity.setId(rowId);
                    map.put(entity.getModuleId(), Integer.valueOf(count));
                    if (entity.getDelayTime() > 0) {
                        this.delayCountMap.put(entity.getModuleId(), Integer.valueOf(delayCount + 1));
                    }
                }
                SdkUtils.logDebug(str, "insert id= " + rowId + ", insert " + (rowId > 0)
                        + ", " + entity.getModuleId() + " curCount= " + count);
            }
            // Runs outside the lock and also after a failed insert, so implementations must check
            // rowId themselves.
            onInserted(writableDatabase, entity, rowId);
        } catch (Exception e) {
            LogUtil.e(str, e.getMessage());
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            EventStatsRecorder.getInstance().recordEventError(3, entity.getModuleId(), entity.getEventId());
        }
    }

    /**
     * Returns the number of rows removed, or -1 when the database is unavailable, the module count
     * is 0, or an exception occurs.
     */
    public final int delete(@NonNull T entity) {
        String str = this.tag;
        LogUtil.d(str, "delete " + entity.getType() + ", " + entity.getModuleId());
        entity.checkValid();
        String tableName = this.dbHelper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.w(str, "delete entity error, get db null");
                return -1;
            }
            synchronized (this.lock) {
                int count = getCount(entity.getModuleId());
                if (count == 0) {
                    LogUtil.i(str, "table not exist or empty");
                    return -1;
                }
                String[] strArr = {String.valueOf(entity.getId())};
                String str2 = tableName;
                int delete = writableDatabase.delete(str2, "_id =? ", strArr);
                // Example: count 7 and one row removed stores 6; the delayed count is lowered only
                // when the entity carries delay_time > 0.
                if (delete > 0) {
                    int i = count - delete;
                    this.countMap.put(entity.getModuleId(), Integer.valueOf(i));
                    if (entity.getDelayTime() > 0) {
                        this.delayCountMap.put(entity.getModuleId(), Integer.valueOf(getDelayCount(entity.getModuleId()) - delete));
                    }
                    count = i;
                } else {
                    // Nothing was removed, so the row is flagged deleted = 1 for a later
                    // clearDeletedRecords pass and error 16 is recorded.
                    markDeleted(writableDatabase, str2, entity);
                    EventStatsRecorder.getInstance().recordModuleError(16, entity.getModuleId());
                }
                LogUtil.d(str, "delete id= " + delete + ", del " + (delete > 0)
                        + ", " + entity.getModuleId() + " curCount= " + count);
                // Runs inside the lock and is also called with 0.
                onDeleted(delete);
                return delete;
            }
        } catch (Exception e) {
            LogUtil.e(str, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
            EventStatsRecorder.getInstance().recordModuleError(16, entity.getModuleId());
            return -1;
        }
    }

    /**
     * Returns null when the database cannot be opened or the module count is 0, otherwise whatever
     * queryRows returns. No lock is taken, so the count may change between the check and the read.
     */
    public final List<T> query(@NonNull String moduleId) {
        P p = this.dbHelper;
        String str = this.tag;
        LogUtil.d(str, "query entities " + moduleId);
        List<T> list = null;
        try {
            SQLiteDatabase writableDatabase = p.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.i(str, "Get db error");
                return null;
            }
            if (getCount(moduleId) == 0) {
                LogUtil.i(str, "table not exist or empty");
                return null;
            }
            list = queryRows(writableDatabase, p.getTableName(moduleId), moduleId);
            StringBuilder o2 = new StringBuilder("query entities ");
            o2.append(moduleId);
            o2.append(" result.size = ");
            o2.append(list == null ? 0 : list.size());
            o2.append(", ");
            o2.append(moduleId);
            o2.append(" curCount= ");
            o2.append(getCount(moduleId));
            LogUtil.d(str, o2.toString());
            return list;
        } catch (Exception e) {
            LogUtil.e(str, "query error " + moduleId + e.getMessage());
            return list;
        }
    }

    /**
     * Prepares a module's table and refreshes both cached counts: a new table starts at 0, while
     * an existing one is recounted from the database, overwriting whatever was cached.
     */
    public final void initTable(String moduleId) {
        String str = this.tag;
        LogUtil.d(str, "init db " + moduleId);
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.e(str, "open db error!!! return.");
                return;
            }
            String tableName = this.dbHelper.getTableName(moduleId);
            synchronized (this.lock) {
                P p = this.dbHelper;
                if (!TableDbHelper.isTableExist(tableName, writableDatabase)) {
                    p.createTable(tableName, writableDatabase);
                    this.countMap.put(moduleId, 0);
                    this.delayCountMap.put(moduleId, 0);
                } else {
                    this.countMap.put(moduleId, Integer.valueOf(countFromDb(moduleId, writableDatabase)));
                    this.delayCountMap.put(moduleId, Integer.valueOf(countDelayed(moduleId, writableDatabase)));
                }
            }
        } catch (Exception e) {
            LogUtil.e(str, "init table error " + moduleId, e);
        }
    }

    /**
     * Purges rows flagged deleted = 1 and lowers the cached total by the number removed, then
     * flags every listed entity so any still present is purged next time. The delayed count is not
     * adjusted here; deleteBatch calls this while holding the lock.
     */
    public final void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, String moduleId, @NonNull List<T> entities) {
        // Read before the delete: if read afterwards while the cache held 0, the recount would
        // already exclude the purged rows and they would be subtracted twice.
        int curCount = getCount(moduleId);
        int delete = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        StringBuilder sb = new StringBuilder();
        sb.append("clearDeletedRecords ");
        sb.append(delete);
        LogUtil.d(this.tag, sb.toString());
        if (delete > 0) {
            this.countMap.put(moduleId, Integer.valueOf(curCount - delete));
        }
        for (T entity : entities) {
            markDeleted(db, tableName, entity);
        }
    }

    /**
     * Reports each entity's rid with the given code only while PCConnUtil reports a connection and
     * the list is non-empty; otherwise does nothing.
     */
    public final void reportFailures(List<T> entityList, int result, String msg) {
        if (PCConnUtil.isConnection() && !CollectionUtil.isEmpty(entityList)) {
            for (T entity : entityList) {
                PCConnUtil.eventReport(entity.getRid(), result, msg);
            }
        }
    }

    /**
     * COUNT(*) over all rows of the module's table, with the same fallbacks as countDelayed: 0 for
     * a null database or a failed query, plus a table check after a failure.
     */
    public final int countFromDb(String str, SQLiteDatabase sQLiteDatabase) {
        if (sQLiteDatabase == null) {
            return 0;
        }
        P p = this.dbHelper;
        String tableName = p.getTableName(str);
        int i = 0;
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query(tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TableDbHelper.TAG, "get count error from " + tableName + ", " + e.getMessage());
            p.checkAndRecreateTable(tableName, sQLiteDatabase);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return i;
    }

    /**
     * Sets deleted = 1 on the row with the entity's id; if no row changes, only a warning is
     * logged.
     */
    public final void markDeleted(@NonNull SQLiteDatabase database, @NonNull String str, @NonNull T t) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("deleted", 1);
        if (database.update(str, contentValues, "_id =?", new String[]{String.valueOf(t.getId())}) <= 0) {
            LogUtil.w(this.tag, "markDeletedFlag fail " + t.getEventId());
        }
    }

    /**
     * Works like getCount for delayed rows. Example: a cached 0 triggers a COUNT with delay_time >
     * 0, say 4, which is stored and returned. Because 0 means unknown, a module with no delayed
     * rows is recounted on every call.
     */
    public final int getDelayCount(String moduleId) {
        Map<String, Integer> map = this.delayCountMap;
        Integer cached = CollectionUtil.getValue(moduleId, map);
        if (cached == null || cached.intValue() == 0) {
            map.put(moduleId, Integer.valueOf(countDelayed(moduleId, this.dbHelper.getWritableDatabase())));
        }
        return CollectionUtil.getValue(moduleId, map);
    }

    /**
     * Rewrites the row through updateRow without taking the lock and skips the write when the
     * module count is 0. Row counts do not change, so the caches stay untouched, and the result is
     * only logged.
     */
    public final void update(@NonNull T entity) {
        String str = this.tag;
        LogUtil.d(str, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.checkValid();
        String moduleId = entity.getModuleId();
        P p = this.dbHelper;
        String tableName = p.getTableName(moduleId);
        try {
            SQLiteDatabase writableDatabase = p.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.w(str, "delete entity error, get db null");
                return;
            }
            int count = getCount(entity.getModuleId());
            if (count == 0) {
                LogUtil.i(str, "table not exist or empty");
                return;
            }
            int updated = updateRow(writableDatabase, tableName, entity);
            if (updated > 0) {
                LogUtil.d(str, "update success ! count = " + updated);
            } else {
                LogUtil.i(str, "update fail !");
            }
            StringBuilder o = new StringBuilder("update id = ");
            o.append(entity.getId());
            o.append(", update ");
            o.append(updated > 0);
            o.append(", ");
            o.append(entity.getModuleId());
            o.append(" curCount= ");
            o.append(count);
            LogUtil.d(str, o.toString());
        } catch (Exception e) {
            LogUtil.e(str, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
        }
    }

    /**
     * Folds per-module batch tallies into the caches after the batch has been written. Example:
     * countMap {a:5} and insertCounts {a:3} give 8. For a module with no cached entry, getCount
     * loads the total from the table, which already holds the batch rows, so the tally is not
     * added again. If that total is still 0 and the table is missing, the table is created and
     * both caches are set to 0.
     */
    public final void mergeCounts(SQLiteDatabase db, ArrayMap<String, Integer> insertCounts, ArrayMap<String, Integer> delayCounts) {
        int insertTotal = insertCounts.size();
        String str = this.tag;
        Map<String, Integer> map = this.delayCountMap;
        if (insertTotal > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(str, " batch count : " + JsonUtil.map2json(insertCounts));
            }
            for (Map.Entry<String, Integer> entry : insertCounts.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                Map<String, Integer> map2 = this.countMap;
                Integer num = map2.get(key);
                if (num == null) {
                    P p = this.dbHelper;
                    if (Integer.valueOf(getCount(key)).intValue() == 0) {
                        String tableName = p.getTableName(key);
                        if (!TableDbHelper.isTableExist(p.getTableName(key), db)) {
                            p.createTable(tableName, db);
                            map2.put(key, 0);
                            map.put(key, 0);
                        }
                    }
                } else {
                    map2.put(key, Integer.valueOf(num.intValue() + value.intValue()));
                }
            }
        }
        // Delayed tallies are merged the same way; a module with no entry is loaded through
        // getDelayCount instead.
        if (delayCounts.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(str, " batch count : " + JsonUtil.map2Str(delayCounts));
            }
            for (Map.Entry<String, Integer> entry2 : delayCounts.entrySet()) {
                String key2 = entry2.getKey();
                Integer value2 = entry2.getValue();
                Integer num2 = map.get(key2);
                if (num2 == null) {
                    getDelayCount(key2);
                } else {
                    map.put(key2, Integer.valueOf(num2.intValue() + value2.intValue()));
                }
            }
        }
    }

    /**
     * Inserts a list that may span several modules in one transaction, each row going to its own
     * module's table. curModuleId is used only for logging, error records and onBatchInserted.
     */
    public final void insertBatch(@NonNull List<T> dataList) {
        int totalSuccess;
        String curModuleId = ModuleManager.getCurrentModuleId();
        if (curModuleId == null) {
            curModuleId = "";
        }
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.e(this.tag, "insert get db error!!" + curModuleId);
                reportFailures(dataList, 4, "db error");
                EventStatsRecorder.getInstance().recordModuleError(15, curModuleId);
                return;
            }
            synchronized (this.lock) {
                ArrayMap<String, Integer> arrayMap = new ArrayMap<>();
                ArrayMap<String, Integer> arrayMap2 = new ArrayMap<>();
                writableDatabase.beginTransaction();
                Iterator<T> it = dataList.iterator();
                totalSuccess = 0;
                // A row whose insertRow returns 0 or less is skipped without aborting the
                // transaction. Successful rows are tallied per module in arrayMap and, when
                // delay_time > 0, also in arrayMap2.
                while (it.hasNext()) {
                    T entity = it.next();
                    String moduleId = entity.getModuleId();
                    int rowId = insertRow(writableDatabase, this.dbHelper.getTableName(moduleId), entity);
                    if (rowId > 0) {
                        entity.setId(rowId);
                        totalSuccess++;
                        Integer num = arrayMap.get(moduleId);
                        if (num == null) {
                            num = 0;
                        }
                        arrayMap.put(moduleId, Integer.valueOf(num.intValue() + 1));
                        if (entity.getDelayTime() > 0) {
                            Integer num2 = arrayMap2.get(moduleId);
                            if (num2 == null) {
                                num2 = 0;
                            }
                            arrayMap2.put(moduleId, Integer.valueOf(num2.intValue() + 1));
                        }
                    }
                }
                // Marks the batch for commit; mergeCounts runs only after the transaction ends, so
                // any count it reads from the table sees the committed rows.
                writableDatabase.setTransactionSuccessful();
                if (writableDatabase.inTransaction()) {
                    writableDatabase.endTransaction();
                }
                mergeCounts(writableDatabase, arrayMap, arrayMap2);
                LogUtil.d(this.tag, "insert count= " + dataList.size() + ", success " + totalSuccess);
            }
            onBatchInserted(writableDatabase, curModuleId, totalSuccess, dataList);
        } catch (Exception e) {
            LogUtil.e(this.tag, e.getMessage());
            reportFailures(dataList, 4, "db error");
            EventStatsRecorder.getInstance().recordBatchError(curModuleId, 3, dataList.size());
        } finally {
            // Make sure a transaction left open by a failure is closed.
            if (writableDatabase != null && writableDatabase.inTransaction()) {
                writableDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns the cached row count. A null or 0 entry triggers a COUNT on a newly obtained
     * writable database, and the result is stored back, so an empty table costs one query per
     * call.
     */
    public final int getCount(String moduleId) {
        Map<String, Integer> map = this.countMap;
        Integer cached = CollectionUtil.getValue(moduleId, map);
        if (cached == null || cached.intValue() == 0) {
            map.put(moduleId, Integer.valueOf(countFromDb(moduleId, this.dbHelper.getWritableDatabase())));
        }
        return CollectionUtil.getValue(moduleId, map);
    }

    /**
     * Deletes the listed entities with one IN query. Returns the rows removed, or -1 when the
     * database is unavailable, the module count is 0, or an exception occurs.
     */
    public final int deleteBatch(@NonNull String moduleId, @NonNull List<T> entities) {
        String tableName = this.dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                LogUtil.w(this.tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (this.lock) {
                int curCount = getCount(moduleId);
                int delayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(this.tag, "table not exist or empty");
                    return -1;
                }
                int size = entities.size();
                String[] strArr = new String[size];
                int i = 0;
                int delayTotal = 0;
                for (T entity : entities) {
                    // Null entities and those with id 0 are skipped; delayTotal counts only
                    // entities whose ids are sent.
                    if (!(entity == null || entity.getId() == 0)) {
                        int i2 = i + 1;
                        strArr[i] = String.valueOf(entity.getId());
                        if (entity.getDelayTime() > 0) {
                            delayTotal++;
                        }
                        i = i2;
                    }
                }
                // Trims the array to the ids actually collected.
                strArr = Arrays.copyOf(strArr, i);
                // Builds "(?,?,...)" with one placeholder per stored id.
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                for (int i3 = 0; i3 < strArr.length; i3++) {
                    sb.append("?,");
                }
                // Example: for 3 ids the loop yields "(?,?,?," and this line drops the trailing
                // comma before the closing parenthesis.
                sb.delete(sb.length() - 1, sb.length());
                sb.append(")");
                int delete = writableDatabase.delete(tableName, "_id in " + sb.toString(), strArr);
                if (delete > 0) {
                    // Compared against the full list size, which includes skipped entries. On a
                    // mismatch the delayed count is recounted from the table, flagged rows are
                    // purged, the total is re-read, and then this call's deletions are subtracted.
                    if (entities.size() != delete) {
                        LogUtil.w(this.tag, "some records can not be deleted!");
                        if (delayTotal > 0) {
                            this.delayCountMap.put(moduleId, Integer.valueOf(countDelayed(moduleId, writableDatabase)));
                        }
                        clearDeletedRecords(writableDatabase, tableName, moduleId, entities);
                        curCount = getCount(moduleId);
                        EventStatsRecorder.getInstance().recordModuleError(16, moduleId);
                    } else if (delayTotal > 0) {
                        this.delayCountMap.put(moduleId, Integer.valueOf(delayCount - delayTotal));
                    }
                    curCount -= delete;
                    this.countMap.put(moduleId, Integer.valueOf(curCount));
                } else {
                    // Nothing was removed: previously flagged rows are purged and every listed
                    // entity is flagged.
                    clearDeletedRecords(writableDatabase, tableName, moduleId, entities);
                    EventStatsRecorder.getInstance().recordModuleError(16, moduleId);
                }
                StringBuilder o = new StringBuilder("deleteBatch count= ");
                o.append(delete);
                o.append(", delete ");
                o.append(delete > 0);
                o.append(", ");
                o.append(moduleId);
                o.append(" curCount= ");
                o.append(curCount);
                LogUtil.d(this.tag, o.toString());
                // Runs inside the lock and receives the number of rows removed, which may be 0.
                onBatchDeleted(moduleId, delete);
                return delete;
            }
        } catch (Exception e) {
            LogUtil.e(this.tag, "Could not delete entities in table " + tableName + " , list size = " + entities.size(), e);
            EventStatsRecorder.getInstance().recordModuleError(16, moduleId);
            return -1;
        }
    }

    /**
     * Uploads only when the network is available, the module has a config and its count is
     * non-zero. The flag passed on is true when the count reaches the policy's upload count; for
     * example, 50 rows with an upload count of 30 gives true.
     */
    public void onDeleteBatchComplete(@NonNull String moduleId) {
        if (NetworkUtils.isAvailable()) {
            ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            String str = this.tag;
            if (config == null) {
                LogUtil.e(str, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int count = getCount(moduleId);
            if (count == 0) {
                LogUtil.i(str, "uploadCount is not enough or curCount is empty");
                return;
            }
            AtomicInteger atomicInteger = this.uploadTimes;
            // Example: calls 1 to 9 raise the counter to 1 through 9 and upload; the tenth reaches
            // 10, resets it to 0 and returns without uploading.
            if (atomicInteger.incrementAndGet() >= 10) {
                atomicInteger.set(0);
                LogUtil.i(str, "upload count is reach the limit");
                return;
            }
            uploadData(moduleId, count >= config.getPolicy().getUploadCount());
        }
    }
}
