/*
 * Serves DNS answers from the in-memory host cache as one step of an interceptor chain, and writes
 * new answers back to it. execute looks up the record under the request's safeUrl. It then returns
 * a fresh record (code 10), or returns a stale one (code 11) while AsyncCacheCall refreshes it in
 * the background, or falls through to the next chain step via realChain.proceed() and saves
 * whatever record that step produces. saveToCache serves both paths: it updates the
 * ConcurrentHashMap in HostCacheManager and queues persistence on that manager's executor. On
 * retries the step also narrows the request's applicableModes, which later steps read.
 */
package app.dns2;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.dns.DeleteHostRecordTask;
import app.dns.HostCacheManager;
import app.dns.HostRecord;
import app.dns.SaveHostRecordTask;
import chain.RealChain;
import app.httpdns.HttpDnsConfig;
import log.dlog.DLog;
import dns.BaseDnsCall;
import dns.DnsCall;
import httpdns.DnsDispatcher;
import app.config2.HttpRequest;
import result.DnsResult;
import chain2.ChainStep;
import sysutil.DnsRecordUtils;

public final class CacheInterceptor extends ChainStep<DnsResult> {
    public CacheInterceptor() {
        super("cache");
    }

    /**
     * Stores a record under hostConfig.safeUrl in the shared map and queues a SaveHostRecordTask.
     * It ignores null records, records with no valid IPs, records whose mode is 8, and requests
     * whose safeUrl is null.
     */
    public static void saveToCache(HostCacheManager dnsCache, HostRecord hostRecord, HttpRequest hostConfig) {
        if (hostRecord != null && !hostRecord.hasNoValidIps()) {
            boolean isMatch = true;
            if (hostRecord.mode != 8) {
                isMatch = false;
            }
            if (!isMatch) {
                if (DLog.logEnabled) {
                    DLog.info("CacheInterceptor", "save dns ips to database! info:" + Arrays.toString(hostRecord.ips));
                }
                String key = hostConfig.safeUrl;
                if (key != null) {
                    // The replaced record's id is copied onto the new record before the save task
                    // is queued, so the task sees the id the key already had.
                    HostRecord oldRecord = dnsCache.hostMap.put(key, hostRecord);
                    if (oldRecord != null) {
                        hostRecord.id = oldRecord.id;
                    }
                    dnsCache.executor.execute(new SaveHostRecordTask(dnsCache, new Object[0], hostRecord));
                }
            }
        }
    }

