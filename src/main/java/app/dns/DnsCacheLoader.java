/*
 * Background task that deletes expired rows from the dns_host table, then loads the remaining rows
 * into the repository's hosts map keyed by cacheKey. It then removes from both the map and the
 * database every record that DnsRecordUtils rejects against the configured error IPs or patterns.
 * The database is opened and closed once for the delete and again for the read. The map is filled
 * only after the cursor and database are closed.
 */
package app.dns;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import log.dlog.DLog;
import app.httpdns.HttpDnsConfig;
import sysutil.DnsRecordUtils;
import httpdns.NamedTask;

public final class DnsCacheLoader extends NamedTask {
    public final HostCacheManager repo;
    public final HttpDnsConfig config;

    public DnsCacheLoader(HostCacheManager repo, Object[] args, HttpDnsConfig config) {
        super(args, "v-load-database");
        this.repo = repo;
        this.config = config;
    }

    @Override
    public final void doWork() {
        HostDbHelper hostDbHelper = this.repo.dbHelper;
        String dbName = hostDbHelper.tableName;
        // Cut-off in epoch seconds; toSeconds(1) is 1. With cacheTime 3600 and a current time of
        // 1,000,000 s, rows whose time is below 996,400 are deleted.
        long expireTime = (System.currentTimeMillis() / 1000L) - this.config.cacheTime * TimeUnit.SECONDS.toSeconds(1L);
        // Stays -1 in the log below when the delete fails.
        int deleteCount = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = hostDbHelper.getWritableDatabase();
            deleteCount = db.delete("dns_host", "time < ? ", new String[]{String.valueOf(expireTime)});
        } catch (Exception ex) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "delete expired data failed! " + dbName, ex);
            }
        } finally {
            if (db != null) {
                HostDbHelper.closeDatabase(db);
            }
        }

        if (DLog.logEnabled) {
            DLog.info("DnsCacheRepo", "delete expired data size:" + deleteCount);
        }

        ArrayList<HostRecord> hostRecordList = new ArrayList<>();

        db = null;
        try {
            db = hostDbHelper.getReadableDatabase();
            cursor = db.query("dns_host", null, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Rows are read until moveToNext returns false. Any read error jumps to the catch,
                // and the rows already added stay in the list and are still processed below.
                for (; ; ) {
                    HostRecord hostRecord = new HostRecord();
                    hostRecord.id = cursor.getLong(cursor.getColumnIndex("id"));
                    hostRecord.host = cursor.getString(cursor.getColumnIndex("host"));
                    hostRecord.ips = DnsRecordUtils.split(cursor.getString(cursor.getColumnIndex("ips")));
                    hostRecord.type = cursor.getInt(cursor.getColumnIndex("type"));
                    hostRecord.ttl = cursor.getInt(cursor.getColumnIndex("ttl"));
                    hostRecord.time = cursor.getLong(cursor.getColumnIndex("time"));
                    hostRecord.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                    hostRecord.cacheKey = cursor.getString(cursor.getColumnIndex("cache_key"));
                    hostRecord.fromDb = true;
                    hostRecordList.add(hostRecord);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "HostDBHelper", "read from db failed! " + dbName, ex);
            }
        } finally {
            if (cursor != null) {
                HostDbHelper.closeCursor(cursor);
            }

            if (db != null) {
                HostDbHelper.closeDatabase(db);
            }
        }

        Iterator record1 = hostRecordList.iterator();

        while(record1.hasNext()) {
            HostRecord host = (HostRecord)record1.next();
            // Rows without a cacheKey stay out of the map. When two rows share a key, the row read
            // later replaces the earlier one.
            if (host.cacheKey != null) {
                this.repo.hosts.put(host.cacheKey, host);
            }
        }

        Iterator<HostRecord> iterator1 = null;
        ArrayList<HostRecord> hostRecordListDelete = new ArrayList<>();
        iterator1 = hostRecordList.iterator();

        while (iterator1.hasNext()) {
            HostRecord hostRecord = iterator1.next();
            // Every loaded record is checked, including those with no cacheKey, so those can still
            // be deleted from the database below.
            if (!DnsRecordUtils.isValidRecord(hostRecord, config.getErrorIpsOrRegexs())) {
                hostRecordListDelete.add(hostRecord);
            }
        }

        if (hostRecordListDelete.size() > 0) {

            Iterator<HostRecord> hostRecordIterator1 = hostRecordListDelete.iterator();
            while (hostRecordIterator1.hasNext()) {
                HostRecord deleteHostRecord = hostRecordIterator1.next();
                if (deleteHostRecord.cacheKey != null) {
                    this.repo.hosts.remove(deleteHostRecord.cacheKey);
                }
            }

            // The database rows of all rejected records are removed in one call, after they have
            // been taken out of the map.
            hostDbHelper.deleteRecords(hostRecordListDelete);
        }

        if (DLog.logEnabled) {
            DLog.info("DnsCacheRepo", "number of remaining data size:" + this.repo.hosts.size());
        }

    }
}
