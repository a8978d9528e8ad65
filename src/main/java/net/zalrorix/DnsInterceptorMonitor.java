/*
 * Records timing and results for each tracked stage of a DNS interceptor chain and reports them as
 * one JSON event when the outermost interceptor finishes. onBeforeIntercept pushes every
 * interceptor onto interceptorStack and, for the four tracked names, creates a DnsInfo that goes
 * onto monitorStack and into monitors. onResult fills the DnsInfo on top of monitorStack.
 * onAfterIntercept pops that entry and computes its cost; once interceptorStack is empty it builds
 * the event if reporting is enabled, the config allows it and the sample draw passes. Calls must
 * nest like the chain itself, because results and pops use the top of monitorStack.
 */
package net.zalrorix;

import android.util.Log;

import chain.ChainListener;
import chain.Interceptor;
import chain.RealChain;
import app.request.RequestConfig;
import dns.BaseDnsCall;
import dns.DnsCall;
import app.dns.HostRecord;
import app.httpdns.HttpDnsConfig;
import app.dns2.CacheInterceptor;
import app.dns2.HttpDnsInterceptor;
import log.dlog.DLog;
import monitor.DefaultCollector;
import monitor.DnsInfo;
import app.config2.HttpDnsRequest;
import result.DnsResult;
import app.sign.AppInfoHolder;
import app.sign.ParamsImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS拦截器监控，实现拦截器目标监控器
 */
public final class DnsInterceptorMonitor implements ChainListener<DnsResult> {

    // DNS请求的全局顺序值
    public int sequence = 0;
    // 监听点列表
    public final ArrayList monitors = new ArrayList();
    // DNS信息执行拦截链的栈：入栈，出栈
    public final Stack<DnsInfo> monitorStack = new Stack<>();
    // 拦截器执行拦截链的栈；入栈，出栈
    public final Stack<Interceptor<DnsResult>> interceptorStack = new Stack<>();
    /**
     * Kept as a RequestConfig; its config, callback and handle are read only at report time.
     */
    public final RequestConfig reporter;
    /**
     * Only interceptors whose getName() appears here get a DnsInfo. Others are still pushed on
     * interceptorStack, so the end of the chain is detected correctly.
     */
    public final ArrayList interceptorNames;

    /**
     * The previously finished tracked entry; the next entry's cost is its elapsed time minus this
     * one's.
     */
    public DnsInfo lastMonitor;    // 上一个监控点
    /**
     * Set only by retried requests: false when the retried stage is the cache interceptor, true
     * otherwise. While it is false, the final report is skipped.
     */
    public boolean enabled = true;

    public DnsInterceptorMonitor(DefaultCollector reporter) {
        this.reporter = reporter;
        this.interceptorNames = new ArrayList();
        this.interceptorNames.add("cache");
        this.interceptorNames.add("local");
        this.interceptorNames.add("http");
        this.interceptorNames.add("guaranteed");
    }

    @Override
    public final void onResult(Interceptor<DnsResult> interceptor, DnsResult result) {
        Stack<DnsInfo> monitorStack = this.monitorStack;
        // A result arriving with no tracked entry open is only logged and otherwise dropped.
        if (monitorStack.isEmpty()) {
            if (DLog.sensitiveLog) {
                DLog.warn(TAG, "monitorStack is empty!");
            }
        } else {
            // Results go to the innermost open entry, so whatever interceptor reports writes into
            // the entry on top.
            DnsInfo dnsMonitor = monitorStack.peek();
            if (result != null && dnsMonitor != null) {
                dnsMonitor.errorInfo = result.message;
                dnsMonitor.dnsStatusCode = result.code;
                // Only the HTTP DNS interceptor's result carries a response code, so the scheme
                // flag and code are set just for that type.
                if (interceptor instanceof HttpDnsInterceptor) {
                    dnsMonitor.hasSchemeInfo = true;
                    dnsMonitor.dnsResponseCode = result.httpCode;
                }
                HostRecord record = result.hostRecord;
                String ips;
                // Without a host record, neither the IP list nor dnsStatus is updated; the empty
                // string only feeds the log line.
                if (record != null) {
                    ips = Arrays.toString(record.ips);
                    dnsMonitor.dnsResultIp = ips;
                    dnsMonitor.dnsStatus = result.success;
                } else {
                    ips = "";
                }
                String name = interceptor.getName();
                if (DLog.sensitiveLog) {
                    DLog.info(TAG, "onMonitorPoint interceptor name:" + name + ", status:" + result.success
                            + ", statusCode:" + result.code + ", responseCode" + result.httpCode
                            + ", msg:" + result.message + ", result:" + ips);
                }
            }
        }
    }

