/*
 * Keeps module events in per-module SQLite tables and tracks, in memory, how many rows and delayed
 * rows each module holds. Inserts, deletes and batch operations run their check-modify-recount
 * steps inside the shared lock so the two count maps stay in step with the tables. getCount and
 * getDelayCount treat a cached zero as unknown and recount from the database. Deletes that match
 * no row set a deleted flag, and clearDeletedRecords removes flagged rows on a later call.
 * Subclasses supply the helper, row mapping, upload and post-insert hooks.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import report.ReportManager;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.CoreContext;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import app.tracker.util.MapUtils;

import json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractEventStore {
    /**
     * Tag for every log line here, built by RuleUtil from the runtime subclass, so each concrete
     * store logs under its own tag.
     */
    public final String logTag;

    /**
     * Set once in the constructor from createDbHelper; it maps module ids to table names and opens
     * the database for all operations.
     */
    public final DbHelper dbHelper;

    /**
     * 记录当前数据库的数据量: key是模块名，value是个数
     */
    public final Map<String, Integer> insertCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * 带时延数据的数量
     */
    public final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Guards the multi-step sequences in insert, delete, initTable, insertBatch and deleteBatch,
     * where a count is read, the table changes, then the count is written back; without it two
     * threads could both read 5 and both write 6.
     */
    public final Object lock = new Object();

    /**
     * Counts upload calls that pass the network, config and non-empty checks; upload resets it to
     * 0 when it reaches 10.
     */
    public final AtomicInteger uploadCounter = new AtomicInteger(0);

    /**
     * Called from the base constructor, so it runs before any subclass field initializers and must
     * not rely on subclass instance fields.
     */
    public abstract DbHelper createDbHelper();

    /**
     * dbHelper is final and assigned only here, so every other method can use it without a null
     * check.
     */
    public AbstractEventStore() {
        this.logTag = RuleUtil.genTag(this.getClass());
        this.dbHelper = createDbHelper();
    }

    /**
     * Does nothing without a network. Returns early when the module has no config or no rows;
     * getCount may query the table to learn this.
     */
    public void upload(String moduleId) {
        if (NetworkUtils.isAvailable()) {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.e(logTag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(logTag, "uploadCount is not enough or curCount is empty");
                return;
            }
            // 连续触发达到上限后重置计数并跳过本次上传
            if (uploadCounter.incrementAndGet() >= 10) {
                uploadCounter.set(0);
                LogUtil.i(logTag, "upload count is reach the limit");
                return;
            }
            // Example with an upload count of 50: 60 stored rows gives doUpload(id, true) and 20
            // rows gives doUpload(id, false). Calls 1 to 9 reach this line and the tenth returns
            // above.
            doUpload(moduleId, curCount >= config.getUploadConfig().getUploadCount());
        }
    }

    /**
     * 插入一条数据
     *
     * @param entity 数据实体
     */
    public final void insert(DbEntity entity) {
        // checkValid runs before any database access. A null database or any exception is reported
        // for this event and not rethrown, so callers never see the failure.
        JsonParser.debug(logTag, "insert " + entity.getType() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        entity.checkValid();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(logTag, "insert get db error!!" + entity.getEventId());
                PCConnUtil.eventReport(entity.getRid(), 4, "db error");
                ReportManager.getInstance().reportEventError(entity.getModuleId(), 15, entity.getEventId());
                return;
            }
            String tableName = dbHelper.getTableName(entity.getModuleId());
            int rowId;
            int curCount;
            int curDelay;
            // The lock covers the count check, table creation, row insert and counter update as
            // one unit.
            synchronized (lock) {
                curCount = getCount(entity.getModuleId());
                // A zero count is the cue to check that the table exists, so a first insert for a
                // new module creates its table and seeds both counters at 0.
                if (curCount == 0) {
                    if (!DbHelper.isTableExist(tableName, db)) {
                        dbHelper.createTable(tableName, db);
                        insertCounts.put(entity.getModuleId(), 0);
                        delayCounts.put(entity.getModuleId(), 0);
                    }
                }
                curDelay = getDelayCount(entity.getModuleId());
                // insertRow returns the new row id, and only a positive id counts as success.
                // Example: curCount 5 and rowId 42 give entity id 42 and a stored count of 6; a
                // delayed entity also raises the delay count by one.
                rowId = insertRow(db, tableName, entity);
                if (rowId > 0) {
                    curCount++;
                    entity.setId(rowId);
                    insertCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        delayCounts.put(entity.getModuleId(), curDelay + 1);
                    }
                }
                JsonParser.debug(logTag, "insert id= " + rowId + ", insert " + (rowId > 0) + ", "
                        + entity.getModuleId() + " curCount= " + curCount);
            }
            // Runs outside the lock with the raw rowId, including a failed id of 0 or less, so the
            // hook must handle the failed case itself.
            afterInsert(db, entity, rowId);
        } catch (Exception e) {
            // Insert failures are reported with a different error code from the null-database case
            // above.
            LogUtil.e(logTag, e.getMessage());
            PCConnUtil.eventReport(entity.getRid(), 4, "db error");
            ReportManager.getInstance().reportEventError(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    /**
     * 删除一条数据
     *
     * @param entity 数据实体
     * @return 影响的记录条数
     */
    public final int delete(DbEntity entity) {
        // Returns -1 for a null database, an empty or missing table, or an exception, and
        // otherwise the number of rows deleted, which can be 0.
        LogUtil.d(logTag, "delete " + entity.getType() + ", " + entity.getModuleId());
        entity.checkValid();
        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                synchronized (lock) {
                    int curCount = getCount(entity.getModuleId());
                    if (curCount == 0) {
                        LogUtil.i(logTag, "table not exist or empty");
                        return -1;
                    }
                    // The row is matched only by the entity's _id, so the entity must carry the id
                    // set by insert or insertBatch.
                    int count = db.delete(tableName, "_id =? ", new String[]{String.valueOf(entity.getId())});
                    if (count > 0) {
                        curCount -= count;
                        insertCounts.put(entity.getModuleId(), curCount);
                        if (entity.getDelayTime() > 0) {
                            int curDelay = getDelayCount(entity.getModuleId()) - count;
                            delayCounts.put(entity.getModuleId(), curDelay);
                        }
                    } else {
                        // When no row matched, the row is flagged rather than left as is, so that
                        // clearDeletedRecords can remove it later; the counters are left
                        // unchanged.
                        markDeleted(db, tableName, entity);
                        ReportManager.getInstance().reportModuleError(16, entity.getModuleId());
                    }
                    LogUtil.d(logTag, "delete id= " + count + ", del " + (count > 0) + ", "
                            + entity.getModuleId() + " curCount= " + curCount);
                    return count;
                }
            } else {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
            ReportManager.getInstance().reportModuleError(16, entity.getModuleId());
            return -1;
        }
    }

    /**
     * 查询模块的数据
     */
    public final List queryEntities(String moduleId) {
        // Returns null for a missing database, an empty module or an exception, and otherwise
        // whatever queryRows builds, so callers must check for null.
        DbHelper dbHelper = this.dbHelper;
        LogUtil.d(logTag, "query entities " + moduleId);
        List result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(logTag, "Get db error");
                return null;
            }
            // getCount may run a COUNT query here, so an empty module costs one extra query before
            // the early return.
            if (getCount(moduleId) == 0) {
                LogUtil.i(logTag, "table not exist or empty");
                return null;
            }
            String tableName = dbHelper.getTableName(moduleId);
            result = queryRows(db, tableName, moduleId);
            LogUtil.d(logTag, "query entities " + moduleId + " result.size = " + (result == null ? 0 : result.size())
                    + ", " + moduleId + " curCount= " + getCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(logTag, "query error " + moduleId + e.getMessage());
        }
        return result;
    }

    /**
     * 对应模块的表创建表。如果已经存在，则重新统计数量。
     *
     * @param moduleId 模块id
     */
    public final void initTable(String moduleId) {
        // Makes the cached counters match the table: a new table starts at 0/0, and an existing
        // one is counted from the database, replacing any cached values.
        LogUtil.d(logTag, "init db " + moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(logTag, "open db error!!! return.");
                return;
            }
            String tableName = dbHelper.getTableName(moduleId);
            synchronized (lock) {
                int curCount;
                int curDelay;
                // Table creation and counter seeding sit under the lock so a concurrent insert
                // cannot see the table before its counters are set.
                if (!DbHelper.isTableExist(tableName, db)) {
                    dbHelper.createTable(tableName, db);
                    insertCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    curCount = countRecords(moduleId, db);
                    insertCounts.put(moduleId, curCount);
                    curDelay = countDelayed(moduleId, db);
                    delayCounts.put(moduleId, curDelay);
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "init table error " + moduleId, e);
        }
    }

    /**
     * Runs without the lock and leaves both counters untouched, since an update changes neither
     * row count nor delay rows. Failures are only logged.
     */
    public final void update(DbEntity entity) {
        LogUtil.d(logTag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.checkValid();
        String moduleId = entity.getModuleId();
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return;
            }
            int curCount = getCount(entity.getModuleId());
            if (curCount == 0) {
                LogUtil.i(logTag, "table not exist or empty");
                return;
            }
            // updateEntity is subclass code; a result of 0 or less is logged as a failure and
            // nothing else happens.
            int count = updateEntity(db, tableName, entity);
            if (count > 0) {
                LogUtil.d(logTag, "update success ! count = " + count);
            } else {
                LogUtil.i(logTag, "update fail !");
            }
            LogUtil.d(logTag, "update id = " + entity.getId() + ", update " + (count > 0) + ", "
                    + entity.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
        }
    }

    /**
     * 更新批量入库的关键统计数据
     *
     * @param db                可写的sqlite db
     * @param insertCountInMap  本次批量入库的模块对应的插入数量
     * @param delayCountInMap   本次批量入库的模块对应的时延数据的插入数量
     */
    public final void mergeBatchCounts(SQLiteDatabase db, ArrayMap<String, Integer> insertCountInMap
            , ArrayMap<String, Integer> delayCountInMap) {
        // Caller must hold lock and have ended the batch transaction, because the null-entry
        // branch recounts rows from the database.
        int keyValue;
        String key;
        Integer curCount;
        if (insertCountInMap.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(logTag, " batch count : " + JsonUtil.map2json(insertCountInMap));
            }
            for (Map.Entry<String, Integer> entry : insertCountInMap.entrySet()) {
                key = entry.getKey();
                keyValue = entry.getValue();
                curCount = insertCounts.get(key);
                // With no cached entry the batch size is not added; getCount reads the committed
                // table, which already includes this batch. Example: no entry and 3 new rows
                // stored gives a count of 3 from the table.
                if (curCount == null) {
                    curCount = getCount(key);
                    if (curCount == 0) {
                        String tableName = dbHelper.getTableName(key);
                        if (!DbHelper.isTableExist(dbHelper.getTableName(key), db)) {
                            dbHelper.createTable(tableName, db);
                            insertCounts.put(key, 0);
                            delayCounts.put(key, 0);
                        }
                    }
                } else {
                    insertCounts.put(key, (curCount + keyValue));
                }
            }
        }
        if (delayCountInMap.size() > 0) {
            if (TestUtil.isTestMode()) {
                LogUtil.d(logTag, " batch count : " + JsonUtil.map2Str(delayCountInMap));
            }
            for (Map.Entry<String, Integer> entry : delayCountInMap.entrySet()) {
                key = entry.getKey();
                keyValue = entry.getValue();
                curCount = delayCounts.get(key);
                if (curCount == null) {
                    // Same idea for delay rows: getDelayCount recounts from the table and stores
                    // the result, so keyValue is not added here.
                    getDelayCount(key);
                } else {
                    delayCounts.put(key, (curCount + keyValue));
                }
            }
        }
    }

    /**
     * 批量插入
     *
     * @param entities 数据列表
     */
    public final void insertBatch(List<DbEntity> entities) {
        // The current module id only labels logs and reports; each entity's own module id chooses
        // its table.
        String currentModule = CoreContext.getModuleId();
        String errorTitle = currentModule == null ? "" : currentModule;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(logTag, "insert get db error!!" + errorTitle);
                reportFailures(entities, 4, "db error");
                ReportManager.getInstance().reportModuleError(15, errorTitle);
                return;
            }
            int totalSuccess;
            // Per-module success and delay tallies are built under the lock and applied to the
            // shared counters only after the transaction has ended.
            synchronized (lock) {
                //key是模块名称， value是个数
                ArrayMap<String, Integer> insertCountInMap = new ArrayMap();
                ArrayMap<String, Integer> delayCountInMap = new ArrayMap();
                // All inserts share one transaction, so a failed row does not abort the batch;
                // only rows with a positive id are counted.
                db.beginTransaction();
                totalSuccess = 0;
                for (DbEntity entity : entities) {
                    String moduleId = entity.getModuleId();
                    String tableName = dbHelper.getTableName(moduleId);
                    int rowId = insertRow(db, tableName, entity);
                    if (rowId > 0) {
                        entity.setId(rowId);
                        totalSuccess++;
                        Integer curCount = insertCountInMap.get(moduleId);
                        if (curCount == null) {
                            curCount = 0;
                        }
                        insertCountInMap.put(moduleId, curCount + 1);
                        if (entity.getDelayTime() > 0) {
                            Integer curDelay = delayCountInMap.get(moduleId);
                            if (curDelay == null) {
                                curDelay = 0;
                            }
                            delayCountInMap.put(moduleId, curDelay + 1);
                        }
                    }
                }
                // Committed and ended inside the lock, before mergeBatchCounts, so its recounts
                // see the new rows.
                db.setTransactionSuccessful();
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                // Example: two rows for module A, one of them delayed, give tallies A=2 and delay
                // A=1, which are added to the cached counts.
                mergeBatchCounts(db, insertCountInMap, delayCountInMap);
                LogUtil.d(logTag, "insert count= " + entities.size() + ", success " + totalSuccess);
            }
            afterBatchInsert(db, errorTitle, totalSuccess, entities);
        } catch (Exception e) {
            LogUtil.e(logTag, e.getMessage());
            reportFailures(entities, 4, "db error");
            ReportManager.getInstance().reportBatchError(errorTitle, null, 3, entities.size());
        } finally {
            // If an exception was thrown before the commit, ending the still-open transaction here
            // rolls back every row in the batch.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Sends one event report per entity, only when a PC connection is present and the list is not
     * empty.
     */
    public final void reportFailures(List<DbEntity> entities, int cmdId, String ruleId) {
        if (!PCConnUtil.isConnection() || MapUtils.isEmptyCollection(entities)) {
            return;
        }
        for (DbEntity entity : entities) {
            PCConnUtil.eventReport(entity.getRid(), cmdId, ruleId);
        }
    }

    /**
     * 获取模块数量
     *
     * @param moduleId 模块Id
     * @return 该模块的事件数
     */
    public final int getCount(String moduleId) {
        // A cached 0 counts as unknown, so an empty module queries COUNT(*) on every call; a
        // non-zero value is returned from memory.
        if (MapUtils.getIntByStringKey(insertCounts, moduleId) == 0) {
            insertCounts.put(moduleId, countRecords(moduleId, dbHelper.getWritableDatabase()));
        }
        return MapUtils.getIntByStringKey(insertCounts, moduleId);
    }

    /**
     * 批量删除
     *
     * @return 成功的个数
     */
    public final int deleteBatch(String moduleId, List<DbEntity> entities) {
        // Returns -1 for a null database, an empty module or an exception, and otherwise the
        // number of rows the database removed.
        int dbCount;
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                synchronized (lock) {
                    int curCount = getCount(moduleId);
                    int curDelay = getDelayCount(moduleId);
                    if (curCount == 0) {
                        LogUtil.w(logTag, "table not exist or empty");
                        return -1;
                    }
                    String[] args = new String[entities.size()];
                    int idx = 0;
                    int deleteDelayCount = 0;
                    for (DbEntity entity : entities) {
                        // Null entities and entities with id 0 are skipped, so args is trimmed to
                        // the idx ids actually collected.
                        if (entity != null && entity.getId() != 0) {
                            args[idx++] = String.valueOf(entity.getId());
                            if (entity.getDelayTime() > 0) {
                                deleteDelayCount++;
                            }
                        }
                    }
                    args = Arrays.copyOf(args, idx);
                    // Builds one placeholder per id: three ids give "(?,?,?)" after the trailing
                    // comma is removed.
                    StringBuilder deleteSql = new StringBuilder();
                    deleteSql.append("(");
                    for (int i = 0; i < args.length; i++) {
                        deleteSql.append("?,");
                    }
                    // 删除最后的","号
                    deleteSql.delete(deleteSql.length() - 1, deleteSql.length());
                    deleteSql.append(")");
                    dbCount = db.delete(tableName, "_id in " + deleteSql.toString(), args);
                    if (dbCount > 0) {
                        // A partial delete triggers a recount of delay rows when needed, then
                        // cleanup of flagged rows and a reload of the row count; a full delete
                        // just subtracts the delayed entities from the delay count.
                        if (entities.size() != dbCount) {
                            LogUtil.w(logTag, "some records can not be deleted!");
                            if (deleteDelayCount > 0) {
                                int delayCount = countDelayed(moduleId, db);
                                delayCounts.put(moduleId, delayCount);
                            }
                            clearDeletedRecords(db, tableName, moduleId, entities);
                            curCount = getCount(moduleId);
                            ReportManager.getInstance().reportModuleError(16, moduleId);
                        } else if (deleteDelayCount > 0) {
                            delayCounts.put(moduleId, curDelay - deleteDelayCount);
                        }
                        // curCount already holds any drop made by clearDeletedRecords.
                        curCount -= dbCount;
                        insertCounts.put(moduleId, curCount);
                    } else {
                        // No row matched any id, so the counters stay as they are and every entity
                        // is flagged for the next cleanup pass.
                        clearDeletedRecords(db, tableName, moduleId, entities);
                        ReportManager.getInstance().reportModuleError(16, moduleId);
                    }
                    LogUtil.d(logTag, "deleteBatch count= " + dbCount + ", delete " + (dbCount > 0) + ", "
                            + moduleId + " curCount= " + curCount);
                }
            } else {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete entities in table " + tableName + " , list size = "
                    + entities.size(), e);
            ReportManager.getInstance().reportModuleError(16, moduleId);
            return -1;
        }
        return dbCount;
    }

    /**
     * 删除已经打上删除标志的数据
     * <p>
     * 先删除表中删除标志为1的记录，再将本次删除列表中对应记录的
     * 删除标志置1。
     *
     * @param db        可写的数据库对象
     * @param tableName 表名
     * @param entities  需要删除的数据
     */
    public final void clearDeletedRecords(SQLiteDatabase db, String tableName, String moduleId
            , List<DbEntity> entities) {
        // Rows flagged on earlier calls are deleted first, then this call's entities are flagged,
        // so the new flags survive until the next call. Example: preCount 10 and 2 flagged rows
        // removed gives a stored count of 8.
        int preCount = getCount(moduleId);
        int count = db.delete(tableName, "deleted =?",
                new String[]{String.valueOf(1)});
        LogUtil.d(logTag, "clearDeletedRecords " + count);
        if (count > 0) {
            insertCounts.put(moduleId, preCount - count);
        }
        // Each entity is flagged by id; entities whose rows are already gone match nothing and
        // only cause a warning.
        for (DbEntity entity : entities) {
            markDeleted(db, tableName, entity);
        }
    }

    /**
     * Must return the new row id, since every caller treats a positive value as success and stores
     * it as the entity id.
     */
    public abstract int insertRow(SQLiteDatabase db, String tableName, DbEntity entity);

    /**
     * The flag is true when the module's row count has reached its configured upload count.
     */
    public abstract void doUpload(String moduleId, boolean single);

    public abstract int updateEntity(SQLiteDatabase db, String tableName, DbEntity entity);

    public abstract void afterInsert(SQLiteDatabase db, DbEntity entity, int rowId);

    public abstract void afterBatchInsert(SQLiteDatabase db, String errorTitle,
                                         int totalSuccess, List<DbEntity> entities);

    public abstract ArrayList queryRows(SQLiteDatabase db, String tableName, String moduleId);

    /**
     * 标记数据库中该条记录已经删除，但是由于不知道原因，没有真正正确
     * 执行删除操作。
     * <p>
     * 此标记用于在 {@link #clearDeletedRecords} 中真正删除
     * 此条异常删除的数据库数据。
     *
     * @param entity 需要打上删除标记的数据库实体
     * @see #clearDeletedRecords 真正删除数据库数据的实现
     */
    public final void markDeleted(SQLiteDatabase db, String tableName, DbEntity entity) {
        // Sets the deleted column to 1 for the entity's _id; a failed update is only logged.
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", Integer.valueOf(1));
        int deletedRow = db.update(tableName, cv,
                "_id =?", new String[]{String.valueOf(entity.getId())});
        if (deletedRow <= 0) {
            LogUtil.w(logTag, "markDeletedFlag fail " + entity.getEventId());
        }
    }

    /**
     * 获取带有时延数据的数量
     *
     * @param moduleId 模块id
     * @return 带时延数据的数量
     */
    public final int getDelayCount(String moduleId) {
        // Like getCount, a cached 0 triggers a fresh count of rows with delay_time > 0 from the
        // table.
        if (MapUtils.getIntByStringKey(delayCounts, moduleId) == 0) {
            delayCounts.put(moduleId, countDelayed(moduleId, dbHelper.getWritableDatabase()));
        }
        return MapUtils.getIntByStringKey(delayCounts, moduleId);
    }

    /**
     * 获取带有时延限制的数据量
     *
     * @param tableName 所在表名
     * @return 带有时延限制的数据量
     */
    public final int countDelayed(String tableName, SQLiteDatabase db) {
        // Callers pass a module id, which getTableName maps to the table; a null database gives 0.
        if (db == null) {
            return 0;
        }
        String fullName = dbHelper.getTableName(tableName);
        int result = 0;
        Cursor cursor = null;
        try {
            // Counts only rows with delay_time > 0, the same test insert and deleteBatch use when
            // changing delayCounts.
            cursor = db.query(fullName, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(DbHelper.logTag, "get reguCount error from " + fullName + ", " + e.getMessage());
            // A query error passes the table to handleTableError and leaves the result at 0.
            dbHelper.handleTableError(fullName, db);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * 获取表中数据的个数
     *
     * @param tableName 表名
     * @return 数量
     */
    public final int countRecords(String tableName, SQLiteDatabase db) {
        // Callers pass a module id, which is mapped through getTableName; a null database or a
        // failed query both give 0.
        if (db == null) {
            return 0;
        }
        String fullName = dbHelper.getTableName(tableName);
        int result = 0;
        Cursor cursor = null;
        try {
            // Counts every row, including those flagged as deleted, because the query has no
            // filter.
            cursor = db.query(fullName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(DbHelper.logTag, "get count error from " + fullName + ", " + e.getMessage());
            dbHelper.handleTableError(fullName, db);
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return result;
    }

}