    @Override
    public final Object execute(RealChain realChain) throws IOException {
        DnsResult dnsResult;
        int cachedFlags;
        String reason;
        DnsCall call = realChain.call;
        BaseDnsCall baseDnsCall = (BaseDnsCall) call;
        // hostConfig is the per-call request; its isRetry is read here, and its applicableModes is
        // read and changed here and by later steps.
        HttpRequest hostConfig = baseDnsCall.request;
        String key = hostConfig.safeUrl;
        HostCacheManager dnsCache = baseDnsCall.dnsConfig;
        // An empty or null safeUrl skips the lookup and counts as a cache miss.
        boolean empty = TextUtils.isEmpty(key);
        ConcurrentHashMap<String, HostRecord> hostMap = dnsCache.hostMap;
        HostRecord hostRecord;
        if (empty) {
            hostRecord = null;
        } else {
            hostRecord = hostMap.get(key);
        }
        // A failure branch builds a result and discards it. reason carries the text, and control
        // falls through to the next chain step after the block.
        if (hostRecord == null || hostRecord.hasNoValidIps()) {
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.hostRecord = hostRecord;
            builder.code = -12;
            reason = "request cache ip failed! no ip!";
            builder.message = reason;
            builder.build();
        } else {
            // httpDnsConfig supplies the error IP list, cacheTime and the optimistic settings used
            // below.
            HttpDnsConfig httpDnsConfig = baseDnsCall.callback;
            // A cached record is still rejected when its IPs fail the configured error IPs or
            // patterns, and the lookup then falls through to the next step.
            if (!DnsRecordUtils.isValidRecord(hostRecord, httpDnsConfig.getErrorIpsOrRegexs())) {
                reason = "request cache ip is invalid for config! ip: " + Arrays.toString(hostRecord.ips);
                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                builder.hostRecord = hostRecord;
                builder.code = -15;
                builder.fromCache = false;
                builder.message = reason;
                builder.build();
            } else {
                // toSeconds(1) is 1, so cacheSeconds is cacheTime in seconds, compared to the
                // record age in seconds. Zero or negative cacheTime makes every record expired.
                // Example: with cacheTime 300, a record 301 s old is expired.
                long cacheSeconds = httpDnsConfig.cacheTime * TimeUnit.SECONDS.toSeconds(1);
                boolean expired = cacheSeconds <= 0 || System.currentTimeMillis() / 1000 - hostRecord.time > cacheSeconds;
                // Default reason for falling through from the fresh-record branches; the retry
                // path clears it and the expired path replaces it.
                reason = "request cache ip failed! not the given mode!";
                lookup:
                {
                    if (!expired) {
                        // On retry, the modes in the cached record's flags are removed from
                        // applicableModes for this request, so later steps skip them. Example:
                        // applicableModes 14 and flags 4 leave 10, so modes 2 and 8 remain.
                        if (hostConfig.isRetry) {
                            int flags = hostRecord.flags;
                            hostConfig.applicableModes &= ~flags;
                            // Flags of exactly 6, which the flag merging after proceed can
                            // produce, drop the entry from the map and queue a
                            // DeleteHostRecordTask. The delete needs a non-null safeUrl, while the
                            // map removal uses the record's own cacheKey.
                            if (flags == 6) {
                                if (DLog.logEnabled) {
                                    DLog.info("CacheInterceptor", "delete dns info from cache and database! key:" + hostRecord.cacheKey);
                                }
                                if (hostConfig.safeUrl != null) {
                                    String cacheKey = hostRecord.cacheKey;
                                    if (cacheKey != null) {
                                        hostMap.remove(cacheKey);
                                    }
                                    dnsCache.executor.execute(new DeleteHostRecordTask(dnsCache, new Object[0], hostRecord));
                                }
                            }
                            if (DLog.logEnabled) {
                                DLog.info("CacheInterceptor", "[Retry] cache record not expire, remove dns mode: " + flags + ", applicable: " + hostConfig.applicableModes);
                            }
                            // Mask 14 covers bits 2, 4 and 8. Once all are cleared no mode is left
                            // to try, so -5 is returned without proceeding. Example:
                            // applicableModes 6 with flags 6 leaves 0.
                            if ((hostConfig.applicableModes & 14) == 0) {
                                String message = "[Retry] no applicable dns mode!";
                                if (DLog.logEnabled) {
                                    DLog.error("CacheInterceptor", message);
                                }
                                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                                builder.code = -5;
                                builder.message = message;
                                return builder.build();
                            }
                            // The retry path continues to the next step with an empty reason.
                            reason = "";
                        } else if ((hostRecord.mode & hostConfig.applicableModes) != 0) {
                            int mode = hostRecord.mode;
                            // Mode 2 is labelled local and mode 4 http; any other mode logs an
                            // empty source.
                            String source = mode == 2 ? "local" : mode != 4 ? "" : "http";
                            String message = "get ip from cache by config! host: " + hostConfig.getUrl() + ", info:" + Arrays.toString(hostRecord.ips) + ", from: " + source;
                            if (DLog.logEnabled) {
                                DLog.info("CacheInterceptor", message);
                            }
                            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                            builder.code = 10;
                            builder.fromCache = true;
                            builder.hostRecord = hostRecord;
                            builder.mode = mode;
                            builder.message = message;
                            return builder.build();
                        } else {
                            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                            builder.hostRecord = hostRecord;
                            builder.code = -14;
                            builder.fromCache = false;
                            builder.message = reason;
                            builder.build();
                        }
                    } else {
                        // An expired record can still be served when the optimistic switch is on
                        // and the record's host is listed in optimisticList.
                        if (httpDnsConfig.optimisticSwitch) {
                            String host = hostRecord.host;
                            // The optimisticList JSON array is parsed once and cached on the
                            // config. Malformed JSON leaves the entries read so far, and it is not
                            // parsed again.
                            if (httpDnsConfig.optimisticDomainList == null) {
                                ArrayList list = new ArrayList<>();
                                if (!TextUtils.isEmpty(httpDnsConfig.optimisticList)) {
                                    try {
                                        JSONArray array = new JSONArray(httpDnsConfig.optimisticList);
                                        for (int k = 0; k < array.length(); k++) {
                                            list.add(array.optString(k));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                httpDnsConfig.optimisticDomainList = list;
                            }
                            // A null or empty list means no host qualifies, so the record is
                            // handled as plainly expired.
                            ArrayList domains = httpDnsConfig.optimisticDomainList;
                            boolean isOptimistic = false;
                            if (domains != null && !domains.isEmpty()) {
                                Iterator iterator = domains.iterator();
                                while (iterator.hasNext()) {
                                    String domain = (String) iterator.next();
                                    if (host != null && !TextUtils.isEmpty(domain)) {
                                        // Wildcard entries are matched as regular expressions
                                        if (domain.startsWith("*")) {
                                            // A leading star gets a dot in front so it works as a
                                            // regex wildcard. For example "*.a.b" is tried as
                                            // ".*.a.b", which matches "x.a.b". Only the equality
                                            // test trims the entry.
                                            domain = ".".concat(domain);
                                        }
                                        if (domain.trim().equals(host) || host.matches(domain)) {
                                            isOptimistic = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isOptimistic) {
                                long age;
                                boolean optimisticExpired;
                                // Optimistic window: the record is at most FOUR_HOURS_SECONDS
                                // seconds old and at most optimisticTime seconds past
                                // cacheTime. Example: cacheTime 300 and effective time 600 accept
                                // a 700 s record but reject a 950 s one.
                                if (httpDnsConfig.cacheTime > 0
                                        && (age = System.currentTimeMillis() / 1000 - hostRecord.time) <= HostRecord.FOUR_HOURS_SECONDS
                                        && age - httpDnsConfig.cacheTime <= httpDnsConfig.optimisticTime) {
                                    optimisticExpired = false;
                                } else {
                                    optimisticExpired = true;
                                }
                                if (!optimisticExpired && call instanceof BaseDnsCall) {
                                    int mode = hostRecord.mode;
                                    // A record inside the optimistic window is still served only
                                    // if the request accepts its mode.
                                    if ((mode & hostConfig.applicableModes) != 0) {
                                        String source = mode == 2 ? "local" : mode == 4 ? "http" : "";
                                        String message = "get ip from cache by optimism! host: " + hostConfig.getUrl() + ", info:" + Arrays.toString(hostRecord.ips) + ", from: " + source;
                                        if (DLog.logEnabled) {
                                            DLog.info("CacheInterceptor", message);
                                        }
                                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                                        builder.code = 11;
                                        builder.fromCache = true;
                                        builder.hostRecord = hostRecord;
                                        builder.mode = mode;
                                        builder.message = message;
                                        dnsResult = builder.build();
                                        BaseDnsCall asyncCall = (BaseDnsCall) call;
                                        // The stale record is returned at once with code 11, while
                                        // an AsyncCacheCall on the client's DnsDispatcher
                                        // continues this same chain in the background and caches
                                        // what it resolves.
                                        AsyncCacheCall asyncCacheCall = new AsyncCacheCall(this, new Object[]{""}, realChain, dnsCache, hostConfig);
                                        ((DnsDispatcher) asyncCall.client).enqueue(asyncCacheCall);
                                        return dnsResult;
                                    }
                                    // The mode is not in applicableModes, so the lookup falls to the
                                    // next step with the "not the given mode" reason. The break
                                    // skips the expired result.
                                    DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                                    builder.hostRecord = hostRecord;
                                    builder.code = -14;
                                    builder.fromCache = false;
                                    builder.message = reason;
                                    builder.build();
                                    break lookup;
                                }
                            }
                        }
                        // Reached for an expired record outside the optimistic window, or when the
                        // optimistic switch or the domain list does not apply; the -11 result is
                        // dropped and the lookup falls through.
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.hostRecord = hostRecord;
                        builder.code = -11;
                        builder.fromCache = false;
                        reason = "request cache ip failed! return expire ip!";
                        builder.message = reason;
                        builder.build();
                    }
                }
            }
        }
        // Every fall-through path logs its reason here, before checking for a next step.
        if (DLog.logEnabled) {
            DLog.error("CacheInterceptor", reason);
        }
        // A null current interceptor means nothing follows the cache step, so there is no fallback
        // and -13 is returned.
        if (realChain.getCurrentInterceptor() == null) {
            String message = "this interceptor is last, logical exception!";
            if (DLog.logEnabled) {
                DLog.error("CacheInterceptor", message);
            }
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.code = -13;
            builder.message = message;
            dnsResult = builder.build();
        } else {
            if (DLog.logEnabled) {
                DLog.warn("CacheInterceptor", "request cache dns failed! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
            }
            // Fall-through: the next step resolves the host, and its record is saved back to the
            // cache.
            dnsResult = (DnsResult) realChain.proceed();
            HostRecord newRecord = null;
            if (dnsResult != null) {
                newRecord = dnsResult.hostRecord;
            }
            if (hostRecord != null) {
                cachedFlags = hostRecord.flags;
            } else {
                cachedFlags = 0;
            }
            // On retry, a cached record whose flags hold one mode bit passes that bit to the new
            // record, so the modes tried so far build up. Example: cached flags 2 and new flags 4
            // give 6, which a later retry on a fresh record deletes from the cache.
            if (hostConfig.isRetry && newRecord != null && (cachedFlags == 2 || cachedFlags == 4 || cachedFlags == 8)) {
                newRecord.flags = cachedFlags | newRecord.flags;
            }
            saveToCache(dnsCache, newRecord, hostConfig);
        }
        return dnsResult;
    }
}