    @Override
    public final void onBeforeIntercept(RealChain<DnsResult> chain, Interceptor<DnsResult> interceptor) {
        if (DLog.sensitiveLog) {
            DLog.info(TAG, "onInterceptorStart , name:" + interceptor.getName());
        }

        // Every interceptor is pushed, tracked or not, so the stack empties only when the
        // outermost one ends.
        interceptorStack.add(interceptor);

        if (interceptorNames.contains(interceptor.getName())) {
            // sequence is post-incremented here, so the DnsInfo gets the old value while order
            // below gets the new one. For example, with sequence 0 the id is 0 and the order is 1.
            DnsInfo dnsMonitor = new DnsInfo(sequence++, interceptor.getName());
            // These casts require the chain's call to be a BaseDnsCall holding an HttpDnsRequest;
            // any other type throws ClassCastException.
            BaseDnsCall call = (BaseDnsCall) chain.call;
            HttpDnsRequest request = (HttpDnsRequest) call.request;
            HttpDnsConfig config = call.callback;
            dnsMonitor.dnsHost = request.getUrl();
            dnsMonitor.dnsPhase = interceptor.getName();
            // Scheme value 2 maps to https; every other value is reported as http.
            dnsMonitor.dnsScheme = (config.scheme == 2) ? "https" : "http";
            // mainDomain is true only when the request is on its first server index.
            dnsMonitor.mainDomain = request.currentIndex == 0;
            dnsMonitor.dnsServerIp = request.getServerIp();
            dnsMonitor.order = sequence;// DNS查询顺序

            if (request.forceHttp) {
                dnsMonitor.httpOnly = true;// 是否强制通过HTTP解析
            }

            // On retries enabled is recomputed: the cache interceptor turns reporting off and any
            // other tracked interceptor turns it back on. Non-retry requests leave the flag
            // unchanged.
            if (request.isRetry) {
                dnsMonitor.isRetry = true;// 是否重试查询
                if (interceptor instanceof CacheInterceptor) {
                    enabled = false;
                } else {
                    enabled = true;
                }
            }

            monitorStack.add(dnsMonitor);
            monitors.add(dnsMonitor);
        }
    }

