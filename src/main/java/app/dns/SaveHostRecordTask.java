/*
 * Background task that writes one host record to dns_host, inserting it when it has no row yet and
 * updating its row otherwise. It runs under the same task name as the delete task and opens and
 * closes the database on each run.
 */
package app.dns;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import httpdns.NamedTask;
import log.dlog.DLog;
import sysutil.DnsRecordUtils;

public final class SaveHostRecordTask extends NamedTask {
    public final HostCacheManager manager;
    public final HostRecord record;

    public SaveHostRecordTask(HostCacheManager manager, Object[] extra, HostRecord record) {
        super(extra, "v-save-database");
        this.manager = manager;
        this.record = record;
    }

    @Override
    public final void doWork() {
        HostDbHelper helper = manager.dbHelper;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("host", record.host);
            // The address array is stored as one joined string in the ips column.
            values.put("ips", DnsRecordUtils.joinIps(record.ips));
            values.put("cache_key", record.cacheKey);
            values.put("time", record.time);
            values.put("type", record.type);
            values.put("ttl", record.ttl);
            values.put("mode", record.mode);
            long id = record.id;
            // A stored record is updated in place, a new one gets the row id assigned by the insert
            if (id != -1L) {
                db.update("dns_host", values, "id = ?", new String[]{String.valueOf(id)});
            } else {
                // insert returns -1 on failure, which leaves the record unsaved, so the next save
                // tries another insert.
                record.id = db.insert("dns_host", null, values);
            }
        } catch (Exception e) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "delete record failed! " + helper.tableName, e);
            }
        } finally {
            if (db != null) {
                HostDbHelper.closeDatabase(db);
            }
        }
    }
}
