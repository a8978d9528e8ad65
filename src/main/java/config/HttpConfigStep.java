/*
 * Fetches DNS configuration over HTTP and applies it to the call's shared HttpDnsConfig, which is
 * both the input and the value returned. execute builds an HttpCallImpl from the BaseDnsCall's
 * request, config, socket factory and hostname verifier, then runs it. An HttpException, a
 * response error, a non-200 code, an empty body or malformed JSON each return the config
 * unchanged. A parsable body is handed to a ParseConfigTask together with the same config. That
 * task's doWork writes lists, maps, switches, timing values and provider credentials into the
 * config, then marks it updated.
 */
package config;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import chain.RealChain;
import chain2.ChainStep;
import app.httpdns.HttpDnsConfig;
import app.config2.HttpCallImpl;
import app.config2.HttpException;
import app.config2.HttpRequest;
import app.config2.HttpResponse;
import dns.BaseDnsCall;
import httpdns.NamedTask;
import log.dlog.DLog;
import sysutil.DnsRecordUtils;

/**
 * Step named http_config. Every normal return yields the call's own HttpDnsConfig instance,
 * whether or not the update worked, so callers must look at its fields rather than at the returned
 * reference.
 */
public final class HttpConfigStep extends ChainStep<HttpDnsConfig> {

    public HttpConfigStep() {
        super("http_config");
    }

    @Override
    public final Object execute(RealChain chain) throws IOException {
        // The chain's call must be a BaseDnsCall; any other type fails here with a
        // ClassCastException.
        BaseDnsCall call = (BaseDnsCall)chain.call;
        final HttpDnsConfig httpDnsConfig = call.callback;
        HttpRequest request = call.request;
        // A fresh HttpCallImpl is built on each execution, so no connection state is carried from
        // one run of this step to the next.
        final HttpCallImpl config = new HttpCallImpl(request,call.callback,call.socketFactory,call.hostnameVerifier);
        HttpResponse response;
        try {
            response = config.execute();
        }catch (HttpException e){
            if (DLog.logEnabled) {
                DLog.error("ConfigUpdateInterceptor", "http request has http exception：" + e);
            }
            return httpDnsConfig;
        }
        // A response can report failure through its error field instead of throwing, and that case
        // is treated the same as an exception.
        boolean hasError = response.error != null;
        if (hasError) {
            if (DLog.logEnabled) {
                DLog.writeLog(Log.ERROR, "ConfigUpdateInterceptor", "http request has error!",
                        response.error);
            }
            return httpDnsConfig;
        }
        int httpCode = response.httpCode;
        // Only status 200 counts as success; a 204 or 304, for example, is logged with its code
        // and the config is returned untouched.
        boolean success = !hasError && httpCode == 200;
        if (!success) {
            if (DLog.logEnabled) {
                DLog.error("ConfigUpdateInterceptor", "http request failed! http code is " + httpCode);
            }
            return httpDnsConfig;
        }

        String result = response.response;

        if (DLog.logEnabled) {
            DLog.info("ConfigUpdateInterceptor", "http request succeed!, result:" + result);
        }
        JSONObject data = null;
        success = !hasError && httpCode == 200;
        // Only a non-empty body is parsed. A JSON syntax error is logged and leaves data null, so
        // no task runs and the config keeps its earlier values.
        if (success && !TextUtils.isEmpty(result)) {
            try {
                data = new JSONObject(result);
            } catch (JSONException e) {
                if (DLog.logEnabled) {
                    DLog.writeLog(Log.ERROR, "ConfigUpdateInterceptor",
                            "parse config json exception!", e);
                }
            }
        }
        if (data != null) {
            // The task gets the same config instance that this method returns.
            new ParseConfigTask(data,httpDnsConfig).run();
        }

        return httpDnsConfig;
    }

    /**
     * Task that copies a parsed config JSON object onto an HttpDnsConfig. It holds both
     * references, reads only from the JSON, and writes only to the config.
     */
    public static final class ParseConfigTask extends NamedTask{

        public final JSONObject json;

        public final HttpDnsConfig config;

        public ParseConfigTask(JSONObject json,HttpDnsConfig config){
            super(new Object[]{},"v-parse-config");
            this.json = json;
            this.config = config;
        }

