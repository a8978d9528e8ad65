/*
 * Resolves the request's host through the system resolver with InetAddress.getByName and wraps the
 * one address in a DnsResult. On a retry it runs only when bit 2 of applicableModes is set, and it
 * clears that bit before resolving. A valid address returns code 20 with source 2 at once. An
 * empty lookup, an address the config rejects, or a retry with no new IP each builds a coded
 * failure, which is logged and replaced by the next interceptor's result when one exists.
 */
package app.dns2;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

import app.config2.HttpRequest;
import app.dns.HostRecord;
import chain.RealChain;
import chain2.ChainStep;
import dns.BaseDnsCall;
import log.dlog.DLog;
import result.DnsResult;
import sysutil.DnsRecordUtils;

/**
 * 本地dns请求拦截器
 */
public final class LocalDnsInterceptor extends ChainStep<DnsResult> {

    private static final String TAG = "LocalDnsInterceptor";

    public LocalDnsInterceptor() {
        super("local");
    }

    @Override
    public final DnsResult execute(RealChain chain) throws IOException {
        final BaseDnsCall call = (BaseDnsCall) chain.call;
        final HttpRequest request = call.request;

        // getUrl() is used as the host name for the lookup; ip and expStr start empty so a failed
        // lookup can be told apart below.
        String host = request.getUrl();
        String ip = "";
        String expStr = "";
        if (request.isRetry) {
            int modes = request.applicableModes;
            // Bit 2 is this interceptor's mode; e.g. modes 6 passes this test, while modes 4
            // defers to the next interceptor.
            if ((modes & 2) == 0) {
                // 非本次重试的模式，调用下一个模式
                if (chain.getCurrentInterceptor() != null) {
                    if (DLog.logEnabled) {
                        DLog.warn(TAG, "[Retry] no mode for local dns! next to request " + chain.getCurrentInterceptor().getName() + " dns.");
                    }
                    return (DnsResult) chain.proceed();
                } else {
                    String msg = "[Retry] local dns is the last interceptor";
                    if (DLog.logEnabled) {
                        DLog.error(TAG, msg);
                    }
                    DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                    // Code -44 is set only here: a retry that skips local mode with no interceptor
                    // after it.
                    builder.code = -44;
                    builder.message = msg;
                    return builder.build();
                }
            }
            // 把该模式从重试模式中去掉
            request.applicableModes = modes & ~2;
        }
        try {
            // Any exception, such as an unknown host, is caught and its text kept, so the method
            // reports code -22 instead of throwing.
            InetAddress inetAddress = InetAddress.getByName(host);
            if (inetAddress != null) {
                ip = inetAddress.getHostAddress();
            }
        } catch (Exception e) {
            expStr = e.toString();
            if (DLog.logEnabled) {
                DLog.error(TAG, e.toString());
            }
        }
        String log = "";
        DnsResult dnsResult = null;
        if (!TextUtils.isEmpty(ip)) {
            DnsResult.Builder _builder = new DnsResult.Builder(chain, this);
            // The local answer uses DefaultDnsRecordFactory as its parser, which wraps the single
            // address as a host record.
            DefaultDnsRecordFactory factory = new DefaultDnsRecordFactory();
            _builder.ip = ip;
            _builder.responseParser = factory;
            String[] ips = new String[]{ip};
            // The address is checked against the configured error IPs or regexes; if it is
            // rejected, the result gets code -21.
            if (DnsRecordUtils.isValidIp(ip, call.callback.getErrorIpsOrRegexs())) {
                if (request.isRetry) {  // 需要判断是否需要去除过期的IP
                    String[] validIps = DnsRecordUtils.findRetryIps(ips, null);
                    if (validIps != null && validIps.length > 0) {
                        // On a retry the record is set on the builder directly, from replaceIps;
                        // the non-retry branch sets no hostRecord here.
                        String[] replaceIps = DnsRecordUtils.replaceIps(ips, validIps);
                        _builder.hostRecord = HostRecord.createNow(0, request.getUrl(), replaceIps);
                        String msg = "[Retry] request dns ip from local successfully! ip:" + Arrays.asList(validIps);
                        if (DLog.logEnabled) {
                            DLog.info(TAG, msg);
                        }
                        // Code 20 with source 2 marks a local success, and returning skips the
                        // fallthrough to later interceptors.
                        _builder.code = 20;
                        _builder.success = true;
                        _builder.source = 2;
                        _builder.message = msg;
                        return _builder.build();
                    } else {
                        // 没有有效的ip
                        String msg = "[Retry] no new ip by local retry";
                        // No new IP on retry gives code -6, which falls to the shared tail.
                        _builder.code = -6;
                        _builder.message = msg;
                        log = msg;
                        dnsResult = _builder.build();
                    }
                } else {
                    String msg = "request dns ip from local successfully! ip:" + ip;
                    if (DLog.logEnabled) {
                        DLog.info(TAG, msg);
                    }
                    _builder.code = 20;
                    _builder.success = true;
                    _builder.source = 2;
                    _builder.message = msg;
                    return _builder.build();
                }
            } else {
                log = "request local dns is invalid for config! ip :" + ip;
                _builder.code = -21;
                _builder.message = log;
                dnsResult = _builder.build();
            }
        } else {
            // An empty address, from a failed or null lookup, gives code -22 with the exception
            // text, if any.
            log = "local dns is null! exception:" + expStr;
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -22;
            builder.message = log;
            dnsResult = builder.build();
        }
        boolean logOpen = DLog.logEnabled;
        if (logOpen) {
            DLog.error(TAG, log);
        }
        // If another interceptor follows, its result replaces this failed one; otherwise the
        // failed result is returned.
        if (chain.getCurrentInterceptor() != null) {
            if (logOpen) {
                DLog.warn(TAG, "request local dns failed! next to request " + chain.getCurrentInterceptor().getName() + " dns.");
            }
            dnsResult = (DnsResult) chain.proceed();
        }
        return dnsResult;
    }
}
