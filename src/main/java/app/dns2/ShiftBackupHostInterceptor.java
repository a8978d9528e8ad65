/*
 * Wraps the rest of the chain and runs it again against backup domains until a result carries a
 * host record with valid IPs. Each retry moves currentIndex to the next entry of domains, resets
 * serverIndex to 0 and rebuilds params. The casts require an HttpDnsRequest whose dnsResolver is a
 * ParamsImpl. When the last domain fails, the last result is returned.
 */
package app.dns2;

import java.io.IOException;

import app.config2.HttpDnsRequest;
import app.sign.ParamsImpl;
import chain.RealChain;
import chain2.ChainStep;
import dns.BaseDnsCall;
import log.dlog.DLog;
import result.DnsResult;

/**
 * 切换备用域名重试的拦截器
 */
public final class ShiftBackupHostInterceptor extends ChainStep<DnsResult> {

    private static final String TAG = "ShiftBackupHostInterceptor";

    public ShiftBackupHostInterceptor() {
        super("shift_backup_host");
    }

    @Override
    public final DnsResult execute(RealChain chain) throws IOException {
        final BaseDnsCall call = (BaseDnsCall) chain.call;
        final HttpDnsRequest httpDnsRequest = (HttpDnsRequest) call.request;

        if (DLog.logEnabled) {
            DLog.info(TAG, "request params main host:" + httpDnsRequest.getUrl());
        }

        DnsResult result = (DnsResult) chain.proceed();

        // 检测
        while ( !(result != null && result.hostRecord != null && !result.hostRecord.hasNoValidIps()) ) {
            // e.g. with 3 domains, index 0 and then 1 can advance; at index 2 the loop stops, so
            // there are at most three attempts from index 0.
            boolean hasMoreDomains = httpDnsRequest.currentIndex < httpDnsRequest.domains.size() - 1;
            if (hasMoreDomains) {
                httpDnsRequest.currentIndex++;
                httpDnsRequest.serverIndex = 0;
            }
            if (!hasMoreDomains) {
                break;
            }
            // 重新拼接url参数
            httpDnsRequest.params = ((ParamsImpl) httpDnsRequest.dnsResolver).buildParams(httpDnsRequest);
            // 下一个备用服务器
            if (DLog.logEnabled) {
                DLog.info(TAG, "request params backup host:" + httpDnsRequest.getUrl());
            }
            // Each pass reruns the rest of the chain with the updated request.
            result = (DnsResult) chain.proceed();
        }

        return result;
    }
}
