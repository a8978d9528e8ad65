/*
 * Resolves a host by choosing an ordered list of interceptors from the request flags and the
 * config's firstEnable value, then walking it with a RealChain from index 0 and returning the
 * DnsResult it produces. Every non-empty list begins with ShiftBackupHostInterceptor then
 * CacheInterceptor; the rest decides whether local DNS, HTTP DNS or both are tried and in which
 * order, and resolveDnsStrategy picks the response parser given to HttpDnsInterceptor.
 */
package dns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.parser.ResponseParser;
import app.parser.VhsResponseParser;

import chain.RealChain;

import net.zalrorix.DnsInterceptorMonitor;

import app.httpdns.HttpDnsConfig;

import httpdns.DnsDispatcher;
import httpdns.SdkUtils;

import app.dns2.CacheInterceptor;
import app.dns2.GuaranteedInterceptor;
import app.dns2.HttpDnsInterceptor;
import app.dns2.LocalDnsInterceptor;
import app.dns2.ShiftBackupHostInterceptor;
import app.dns2.ShiftServerIpInterceptor;

import log.dlog.DLog;

import app.config2.DefaultHostnameVerifier;
import app.config2.HttpDnsRequest;
import app.config2.HttpRequest;

import result.DnsResult;

public final class IpCall extends BaseDnsCall<DnsResult> {
    public IpCall(DnsDispatcher dnsDispatcher, HttpDnsRequest request, HttpDnsConfig listener, DefaultHostnameVerifier defaultHostnameVerifier, DnsInterceptorMonitor chainListener) {
        super(dnsDispatcher, request, listener, defaultHostnameVerifier, chainListener);
    }

    @Override
    public final DnsResult execute() throws IOException {
        List mutableList = new ArrayList();
        HttpRequest httpRequest = request;
        // localOnly wins over forceHttp, and either flag overrides callback.firstEnable.
        if (httpRequest.localOnly) {
            if (DLog.logEnabled) {
                DLog.info("IpCall", "request: only localDns allowed");
            }

            // Local-only requests get cache then local DNS, with no GuaranteedInterceptor at the
            // end, unlike strategy 0.
            httpRequest.unused = 2;
            mutableList.add(new ShiftBackupHostInterceptor());
            mutableList.add(new CacheInterceptor());
            mutableList.add(new LocalDnsInterceptor());
        } else if (httpRequest.forceHttp) {
            if (DLog.logEnabled) {
                DLog.info("IpCall", "request: given mode only httpDns");
            }

            mutableList.add(new ShiftBackupHostInterceptor());
            mutableList.add(new CacheInterceptor());
            mutableList.add(new ShiftServerIpInterceptor());
            // Each call builds a new parser, so each HttpDnsInterceptor gets its own.
            mutableList.add(new HttpDnsInterceptor(this.resolveDnsStrategy()));
        } else {
            // Strategies 1 and 2 differ only in whether LocalDnsInterceptor comes before or after
            // the HTTP DNS pair; both end with GuaranteedInterceptor.
            int strategy = callback.firstEnable;
            if (strategy == 0) {
                if (DLog.logEnabled) {
                    DLog.info("IpCall", "strategy: only localDns");
                }

                httpRequest.unused = 10;
                mutableList.add(new ShiftBackupHostInterceptor());
                mutableList.add(new CacheInterceptor());
                mutableList.add(new LocalDnsInterceptor());
                mutableList.add(new GuaranteedInterceptor());
            } else if (strategy == 1) {
                if (DLog.logEnabled) {
                    DLog.info("IpCall", "strategy: localDns to httpDns");
                }
                httpRequest.unused = 14;
                mutableList.add(new ShiftBackupHostInterceptor());
                mutableList.add(new CacheInterceptor());
                mutableList.add(new LocalDnsInterceptor());
                mutableList.add(new ShiftServerIpInterceptor());
                mutableList.add(new HttpDnsInterceptor(this.resolveDnsStrategy()));
                mutableList.add(new GuaranteedInterceptor());
            } else if (strategy == 2) {
                if (DLog.logEnabled) {
                    DLog.info("IpCall", "strategy: httpDns to localDns");
                }
                httpRequest.unused = 14;
                mutableList.add(new ShiftBackupHostInterceptor());
                mutableList.add(new CacheInterceptor());
                // In each list that has one, ShiftServerIpInterceptor directly precedes
                // HttpDnsInterceptor.
                mutableList.add(new ShiftServerIpInterceptor());
                mutableList.add(new HttpDnsInterceptor(this.resolveDnsStrategy()));
                mutableList.add(new LocalDnsInterceptor());
                mutableList.add(new GuaranteedInterceptor());
            }
        }

        // With no flag set and firstEnable outside 0 to 2, for example 3, the list is empty and
        // proceed returns null straight away.
        return (DnsResult) (new RealChain(mutableList, 0, this)).proceed();
    }

    /**
     * Maps callback.provider to a parser: 1 gives VhsResponseParser(3), 2 gives
     * VhsResponseParser(0), 3 gives SdkUtils, 4 gives VhsResponseParser(1), and any other value,
     * such as 0, gives VhsResponseParser(2).
     */
    public final ResponseParser resolveDnsStrategy() {
        int netState = callback.provider;
        if (netState != 1) {
            if (netState != 2) {
                if (netState != 3) {
                    if (netState != 4) {
                        return new VhsResponseParser(2);
                    }
                    return new VhsResponseParser(1);
                }
                return new SdkUtils();
            }
            return new VhsResponseParser(0);
        }
        return new VhsResponseParser(3);
    }


}
