package app.dns2;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dns.HostRecord;
import chain.RealChain;
import app.httpdns.HttpDnsConfig;
import log.dlog.DLog;
import dns.BaseDnsCall;
import app.config2.HttpRequest;
import result.DnsResult;
import chain2.ChainStep;
import sysutil.DnsRecordUtils;

/**
 * Chain step that answers with per-host IPs from ipDirectStrategy, reporting mode 8. On failure it
 * hands over to the next step when there is one.
 */
public final class GuaranteedInterceptor extends ChainStep<DnsResult> {
    public GuaranteedInterceptor() {
        super("guaranteed");
    }

    @Override
    public final Object execute(RealChain realChain) throws IOException {
        DnsResult dnsResult;
        String str;
        BaseDnsCall baseDnsCall = (BaseDnsCall) realChain.call;
        HttpDnsConfig httpDnsConfig = baseDnsCall.callback;
        HttpRequest hostConfig = baseDnsCall.request;
        String url = hostConfig.getUrl();
        // On retry this step runs at most once. Bit 8 is cleared after the check, so a later retry
        // passes straight on or fails with -46.
        if (hostConfig.isRetry) {
            int modes = hostConfig.applicableModes;
            if ((modes & 8) == 0) {
                if (realChain.getCurrentInterceptor() != null) {
                    if (DLog.logEnabled) {
                        DLog.warn("GuaranteedInterceptor", "[Retry] no mode for guaranteed dns! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
                    }
                    return (DnsResult) realChain.proceed();
                }
                str = "[Retry] guaranteed dns is the last interceptor";
                if (DLog.logEnabled) {
                    DLog.error("GuaranteedInterceptor", str);
                }
                DnsResult.Builder builder5 = new DnsResult.Builder(realChain, this);
                builder5.code = -46;
                builder5.message = str;
                return builder5.build();
            }
            hostConfig.applicableModes = modes & ~8;
        }
        // A forbiden value of 0, or a closed switch, returns its error directly without calling
        // the next step.
        if (httpDnsConfig.forbiden == 0) {
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.code = -2;
            builder.message = "dns is forbidden!";
            dnsResult = builder.build();
        } else if (!httpDnsConfig.ipDirectGuaranteedEnable) {
            if (DLog.logEnabled) {
                DLog.error("GuaranteedInterceptor", "ipDirectGuaranteed switch is closed!");
            }
            DnsResult.Builder builder4 = new DnsResult.Builder(realChain, this);
            builder4.code = -33;
            builder4.message = "ipDirectGuaranteed switch is closed!";
            dnsResult = builder4.build();
        } else {
            // directIpMap is built once from a JSON array of objects holding domain and ips. A
            // parse error keeps the entries read so far, and the map is not rebuilt.
            if (httpDnsConfig.directIpMap == null) {
                httpDnsConfig.directIpMap = new HashMap<>();
                if (!TextUtils.isEmpty(httpDnsConfig.ipDirectStrategy)) {
                    try {
                        JSONArray jSONArray = new JSONArray(httpDnsConfig.ipDirectStrategy);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(i);
                            String optString = optJSONObject.optString("domain");
                            String optString2 = optJSONObject.optString("ips");
                            httpDnsConfig.directIpMap.put(optString, optString2);
                        }
                    } catch (JSONException e) {
                        DLog.error("Config", "getGuaranteedIps has exception:" + e.getMessage());
                    }
                }
            }
            // The host from getUrl must equal a domain key exactly, with no wildcard matching.
            String string = httpDnsConfig.directIpMap.get(url) == null ? "" : httpDnsConfig.directIpMap.get(url);
            str = "no guaranteed ip for the host!";
            if (TextUtils.isEmpty(string)) {
                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                builder.code = -32;
                builder.message = "no guaranteed ip for the host!";
                dnsResult = builder.build();
            } else {
                String[] split = string.split(",");
                // A non-empty string can still split to nothing. Example: ",," gives length 0,
                // because split drops trailing empty strings.
                if (split.length > 0) {
                    ArrayList arrayList = new ArrayList();
                    for (String str2 : split) {
                        // Entries matching the configured error IPs or patterns are dropped.
                        // Entries are checked as split, without trimming.
                        if (DnsRecordUtils.isValidIp(str2, httpDnsConfig.getErrorIpsOrRegexs())) {
                            arrayList.add(str2);
                        }
                    }
                    if (arrayList.size() > 0) {
                        String[] strArr = (String[]) arrayList.toArray(new String[0]);
                        // On a first attempt, all allowed IPs are returned with code 30 and mode
                        // 8, without asking the next step.
                        if (!hostConfig.isRetry) {
                            HostRecord createNow = HostRecord.createNow(0, url, strArr);
                            String str3 = "get ip from guaranteed successfully! host: " + url + ", ips: " + arrayList;
                            if (DLog.logEnabled) {
                                DLog.info("GuaranteedInterceptor", str3);
                            }
                            DnsResult.Builder builder2 = new DnsResult.Builder(realChain, this);
                            builder2.fromCache = true;
                            builder2.code = 30;
                            builder2.hostRecord = createNow;
                            builder2.mode = 8;
                            builder2.message = str3;
                            return builder2.build();
                        }
                        // On retry the allowed IPs are narrowed by findRetryIps and replaceIps.
                        // If none remain, -6 is reported.
                        String[] filterValidIps = DnsRecordUtils.findRetryIps(strArr, null);
                        if (filterValidIps != null && filterValidIps.length > 0) {
                            HostRecord createNow2 = HostRecord.createNow(0, url, DnsRecordUtils.replaceIps(strArr, filterValidIps));
                            String str4 = "[Retry] get ip from guaranteed successfully! host: " + url + ", ips: " + arrayList;
                            if (DLog.logEnabled) {
                                DLog.info("GuaranteedInterceptor", str4);
                            }
                            DnsResult.Builder builder3 = new DnsResult.Builder(realChain, this);
                            builder3.fromCache = true;
                            builder3.code = 30;
                            builder3.hostRecord = createNow2;
                            builder3.mode = 8;
                            builder3.message = str4;
                            return builder3.build();
                        }
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.code = -6;
                        str = "[Retry] no new ip by guaranteed retry";
                        builder.message = str;
                        dnsResult = builder.build();
                    } else {
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.code = -31;
                        str = "Guaranteed ip is invalid!";
                        builder.message = str;
                        dnsResult = builder.build();
                    }
                } else {
                    DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                    builder.code = -32;
                    builder.message = "no guaranteed ip for the host!";
                    dnsResult = builder.build();
                }
            }
            // Every failure past the switch checks is logged and, when a next step exists,
            // replaced by that step's result.
            if (DLog.logEnabled) {
                DLog.error("GuaranteedInterceptor", str);
            }
            if (realChain.getCurrentInterceptor() != null) {
                if (DLog.logEnabled) {
                    DLog.warn("GuaranteedInterceptor", "get ip from guaranteed failed! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
                }
                dnsResult = (DnsResult) realChain.proceed();
            }
        }
        return dnsResult;
    }
}
