/*
 * Resolves a host by sending an HTTP DNS request through HttpCallImpl and turns the outcome into a
 * DnsResult with a status code. On a retry it runs only when bit 4 is set in the request's
 * applicableModes, and it clears that bit before resolving so a later retry skips it. A successful
 * answer that passes the config is returned at once, after the call's listener is told. Each
 * failure after the mode check builds a coded result and logs it, then hands control to the next
 * interceptor if there is one, whose result replaces it. The parser given to the constructor goes
 * to the result builder along with the response body.
 */
package app.dns2;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;

import app.config2.HttpCallImpl;
import app.config2.HttpDnsRequest;
import app.config2.HttpException;
import app.config2.HttpRequest;
import app.config2.HttpResponse;
import app.dns.HostRecord;
import app.httpdns.HttpDnsConfig;
import app.parser.ResponseParser;
import chain.ChainListener;
import chain.Interceptor;
import chain.RealChain;
import chain2.ChainStep;
import dns.BaseDnsCall;
import log.dlog.DLog;
import result.DnsResult;
import sysutil.DnsRecordUtils;

/**
 * http请求拦截器
 */
public final class HttpDnsInterceptor extends ChainStep<DnsResult> {

    private static final String TAG = "HttpDnsInterceptor";

    /**
     * Set once in the constructor and handed, as its responseParser, to each builder made for a
     * 200 response with a body.
     */
    public final ResponseParser resolver;

    public HttpDnsInterceptor(ResponseParser resolver) {
        super("http");
        this.resolver = resolver;
    }

