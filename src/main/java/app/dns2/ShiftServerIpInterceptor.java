/*
 * Wraps the rest of the chain and runs it again against further server IPs until a result carries
 * a host record with valid IPs. Each retry increments serverIndex and calls refreshHostHeader
 * before proceeding. The bound comes from the request's port field, so indexes run from 0 to port
 * minus 1. The last result is returned when the indexes run out.
 */
package app.dns2;

import java.io.IOException;

import app.config2.HttpDnsRequest;
import chain.RealChain;
import chain2.ChainStep;
import dns.BaseDnsCall;
import log.dlog.DLog;
import result.DnsResult;

/**
 * 切换备用服务器ip重试的拦截器
 */
public final class ShiftServerIpInterceptor extends ChainStep<DnsResult> {

    private static final String TAG = "ShiftServerIpInterceptor";

    public ShiftServerIpInterceptor() {
        super("shift_server_ip");
    }

    @Override
    public final DnsResult execute(RealChain chain) throws IOException {
        final BaseDnsCall call = (BaseDnsCall) chain.call;
        final HttpDnsRequest httpDnsRequest = (HttpDnsRequest) call.request;

        if (DLog.logEnabled) {
            DLog.info(TAG, "request dns by main-server-ip:" + httpDnsRequest.getServerIp());
        }

        DnsResult result = (DnsResult) chain.proceed();

        // 检测
        while ( !(result != null && result.hostRecord != null && !result.hostRecord.hasNoValidIps()) ) {
            int serverIndex = httpDnsRequest.serverIndex;
            // e.g. with port 3, index 0 and then 1 advance; at 2 the loop stops, so there are at
            // most three attempts from index 0.
            boolean hasMoreServerIps = serverIndex < httpDnsRequest.port - 1;
            if (hasMoreServerIps) {
                serverIndex++;
                httpDnsRequest.serverIndex = serverIndex;
                // refreshHostHeader runs after serverIndex is written, so it sees the new index.
                httpDnsRequest.refreshHostHeader();
            }
            if (!hasMoreServerIps) {
                break;
            }
            // 下一个备用服务器
            if (DLog.logEnabled) {
                DLog.info(TAG, "request dns backup-server-ip:" + httpDnsRequest.getServerIp());
            }
            result = (DnsResult) chain.proceed();
        }

        return result;
    }
}