        /**
         * Steps run in a fixed order: status check, first data entry, the list and map sections,
         * scalar settings, provider credentials, and finally the timestamp and markUpdated. A null
         * or empty json does nothing, not even markUpdated.
         */
        @Override
        public final void doWork() {
            String dataVersion;
            JSONObject data;
            JSONArray array;
            JSONObject addrObject = null;
            if (json != null && json.length() > 0) {
                // provider返回的状态码:0或30000表示认为正常。
                int retcode = json.optInt("retcode");
                // Any other code returns without markUpdated, so the config's update state is left
                // alone. A missing retcode reads as 0 and passes.
                if (retcode != 0 && retcode != 30000) {
                    if (DLog.logEnabled) {
                        DLog.error("ConfigUpdateInterceptor", "request config failed!!, code:" + retcode);
                    }
                    return;
                }
                dataVersion = json.optString("dataVersion");

                array = json.optJSONArray("data");
                // A missing or empty data array still marks the config updated, although no field
                // changes.
                if (array == null || array.length() == 0) {
                    if (DLog.logEnabled) {
                        DLog.error("ConfigUpdateInterceptor", "config data array is null!, code:" + retcode);
                    }
                    config.markUpdated();
                    return;
                }

                // Only the first element of the data array is read; any later elements are
                // ignored.
                data = array.optJSONObject(0);
                if (data == null) {
                    if (DLog.logEnabled) {
                        DLog.error("ConfigUpdateInterceptor", "config data is null!, code:" + retcode);
                    }
                    config.markUpdated();
                    return;
                }

                JSONArray backDomainArray = data.optJSONArray("backDomains");
                if (backDomainArray != null) {
                    // The raw array text is kept on the config and then parsed again, so the
                    // string field and the map built below come from the same text.
                    config.backDomains = backDomainArray.toString();
                    if (!TextUtils.isEmpty(config.backDomains)) {
                        try {
                            backDomainArray = new JSONArray(config.backDomains);
                            // Each entry maps mainDomain to the two-element list [mainDomain,
                            // backupDomain]. For example {mainDomain:a.com, backupDomain:b.com}
                            // gives a.com -> [a.com, b.com]. A repeated mainDomain keeps only its
                            // last entry, and a missing key becomes an empty string.
                            Map<String, List<String>> map = new HashMap<>();
                            for (int i = 0; i < backDomainArray.length(); i++) {
                                addrObject = backDomainArray.optJSONObject(i);
                                String mainDomain = addrObject.optString("mainDomain");
                                String backupDomain = addrObject.optString("backupDomain");
                                List<String> dnsList = new ArrayList<>();
                                dnsList.add(mainDomain);
                                dnsList.add(backupDomain);
                                map.put(mainDomain, dnsList);
                            }
                            // ipCache is replaced only after the whole array has been walked
                            // without a JSONException.
                            config.ipCache = map;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                JSONArray whiteArray = data.optJSONArray("whiteList");
                if (whiteArray != null) {
                    config.blackList = whiteArray.toString();
                    if (!TextUtils.isEmpty(config.blackList)) {
                        // Elements are copied in order with optString, so a null element becomes
                        // an empty string. The new list replaces config.whiteList only when the
                        // reparse succeeds.
                        ArrayList<String> whiteList = new ArrayList<>();
                        try {
                            whiteArray = new JSONArray(config.blackList);
                            for (int i = 0; i < whiteArray.length(); i++) {
                                String white = whiteArray.optString(i);
                                whiteList.add(white);
                            }
                            config.whiteList = whiteList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                JSONArray preparseArray = data.optJSONArray("preParseDomains");
                if (preparseArray != null) {
                    // Same pattern as the lists above: the raw text is kept and its elements
                    // become preParseList. A reparse failure here is logged through DLog without
                    // checking logEnabled.
                    config.preParseDomains = preparseArray.toString();

                    if (!TextUtils.isEmpty(config.preParseDomains)) {
                        ArrayList<String> preParseList = new ArrayList<>();
                        try {
                            preparseArray = new JSONArray(config.preParseDomains);
                            for (int i = 0; i < preparseArray.length(); i++) {
                                String white = preparseArray.optString(i);
                                preParseList.add(white);
                            }
                            config.preParseList = preParseList;
                        } catch (JSONException e) {
                            DLog.error("Config", "setPreParseDomains has exception:" + e.getMessage());
                        }
                    }
                }

                JSONArray ipDirectArray = data.optJSONArray("ipDirectStrategy");
                if (ipDirectArray != null) {
                    config.ipDirectStrategy = ipDirectArray.toString();

                    if (!TextUtils.isEmpty(config.ipDirectStrategy)) {
                        try {
                            ipDirectArray = new JSONArray(config.ipDirectStrategy);
                            // Each domain maps to its ips value, kept as a single string. For
                            // example {domain:x.com, ips:"v"} gives x.com -> "v", and a later
                            // duplicate domain overwrites an earlier one.
                            Map<String, String> map = new HashMap<>();
                            for (int i = 0; i < ipDirectArray.length(); i++) {
                                addrObject = ipDirectArray.optJSONObject(i);
                                String mainDomain = addrObject.optString("domain");
                                String backupDomain = addrObject.optString("ips");
                                map.put(mainDomain, backupDomain);
                            }
                            config.directIpMap = map;
                        } catch (JSONException e) {
                            DLog.error("Config", "setGuaranteedDomainIps has exception:" + e.getMessage());
                        }
                    }
                }

                JSONArray directArray = data.optJSONArray("optimisticList");
                if (directArray != null) {
                    // The optimistic domains follow the same list pattern and end up in
                    // optimisticDomainList.
                    config.optimisticList = directArray.toString();

                    if (!TextUtils.isEmpty(config.optimisticList)) {
                        ArrayList<String> directList = new ArrayList<>();
                        try {
                            directArray = new JSONArray(config.optimisticList);
                            for (int i = 0; i < directArray.length(); i++) {
                                String white = directArray.optString(i);
                                directList.add(white);
                            }
                            config.optimisticDomainList = directList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }



                // Absent numeric fields read as 0, so every switch below is off unless its field
                // is exactly 1.
                int dispersionDuration = data.optInt("dispersionDuration");
                if (DLog.logEnabled) {
                    DLog.info("ConfigUpdateInterceptor", "dispersionDuration:" + dispersionDuration);
                }
                int expireTime = data.optInt("expireTime");
                int provider = data.optInt("provider");
                int firstEnable = data.optInt("firstEnable");
                int cacheTime = data.optInt("cacheTime");
                int scheme = data.optInt("scheme");
                int forbiden = data.optInt("forbiden");
                int monitorSwitch = data.optInt("monitorSwitch"); // 1 开启
                boolean enabeMonitor = monitorSwitch == 1;

                int preparseswitch = data.optInt("preParseSwitch");
                boolean isPreprase = preparseswitch == 1; // 1 开启

                // 根据ipDirectGuaranteedEnable 字段判断是否开启定向解析功能
                int ipDirectGuaranteed = data.optInt("ipDirectGuaranteedEnable");
                boolean directOnly = ipDirectGuaranteed == 1;

                int allowhttpOnly = data.optInt("allowHttpOnly");
                boolean allowHttp = allowhttpOnly == 1;

                int optimisticSwitch = data.optInt("optimisticSwitch");
                boolean optimistic = optimisticSwitch == 1;
                int optimisticTime = data.optInt("optimisticTime");

                // random offset in [-dispersionDuration, dispersionDuration]
                int delayTime = (int) (Math.random() * (2 * dispersionDuration + 1) -
                        dispersionDuration);
                // For example, dispersionDuration 60 and Math.random() 0.25 give 0.25 * 121 - 60 =
                // -29.75, which the cast truncates toward zero to -29; absDelayTime is then 29.
                int absDelayTime = Math.abs(delayTime);
                if (DLog.logEnabled) {
                    DLog.info("ConfigUpdateInterceptor", "delayTime:" + absDelayTime);
                }
                // The signed delay is applied only when expiry exceeds the dispersion window,
                // which keeps the result above zero for a non-negative window. For example
                // expireTime 600 with delayTime -29 becomes 571, while expireTime 30 with
                // dispersionDuration 60 stays 30.
                if (expireTime > dispersionDuration) {
                    expireTime += delayTime;
                }

                String monitorSampleRatio = data.optString("monitorSampleRatio");
                String errorIpsOrRegexs = data.optString("errorIpsOrRegexs");
                // Every scalar field is overwritten, so a setting missing from this response
                // resets to 0, false or an empty string rather than keeping its earlier value.
                config.dataVersion = dataVersion;
                config.delayTime = absDelayTime;
                config.expireTime = expireTime;
                config.provider = provider;
                config.firstEnable = firstEnable;
                config.cacheTime = cacheTime;
                config.scheme = scheme;
                config.forbiden = forbiden;
                config.errorIpsOrRegexs = errorIpsOrRegexs;
                // errorIpsArray is derived from the same string just stored, so the two fields
                // stay consistent.
                config.errorIpsArray = DnsRecordUtils.split(errorIpsOrRegexs);
                config.monitorSwitch = enabeMonitor; // 可以关闭监控上报功能
                config.preParseSwitch = isPreprase; // 是否开启预解析功能
                config.ipDirectGuaranteedEnable = directOnly; // 是否开启ip降级
                config.allowHttpOnly = allowHttp;// 是否允许http only域名
                config.optimisticSwitch = optimistic;
                config.optimisticTime = optimisticTime;
                config.sampleRatio = monitorSampleRatio; // 取样率

                JSONObject providerInfo = data.optJSONObject("providerInfo");
                // Credentials and server IP lists change only when providerInfo is present;
                // otherwise their earlier values stay.
                if (providerInfo != null) {
                    String account = providerInfo.optString("accountId");
                    String secret = providerInfo.optString("secret");
                    String token = providerInfo.optString("token");
                    // The account id is logged only under the sensitiveLog flag, and the secret
                    // and token are never logged here.
                    if (DLog.sensitiveLog) {
                        DLog.info("ConfigUpdateInterceptor", "accountId:" + account);
                    }

                    String httpdns_ip = providerInfo.optString("httpServerIps");
                    String httpdns_https_ip = providerInfo.optString("httpsServerIps");

                    // Server IP lists are trimmed, and an empty or missing value is stored as an
                    // empty string.
                    config.httpServerIps = TextUtils.isEmpty(httpdns_ip) ? "" : httpdns_ip.trim();
                    config.httpsServerIps = TextUtils.isEmpty(httpdns_https_ip) ? "" : httpdns_https_ip.trim();

                    try {
                        config.accountId = account;
                        config.secret = secret;
                        config.token = token;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The timestamp is set before markUpdated runs, in the same pass as every other
                // field.
                config.lastUpdateTime = System.currentTimeMillis();
                config.markUpdated();

                if (DLog.logEnabled) {
                    DLog.info("ConfigUpdateInterceptor", "update config successfully!");
                }
            }
        }
    }
}
