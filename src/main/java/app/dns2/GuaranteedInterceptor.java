/*
 * Answers a host from a fixed list of direct IPs configured for it, as the "guaranteed" step of
 * the DNS interceptor chain. execute first handles retries by using up bit 8 of the request's
 * applicableModes, then checks the config switches. It parses ipDirectStrategy once into a
 * domain-to-IPs map on HttpDnsConfig and filters the listed IPs against the configured error IPs.
 * A usable list returns code 30 with mode 8. A missing or empty list falls through to the next
 * chain step if one exists; otherwise the failure result is returned.
 */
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

public final class GuaranteedInterceptor extends ChainStep<DnsResult> {
    public GuaranteedInterceptor() {
        super("guaranteed");
    }

    @Override
    public final Object execute(RealChain realChain) throws IOException {
        DnsResult dnsResult;
        String reason;
        BaseDnsCall baseDnsCall = (BaseDnsCall) realChain.call;
        HttpDnsConfig httpDnsConfig = baseDnsCall.callback;
        HttpRequest hostConfig = baseDnsCall.request;
        String url = hostConfig.getUrl();
        // Bit 8 in applicableModes marks that this step may still answer on retry. If it is clear,
        // the step passes straight on, or returns -46 when no step follows. If it is set, it is
        // cleared so the next retry skips this step; for example, modes 14 become 6.
        if (hostConfig.isRetry) {
            int modes = hostConfig.applicableModes;
            if ((modes & 8) == 0) {
                if (realChain.getCurrentInterceptor() != null) {
                    if (DLog.logEnabled) {
                        DLog.warn("GuaranteedInterceptor", "[Retry] no mode for guaranteed dns! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
                    }
                    return (DnsResult) realChain.proceed();
                }
                reason = "[Retry] guaranteed dns is the last interceptor";
                if (DLog.logEnabled) {
                    DLog.error("GuaranteedInterceptor", reason);
                }
                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                builder.code = -46;
                builder.message = reason;
                return builder.build();
            }
            hostConfig.applicableModes = modes & ~8;
        }
        // A forbiden value of 0 and a closed ipDirectGuaranteed switch both return at once without
        // trying later steps.
        if (httpDnsConfig.forbiden == 0) {
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.code = -2;
            builder.message = "dns is forbidden!";
            dnsResult = builder.build();
        } else if (!httpDnsConfig.ipDirectGuaranteedEnable) {
            if (DLog.logEnabled) {
                DLog.error("GuaranteedInterceptor", "ipDirectGuaranteed switch is closed!");
            }
            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
            builder.code = -33;
            builder.message = "ipDirectGuaranteed switch is closed!";
            dnsResult = builder.build();
        } else {
            // The strategy JSON is an array of objects with "domain" and "ips" keys. It is parsed
            // into directIpMap on the first call and reused afterwards, and a parse error keeps
            // only the entries read before it.
            if (httpDnsConfig.directIpMap == null) {
                httpDnsConfig.directIpMap = new HashMap<>();
                if (!TextUtils.isEmpty(httpDnsConfig.ipDirectStrategy)) {
                    try {
                        JSONArray entries = new JSONArray(httpDnsConfig.ipDirectStrategy);
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = entries.optJSONObject(i);
                            String domain = entry.optString("domain");
                            String ips = entry.optString("ips");
                            httpDnsConfig.directIpMap.put(domain, ips);
                        }
                    } catch (JSONException e) {
                        DLog.error("Config", "getGuaranteedIps has exception:" + e.getMessage());
                    }
                }
            }
            // Lookup uses the exact URL string from the request; a host with no entry maps to an
            // empty string.
            String directIps = httpDnsConfig.directIpMap.get(url) == null ? "" : httpDnsConfig.directIpMap.get(url);
            // Default reason, used for the log when the host has no entry.
            reason = "no guaranteed ip for the host!";
            if (TextUtils.isEmpty(directIps)) {
                DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                builder.code = -32;
                builder.message = "no guaranteed ip for the host!";
                dnsResult = builder.build();
            } else {
                // split drops trailing empty strings, so a value of "," gives zero entries and
                // takes the -32 branch below.
                String[] ipEntries = directIps.split(",");
                if (ipEntries.length > 0) {
                    ArrayList allowedIpList = new ArrayList();
                    for (String ip : ipEntries) {
                        // Each IP is kept only if isValidIp accepts it against the configured
                        // error IPs or patterns; "a,b" with b rejected leaves just a.
                        if (DnsRecordUtils.isValidIp(ip, httpDnsConfig.getErrorIpsOrRegexs())) {
                            allowedIpList.add(ip);
                        }
                    }
                    if (allowedIpList.size() > 0) {
                        String[] allowedIps = (String[]) allowedIpList.toArray(new String[0]);
                        // A first attempt returns every allowed IP in a record from
                        // HostRecord.createNow, with code 30 and mode 8.
                        if (!hostConfig.isRetry) {
                            HostRecord record = HostRecord.createNow(0, url, allowedIps);
                            String message = "get ip from guaranteed successfully! host: " + url + ", ips: " + allowedIpList;
                            if (DLog.logEnabled) {
                                DLog.info("GuaranteedInterceptor", message);
                            }
                            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                            builder.fromCache = true;
                            builder.code = 30;
                            builder.hostRecord = record;
                            builder.mode = 8;
                            builder.message = message;
                            return builder.build();
                        }
                        // On retry the allowed IPs are narrowed by findRetryIps and replaceIps.
                        // If none remain, -6 is reported.
                        String[] retryIps = DnsRecordUtils.findRetryIps(allowedIps, null);
                        if (retryIps != null && retryIps.length > 0) {
                            HostRecord record = HostRecord.createNow(0, url, DnsRecordUtils.replaceIps(allowedIps, retryIps));
                            String message = "[Retry] get ip from guaranteed successfully! host: " + url + ", ips: " + allowedIpList;
                            if (DLog.logEnabled) {
                                DLog.info("GuaranteedInterceptor", message);
                            }
                            DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                            builder.fromCache = true;
                            builder.code = 30;
                            builder.hostRecord = record;
                            builder.mode = 8;
                            builder.message = message;
                            return builder.build();
                        }
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.code = -6;
                        reason = "[Retry] no new ip by guaranteed retry";
                        builder.message = reason;
                        dnsResult = builder.build();
                    } else {
                        DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                        builder.code = -31;
                        reason = "Guaranteed ip is invalid!";
                        builder.message = reason;
                        dnsResult = builder.build();
                    }
                } else {
                    DnsResult.Builder builder = new DnsResult.Builder(realChain, this);
                    builder.code = -32;
                    builder.message = "no guaranteed ip for the host!";
                    dnsResult = builder.build();
                }
            }
            // The failure reason is logged, then the chain continues if another step follows;
            // otherwise the failure result built above is returned.
            if (DLog.logEnabled) {
                DLog.error("GuaranteedInterceptor", reason);
            }
            if (realChain.getCurrentInterceptor() != null) {
                if (DLog.logEnabled) {
                    DLog.warn("GuaranteedInterceptor", "get ip from guaranteed failed! next to request " + realChain.getCurrentInterceptor().getName() + " dns.");
                }
                // The next step's result replaces the failure, whatever its code.
                dnsResult = (DnsResult) realChain.proceed();
            }
        }
        return dnsResult;
    }
}
