/*
 * Value object for one cached host resolution, with factory methods that stamp the current time in
 * epoch seconds and derive the cache key from the host. The id field links a record to its
 * dns_host row.
 */
package app.dns;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import sysutil.DnsRecordUtils;

public final class HostRecord {
    /**
     * Four hours, which is 14400 seconds.
     */
    public static final int FOUR_HOURS_SECONDS = (int) TimeUnit.HOURS.toSeconds(4L);
    /**
     * -1 means there is no database row yet; SaveHostRecordTask inserts such a record and stores
     * the new row id, and otherwise updates the row.
     */
    public long id = -1L;
    public String host;
    public int type;
    public String[] ips;
    public int ttl;
    public long time;
    public String cacheKey;
    public boolean fromDb = false;
    public int mode = 0;
    public int flags = 0;

    /**
     * Only the first address is checked, so a record with a valid first address counts as valid
     * whatever the rest hold.
     */
    public final boolean hasNoValidIps() {
        if (ips == null) {
            return true;
        } else {
            return ips.length == 0 ? true : !DnsRecordUtils.isValidIp(ips[0]);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && HostRecord.class == o.getClass()) {
            HostRecord that = (HostRecord) o;
            // fromDb, mode and flags are left out of equality and hashing, so two records that
            // differ only there are equal.
            return this.id == that.id && this.type == that.type && this.ttl == that.ttl && this.time == that.time && (this.host == that.host || this.host != null && this.host.equals(that.host)) && Arrays.equals(this.ips, that.ips) && (this.cacheKey == that.cacheKey || this.cacheKey != null && this.cacheKey.equals(that.cacheKey));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result = Objects.hash(id, host, type, ttl, time, cacheKey);
        result = 31 * result + Arrays.hashCode(ips);
        return result;
    }

    @Override
    public final String toString() {
        return "HostRecord{id=" + id + ", host='" + host + '\'' + ", ips=" + Arrays.toString(ips) + ", type=" + type + ", ttl=" + ttl + ", time=" + time + ", cacheKey='" + cacheKey + '\'' + ", fromDB=" + fromDb + '}';
    }

    public static HostRecord create(int ttl, long time, String host, String[] ips) {
        HostRecord record = new HostRecord();
        record.host = host;
        record.type = 0;
        record.ips = ips;
        record.ttl = ttl;
        record.time = time;
        record.cacheKey = DnsRecordUtils.buildCacheKey(host);
        return record;
    }

    public static HostRecord createNow(int ttlSeconds, String host, String[] ips) {
        return create(ttlSeconds, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), host, ips);
    }

    public static HostRecord createForHost(String host) {
        // A placeholder with ttl 0 and no addresses, for which hasNoValidIps returns true.
        return create(0, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), host, new String[0]);
    }
}