    @Override
    public final DnsResult execute(RealChain chain) throws IOException {
        // The chain's call must be a BaseDnsCall, or this cast throws ClassCastException.
        final BaseDnsCall call = (BaseDnsCall) chain.call;
        final HttpRequest request = call.request;
        final HttpDnsConfig config = call.callback;

        // Built before the checks below, but only executed in the last branch, after the forbiden
        // and provider checks pass.
        HttpCallImpl httpCall = new HttpCallImpl(request, config, call.socketFactory, call.hostnameVerifier);
        if (request.isRetry) {  // 是重试的请求，需要判断该模式在重试模式中是否有效
            int modes = request.applicableModes;
            // Bit 4 is this interceptor's mode, the same value written to source and mode on
            // success; e.g. modes 6 (binary 110) passes this test, while modes 2 fails and defers.
            if ((modes & 4) == 0) {
                // 非本次重试的模式，调用下一个模式
                if (chain.getCurrentInterceptor() != null) {
                    if (DLog.logEnabled) {
                        DLog.warn(TAG, "[Retry] no mode for http dns! next to request " + chain.getCurrentInterceptor().getName() + " dns.");
                    }
                    // The next interceptor's result is returned unchanged and this interceptor
                    // does no work.
                    return (DnsResult) chain.proceed();
                } else {
                    String log = "[Retry] http dns is the last interceptor";
                    if (DLog.logEnabled) {
                        DLog.error(TAG, log);
                    }
                    DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                    // Code -45 is set only here: a retry that skips HTTP mode with no interceptor
                    // after it.
                    builder.code = -45;
                    builder.message = log;
                    return builder.build();
                }
            }
            // 把该模式从重试模式中去掉
            request.applicableModes = modes & ~4;
        }
        String log = "";
        DnsResult dnsResult = null;
        // A forbiden value of 0 blocks resolution: the result gets code -2 and no HTTP request is
        // sent.
        if (config.forbiden == 0) {
            log = "dns is forbidden!";
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -2;
            builder.message = log;
            dnsResult = builder.build();
        } else if (request instanceof HttpDnsRequest && config.provider != 1) {
            log = "provider invalid!";
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -3;
            builder.message = log;
            dnsResult = builder.build();
        } else {
            HttpException exception = null;
            try {
                // The call can report failure in two ways, an error field on the returned response
                // or a thrown HttpException, and both are turned into coded results.
                HttpResponse httpResponse = httpCall.execute();
                exception = httpResponse.error;
                boolean hasError = exception != null;
                int hCode = httpResponse.httpCode;
                // An error inside the response gives code 1, and the HTTP status read from the
                // response is kept.
                if (hasError) {
                    log = "request http dns has error:" + exception;
                    DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                    builder.code = 1;
                    builder.httpCode = hCode;
                    builder.message = log;
                    dnsResult = builder.build();
                } else {
                    String response = httpResponse.response;
                    // Success needs status 200 and a non-empty body; e.g. 200 with an empty body,
                    // or 404, gives code 4 instead.
                    if (!hasError && hCode == 200 && !TextUtils.isEmpty(response)) {
                        DnsResult.Builder _builder = new DnsResult.Builder(chain, this);
                        _builder.httpCode = hCode;
                        _builder.ip = response;
                        _builder.responseParser = resolver;
                        // The record, tag and interceptor are read off this newly built result for
                        // the config check and the listener calls below.
                        DnsResult result = new DnsResult(_builder);
                        HostRecord hostRecord = result.hostRecord;
                        Interceptor.Tagged tagged = result.tagged;
                        Interceptor<DnsResult> interceptor = result.interceptor;
                        // The record is checked against the configured error IPs or regexes; if it
                        // fails, the result gets code 3 and the listener is still notified.
                        if (DnsRecordUtils.isValidRecord(hostRecord, call.callback.getErrorIpsOrRegexs())) {
                            if (request.isRetry) { // 重试标识，需要去掉过期的ip
                                // On a retry only the IPs that findRetryIps returns count; a null
                                // or empty answer means no new IP and gives code -6.
                                String[] validIps = DnsRecordUtils.findRetryIps(hostRecord.ips, null);
                                if (validIps != null && validIps.length > 0) {
                                    // The record's IP list becomes what replaceIps builds from the
                                    // old list and the valid retry IPs.
                                    hostRecord.ips = DnsRecordUtils.replaceIps(hostRecord.ips, validIps);
                                    String msg = "[Retry] request http dns success! ip:" + Arrays.asList(validIps);
                                    if (DLog.logEnabled) {
                                        DLog.info(TAG, msg);
                                    }
                                    // Success sets source 4, mode 4 and flag bit 4 on the record,
                                    // then code 0 with the HTTP status.
                                    result.success = true;
                                    result.source = 4;
                                    if (hostRecord != null) {
                                        hostRecord.mode = 4;
                                        hostRecord.flags |= 4;
                                    }
                                    result.code = 0;
                                    result.httpCode = hCode;
                                    result.message = msg;
                                    if (interceptor != null) {
                                        // The listener comes from the call behind the result's
                                        // tag, which must be a RealChain whose call is a
                                        // BaseDnsCall.
                                        ChainListener listener = ((BaseDnsCall) ((RealChain) tagged).call).listener;
                                        if (listener != null) {
                                            listener.onResult(interceptor, result);
                                        }
                                    }
                                    // Returning here skips the shared tail, so no later
                                    // interceptor runs after a retry success.
                                    return result;
                                } else {
                                    // 没有有效的ip
                                    String msg = "[Retry] no new ip by http retry";
                                    // Code -6 is not returned here; it falls to the shared tail,
                                    // which may replace it with the next interceptor's result.
                                    result.code = -6;
                                    result.message = msg;
                                    if (interceptor != null) {
                                        ChainListener listener = ((BaseDnsCall) ((RealChain) tagged).call).listener;
                                        if (listener != null) {
                                            listener.onResult(interceptor, result);
                                        }
                                    }
                                    log = msg;
                                    dnsResult = result;
                                }
                            } else {
                                // A non-retry success keeps all IPs from the response, with no
                                // filtering of retry IPs.
                                String msg = "request http dns success! ip:" + response;
                                if (DLog.logEnabled) {
                                    DLog.info(TAG, msg);
                                }
                                result.success = true;
                                result.source = 4;
                                if (hostRecord != null) {
                                    hostRecord.mode = 4;
                                    hostRecord.flags |= 4;
                                }
                                result.code = 0;
                                result.httpCode = hCode;
                                result.message = msg;
                                if (interceptor != null) {
                                    ChainListener listener = ((BaseDnsCall) ((RealChain) tagged).call).listener;
                                    if (listener != null) {
                                        listener.onResult(interceptor, result);
                                    }
                                }
                                return result;
                            }
                        } else {
                            log = "request http dns is invalid for config! ips :" + response;
                            // The config rejected the record: code 3, with the status kept for the
                            // listener and log.
                            result.code = 3;
                            result.httpCode = hCode;
                            result.message = log;
                            if (interceptor != null) {
                                ChainListener listener = ((BaseDnsCall) ((RealChain) tagged).call).listener;
                                if (listener != null) {
                                    listener.onResult(interceptor, result);
                                }
                            }
                            dnsResult = result;
                        }
                    } else {
                        // A response with no error but a non-200 status or an empty body gives
                        // code 4.
                        log = "request http dns failed for http code:" + hCode + ", result:" + response;
                        DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                        builder.code = 4;
                        builder.httpCode = hCode;
                        builder.message = log;
                        dnsResult = builder.build();
                    }
                }
            } catch (HttpException httpEx) {
                log = "request http dns has HttpException: " + httpEx;
                DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                // A thrown HttpException gives code 2 with httpCode -1, since no status was read.
                builder.code = 2;
                builder.httpCode = -1;
                builder.message = log;
                dnsResult = builder.build();
            }
        }
        // Each branch that did not return ends here, and its message is logged as an error.
        boolean logOpen = DLog.logEnabled;
        if (logOpen) {
            DLog.error(TAG, log);
        }
        // If another interceptor follows, its result replaces this failed one; otherwise the
        // failed result is returned as is.
        if (chain.getCurrentInterceptor() != null) {
            if (logOpen) {
                DLog.warn(TAG, "request http dns failed! next to request " + chain.getCurrentInterceptor().getName() + " dns.");
            }
            dnsResult = (DnsResult) chain.proceed();
        }
        return dnsResult;
    }
}
