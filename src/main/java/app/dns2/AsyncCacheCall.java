/*
 * Runs the rest of a DNS interceptor chain in the background after the cache step has already
 * answered with a stale record. doWork continues the stored RealChain with listener notification
 * turned off. It then takes the HostRecord from the result and passes it to
 * CacheInterceptor.saveToCache with the shared cache and request, so the next lookup finds a newer
 * entry.
 */
package app.dns2;

import java.io.IOException;

import app.dns.HostCacheManager;
import app.dns.HostRecord;
import chain.Interceptor;
import chain.RealChain;
import log.dlog.DLog;
import httpdns.NamedTask;
import app.config2.HttpRequest;
import result.DnsResult;

public final class AsyncCacheCall extends NamedTask {
    public final Interceptor.Tagged request;
    public final HostCacheManager dnsCache;
    public final HttpRequest hostConfig;
    public final CacheInterceptor interceptor;

    public AsyncCacheCall(CacheInterceptor interceptor, Object[] objArr, RealChain request2, HostCacheManager dnsCache2, HttpRequest hostParams) {
        super(objArr, "v-httpDns-call:%s");
        this.interceptor = interceptor;
        this.request = request2;
        this.dnsCache = dnsCache2;
        this.hostConfig = hostParams;
    }

    @Override
    public final void doWork() {
        try {
            HostRecord hostRecord;
            Interceptor.Tagged request = this.request;
            // Only a RealChain can be proceeded; any other Tagged value makes this task do
            // nothing.
            if (request instanceof RealChain) {
                RealChain realChain = (RealChain) request;
                realChain.notifyListener = false;
                DnsResult dnsResult = (DnsResult) realChain.proceed();
                if (dnsResult == null) {
                    hostRecord = null;
                } else {
                    hostRecord = dnsResult.hostRecord;
                }
                // A null result gives a null record, which saveToCache ignores.
                CacheInterceptor.saveToCache(this.dnsCache, hostRecord, this.hostConfig);
            }
        } catch (IOException e) {
            if (DLog.logEnabled) {
                DLog.error("CacheInterceptor", "proceed async exception: " + e);
            }
        }
    }
}
