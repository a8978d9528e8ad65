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

/**
 * Chain step that answers from hostMap when the cached record is usable. Otherwise it runs the
 * next step and caches what that step returns.
 */
public final class CacheInterceptor extends ChainStep<DnsResult> {
    public CacheInterceptor() {
        super("cache");
    }

    /**
     * Stores a record in hostMap under the request's safeUrl and persists it on dnsCache.executor.
     * Null records, records without valid IPs, mode 8 records and requests with a null safeUrl are
     * never saved.
     */
    public static void saveToCache(HostCacheManager dnsCache, HostRecord hostRecord, HttpRequest hostConfig) {
        if (hostRecord != null && !hostRecord.hasNoValidIps()) {
            boolean isMatch = true;
            // GuaranteedInterceptor reports its results with mode 8, and mode 8 records are kept
            // out of the cache.
            if (hostRecord.mode != 8) {
                isMatch = false;
            }
            if (!isMatch) {
                if (DLog.logEnabled) {
                    DLog.info("CacheInterceptor", "save dns ips to database! info:" + Arrays.toString(hostRecord.ips));
                }
                String key = hostConfig.safeUrl;
                if (key != null) {
                    HostRecord oldRecord = dnsCache.hostMap.put(key, hostRecord);
                    if (oldRecord != null) {
                        // The replacing record keeps the previous record's id for the persisted
                        // copy.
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
        int i;
        String str;
        DnsCall call = realChain.call;
        BaseDnsCall baseDnsCall = (BaseDnsCall) call;
        HttpRequest hostConfig = baseDnsCall.request;
        String key = hostConfig.safeUrl;
        HostCacheManager dnsCache = baseDnsCall.dnsConfig;
        // A null or empty safeUrl never hits the cache.
        boolean empty = TextUtils.isEmpty(key);
        ConcurrentHashMap<String, HostRecord> hostMap = dnsCache.hostMap;
        HostRecord hostRecord;
        if (empty) {
            hostRecord = null;
        } else {
            hostRecord = hostMap.get(key);
        }
        // A failure branch builds a result and discards it. str carries the reason, and control
        // falls through to the next chain step after the block.
        if (hostRecord == null || hostRecord.hasNoValidIps()) {
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.hostRecord = hostRecord;
            builder.code = -12;
            str = "request cache ip failed! no ip!";
            builder.message = str;
            builder.build();
        } else {
            HttpDnsConfig httpDnsConfig = baseDnsCall.callback;
            if (!DnsRecordUtils.isValidRecord(hostRecord, httpDnsConfig.getErrorIpsOrRegexs())) {
                str = "request cache ip is invalid for config! ip: " + Arrays.toString(hostRecord.ips);
                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                builder.hostRecord = hostRecord;
                builder.code = -15;
                builder.fromCache = false;
                builder.message = str;
                builder.build();
            } else {
                // toSeconds(1) is 1, so j is cacheTime in seconds, compared against the record age
                // in seconds. Zero or negative cacheTime makes every record expired. Example: with
                // cacheTime 300, a record 301 s old is expired.
                long j = httpDnsConfig.cacheTime * TimeUnit.SECONDS.toSeconds(1);
                boolean expired = j <= 0 || System.currentTimeMillis() / 1000 - hostRecord.time > j;
                str = "request cache ip failed! not the given mode!";
                lookup:
                {
                    if (!expired) {
                        // On retry the fresh record's source is excluded: its flags are cleared
                        // from applicableModes, so later steps skip that mode.
                        if (hostConfig.isRetry) {
                            int i4 = hostRecord.flags;
                            hostConfig.applicableModes &= ~i4;
                            // When flags is exactly 6, the record is also removed from hostMap by
                            // its cacheKey and deleted from storage.
                            if (i4 == 6) {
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
                                DLog.info("CacheInterceptor", "[Retry] cache record not expire, remove dns mode: " + i4 + ", applicable: " + hostConfig.applicableModes);
                            }
                            // 14 covers bits 2, 4 and 8. Example: applicableModes 6 with flags 6
                            // leaves 0, so -5 is returned without proceeding.
                            if ((hostConfig.applicableModes & 14) == 0) {
                                String str3 = "[Retry] no applicable dns mode!";
                                if (DLog.logEnabled) {
                                    DLog.error("CacheInterceptor", str3);
                                }
                                DnsResult.Builder builder2 = new DnsResult.Builder(realChain, this);
                                builder2.code = -5;
                                builder2.message = str3;
                                return builder2.build();
                            }
                            // An empty reason, because the retry goes on to the next step rather
                            // than failing here.
                            str = "";
                        } else if ((hostRecord.mode & hostConfig.applicableModes) != 0) {
                            int i5 = hostRecord.mode;
                            String str4 = i5 == 2 ? "local" : i5 != 4 ? "" : "http";
                            String str5 = "get ip from cache by config! host: " + hostConfig.getUrl() + ", info:" + Arrays.toString(hostRecord.ips) + ", from: " + str4;
                            if (DLog.logEnabled) {
                                DLog.info("CacheInterceptor", str5);
                            }
                            DnsResult.Builder builder3 = new DnsResult.Builder(realChain, this);
                            builder3.code = 10;
                            builder3.fromCache = true;
                            builder3.hostRecord = hostRecord;
                            builder3.mode = i5;
                            builder3.message = str5;
                            return builder3.build();
                        } else {
                            DnsResult.Builder builder4 = new DnsResult.Builder(realChain, this);
                            builder4.hostRecord = hostRecord;
                            builder4.code = -14;
                            builder4.fromCache = false;
                            builder4.message = str;
                            builder4.build();
                        }
                    } else {
                        // An expired record may still be served when the optimistic switch is on
                        // and the host is listed.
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
                            ArrayList domains = httpDnsConfig.optimisticDomainList;
                            boolean isOptimistic = false;
                            if (domains != null && !domains.isEmpty()) {
                                Iterator iterator = domains.iterator();
                                while (iterator.hasNext()) {
                                    String domain = (String) iterator.next();
                                    if (host != null && !TextUtils.isEmpty(domain)) {
                                        // Wildcard entries are matched as regular expressions
                                        if (domain.startsWith("*")) {
                                            domain = ".".concat(domain);
                                        }
                                        // matches requires the whole host to match. Example:
                                        // "*.a.com" becomes ".*.a.com", which matches "x.a.com"
                                        // but not "a.com".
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
                                    int i3 = hostRecord.mode;
                                    if ((i3 & hostConfig.applicableModes) != 0) {
                                        String str2 = i3 == 2 ? "local" : i3 == 4 ? "http" : "";
                                        String message = "get ip from cache by optimism! host: " + hostConfig.getUrl() + ", info:" + Arrays.toString(hostRecord.ips) + ", from: " + str2;
                                        if (DLog.logEnabled) {
                                            DLog.info("CacheInterceptor", message);
                                        }
                                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                                        builder.code = 11;
                                        builder.fromCache = true;
                                        builder.hostRecord = hostRecord;
                                        builder.mode = i3;
                                        builder.message = message;
                                        // The stale record is returned at once with code 11, while
                                        // AsyncCacheCall refreshes the cache through the rest of
                                        // the chain.
                                        dnsResult = builder.build();
                                        BaseDnsCall asyncCall = (BaseDnsCall) call;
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
                                    builder.message = str;
                                    builder.build();
                                    break lookup;
                                }
                            }
                        }
                        // Reached for expired records that were not served optimistically.
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.hostRecord = hostRecord;
                        builder.code = -11;
                        builder.fromCache = false;
                        str = "request cache ip failed! return expire ip!";
                        builder.message = str;
                        builder.build();
                    }
                }
            }
        }
        if (DLog.logEnabled) {
            DLog.error("CacheInterceptor", str);
        }
        // No next step means the cache step sits last in the chain, which is reported as -13.
        if (realChain.getCurrentInterceptor() == null) {
            String str6 = "this interceptor is last, logical exception!";
            if (DLog.logEnabled) {
                DLog.error("CacheInterceptor", str6);
            }
            DnsResult.Builder builder5 = new DnsResult.Builder(realChain, this);
            builder5.code = -13;
            builder5.message = str6;
            dnsResult = builder5.build();
        } else {
            if (DLog.logEnabled) {
                DLog.warn("CacheInterceptor", "request cache dns failed! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
            }
            dnsResult = (DnsResult) realChain.proceed();
            HostRecord hostRecord2 = null;
            if (dnsResult != null) {
                hostRecord2 = dnsResult.hostRecord;
            }
            if (hostRecord != null) {
                i = hostRecord.flags;
            } else {
                i = 0;
            }
            // On retry, a single-source flag (2, 4 or 8) from the cached record is merged into the
            // new record's flags, so a further retry clears both sources from applicableModes.
            if (hostConfig.isRetry && hostRecord2 != null && (i == 2 || i == 4 || i == 8)) {
                hostRecord2.flags = i | hostRecord2.flags;
            }
            // The new result replaces the cache entry unless saveToCache rejects it.
            saveToCache(dnsCache, hostRecord2, hostConfig);
        }
        return dnsResult;
    }
}