    @Override
    public final void onAfterIntercept(Interceptor<DnsResult> interceptor) {
        if (DLog.sensitiveLog) {
            DLog.info(TAG, "onInterceptorEnd , name:" + interceptor.getName());
        }

        // remove rather than pop, so the exact interceptor is dropped even if ends arrive out of
        // order.
        interceptorStack.remove(interceptor);
        if (interceptorNames.contains(interceptor.getName())) {
            // Relies on a matching push for the same tracked name; an empty stack would throw
            // EmptyStackException.
            DnsInfo dnsMonitor = monitorStack.pop();
            if (dnsMonitor != null) {
                dnsMonitor.elapsedMs = System.currentTimeMillis() - dnsMonitor.createdAt;
                // Cost is this entry's elapsed time minus that of the previous finished entry. For
                // example, if an inner stage finished at 40 ms and the outer one ends at 55 ms,
                // the outer cost is 15 ms.
                dnsMonitor.dnsCost = dnsMonitor.elapsedMs - ((lastMonitor != null) ? lastMonitor.elapsedMs : 0L);

                if (DLog.sensitiveLog) {
                    DLog.info(TAG, "interceptor:" + interceptor.getName() + ", DnsCost:" + dnsMonitor.dnsCost);
                }
            }
            lastMonitor = dnsMonitor;
            // Decrementing on exit makes sequence follow nesting depth, so a sibling stage started
            // after this one ends reuses the same id.
            --sequence;
        }

        // Reporting happens once per chain, when the last running interceptor ends.
        if (interceptorStack.isEmpty()) {
            if (!enabled) return;   // 禁止上报

            RequestConfig reporter = this.reporter;
            if (reporter != null) {
                ArrayList monitors = this.monitors;
                String time = String.valueOf(System.currentTimeMillis());
                String uid = null;
                long totalCost = 0;
                String host = null;

                // The first DnsInfo in monitors, the first tracked stage started, supplies the
                // total cost and the host.
                if (monitors != null && !monitors.isEmpty()) {
                    totalCost = ((DnsInfo) monitors.get(0)).elapsedMs;
                    host = ((DnsInfo) monitors.get(0)).dnsHost;
                    if (DLog.sensitiveLog) {
                        DLog.error("Event", "dns result: host=" + host + ", total cost=" + totalCost + " 毫秒");
                    }
                    if (DLog.sensitiveLog) {
                        for (Object item : monitors) {
                            DnsInfo mo = (DnsInfo) item;
                            // Only the first entry whose traceId is "http" splits the total into
                            // HTTP DNS and remaining SDK cost. For example, a total of 120 ms with
                            // 80 ms of HTTP logs an SDK cost of 40 ms.
                            if ("http".equals(mo.traceId)) {
                                DLog.error("Event", "dns result: host=" + host + ", http dns cost=" + mo.dnsCost + " 毫秒");
                                DLog.error("Event", "dns result: host=" + host + ", sdk dns cost=" + (totalCost - mo.dnsCost) + " 毫秒");
                                break;
                            }
                        }
                    }
                }

                HttpDnsConfig config = reporter.config;
                // Reporting needs a config with monitorSwitch on; otherwise the event is dropped
                // with a warning.
                if (config == null) {
                    if (DLog.logEnabled) {
                        DLog.warn("BaseCollector", "monitor data is disabled for empty config!");
                    }
                } else if (config.monitorSwitch == false) {
                    if (DLog.logEnabled) {
                        DLog.warn("BaseCollector", "monitor data is disabled by config!");
                    }
                } else {
                    // nextInt(100) yields 0 to 99, and the event is kept when the draw is at most
                    // the sample ratio. For example, a ratio of 30 keeps draws 0 to 30, which is
                    // 31 out of 100.
                    int random = new Random().nextInt(100);
                    if (DLog.logEnabled) {
                        DLog.info("BaseCollector", "random:" + random + ", sample ratio:" + reporter.config.getSampleRatio());
                    }
                    if (random > reporter.config.getSampleRatio()) {
                        if (DLog.logEnabled) {
                            DLog.info("BaseCollector", "this Event is out of sampling range");
                        }
                    } else {
                        String appName = null;
                        String appVersion = null;
                        String sdkVersion = null;

                        // Without an app info callback, the app name, versions and uid stay null
                        // in the event.
                        AppInfoHolder callback = reporter.callback;
                        if (callback != null) {
                            ParamsImpl.ParamFields params = ((ParamsImpl) callback).fields;
                            appName = params.appPackage.value;
                            appVersion = params.appVersion.value;
                            sdkVersion = params.httpDnsVersion.value;
                            uid = params.uid.value;
                        }

                        String clientIp = "";
                        int dnsStrategy = reporter.config.firstEnable;

                        JSONObject dnsMsg = new JSONObject();
                        try {
                            dnsMsg.put("event_id", "00001|211");
                            dnsMsg.put("event_time", time);
                            dnsMsg.put("client_ip", clientIp);
                            dnsMsg.put("uid", uid);
                            dnsMsg.put("dns_strategy", dnsStrategy);
                            dnsMsg.put("app_name", appName);
                            dnsMsg.put("app_version", appVersion);
                            dnsMsg.put("sdk_version", sdkVersion);
                            dnsMsg.put("total_cost", totalCost);

                            JSONArray array2 = new JSONArray();

                            // Each DnsInfo adds its own toJson form to data_info, in the order the
                            // stages started.
                            if (monitors != null) {
                                for (Object item : monitors) {
                                    array2.put(((DnsInfo) item).toJson());
                                }
                            }

                            dnsMsg.put("data_info", array2);
                        } catch (JSONException e) {
                            if (DLog.logEnabled) {
                                DLog.writeLog(Log.ERROR, "Event", "event to Json exception!", e);
                            }
                        }

                        // Runs even after a JSON exception, sending whatever fields were put
                        // before the failure.
                        reporter.handle(dnsMsg.toString());
                    }
                }
            }
        }
    }

    private static String TAG = "DnsInterceptorMonitor";
}
