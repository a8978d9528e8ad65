/*
 * Drives two background jobs for the HTTP-DNS dispatcher: fetching a fresh config from the config
 * servers, and warming the resolver by looking up a configured list of domains. updateConfig
 * builds a config request and queues it on the dispatcher as an async call. preParseDomains reads
 * the current config, parses its domain list once, and after a short delay queues one lookup task
 * per domain on the same dispatcher. Both paths go through the dispatcher's requester, whose
 * config decides which servers are used. The lookups only happen if the handler has been set
 * beforehand.
 */
package app.httpdns;

import android.os.Handler;
import android.text.TextUtils;

import app.dns.HostRecord;
import result.DnsResult;
import app.config2.BackupHostnameVerifier;
import app.config2.ConfigRequest;
import app.config2.HttpCallFactory;
import app.config2.HttpDnsRequest;
import app.config2.ServerList;

import dns.BaseDnsCall;
import dns.ChainDnsCall;

import httpdns.DnsDispatcher;
import httpdns.NamedTask;

import java.io.IOException;
import java.util.ArrayList;

import chain.TypeHolder;

import net.zalrorix.DnsInterceptorMonitor;
import net.zalrorix.NoOpInterceptorMonitor;

import org.json.JSONArray;
import org.json.JSONException;

import log.dlog.DLog;

public final class ConfigUpdater {
    public final DnsDispatcher dispatcher;
    /**
     * Volatile so a config swapped in from another thread is seen; preParseDomains copies it to a
     * local so one call works on a single snapshot.
     */
    public volatile HttpDnsConfig config;

    /**
     * Runs the delayed pre-parse job; while null, preParseDomains still parses and caches the list
     * but queues no lookups.
     */
    public Handler handler;
    public boolean preParsed;
    /**
     * Set at init for a persistent system app, which rechecks an available config at state 3.
     */
    public boolean systemPersistent;

    public ConfigUpdater(DnsDispatcher dispatch) {
        this.dispatcher = dispatch;
    }

    public void preParseDomains() {
        if (this.config == null) {
            if (DLog.logEnabled) {
                DLog.warn("ConfigUpdater", "config is null!");
            }
        } else if (!this.config.preParseSwitch) {
            if (DLog.logEnabled) {
                DLog.info("ConfigUpdater", "config pre-parse switch is closed!");
            }
        } else {
            HttpDnsConfig config = this.config;
            // Parse the configured JSON domain array once and cache it on the config
            if (config.preParseList == null) {
                // A JSON error keeps the strings added before it. The list is cached even when
                // empty, so a bad string is not parsed again on each call.
                ArrayList list = new ArrayList<>();
                if (!TextUtils.isEmpty(config.preParseDomains)) {
                    try {
                        JSONArray array = new JSONArray(config.preParseDomains);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                    } catch (JSONException e) {
                        DLog.error("Config", "getPreParseList has exception:" + e.getMessage());
                    }
                }
                config.preParseList = list;
            }
            ArrayList<String> domains = config.preParseList;
            if (domains == null || domains.isEmpty()) {
                if (DLog.logEnabled) {
                    DLog.warn("ConfigUpdater", "config pre-parse domains is empty!");
                }
            } else if (this.handler != null) {
                final ArrayList<String> domains2 = domains;
                // Queuing is delayed by 500 ms on the handler's thread; the lookups themselves run
                // on the dispatcher.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DLog.logEnabled) {
                            DLog.info("ConfigUpdater", "pre-parse domains");
                        }
                        // Only the first ten domains are looked up: with 15 configured, subList(0,
                        // 10) yields ten tasks and the last five are ignored.
                        for (String host : domains2.size() > 10 ? domains2.subList(0, 10) : domains2) {
                            ((DnsDispatcher) ConfigUpdater.this.dispatcher).enqueue(new NamedTask(new Object[0], "v-pre-parse") {
                                @Override
                                public void doWork() {
                                    HostRecord record;
                                    DnsResult result;
                                    DnsDispatcher dnsDispatcher = (DnsDispatcher) ConfigUpdater.this.dispatcher;
                                    if (dnsDispatcher.state != 2) {
                                        if (DLog.logEnabled) {
                                            DLog.error("Dispatcher", "parse failed! host=" + host + ", for sdk is not init!");
                                        }
                                    }
                                    if (TextUtils.isEmpty(host)) {
                                        if (DLog.logEnabled) {
                                            DLog.error("Dispatcher", "host is empty!");
                                        }
                                    } else if (DnsDispatcher.isHostIntercepted(host)) {
                                        if (DLog.logEnabled) {
                                            DLog.error("Dispatcher", "parse intercepted! host=" + host);
                                        }
                                    } else {
                                        HttpCallFactory callFactory = dnsDispatcher.requester;
                                        HttpDnsConfig requestConfig = callFactory.config;
                                        // Lookups use server list kind 2, while updateConfig uses
                                        // kind 1 for config fetches.
                                        ServerList serverList = new ServerList(requestConfig, 2);
                                        // Provider 1, the config default, maps to request mode 1;
                                        // any other provider gives 0.
                                        int postRequest = requestConfig.provider == 1 ? 1 : 0;
                                        HttpDnsRequest request = new HttpDnsRequest(serverList, postRequest, host, callFactory.dnsFactory, callFactory.config);
                                        // A host outside the white list is still looked up, but
                                        // with localOnly set on the request.
                                        if (!DnsDispatcher.isInWhiteList(host, dnsDispatcher.updater.config)) {
                                            if (DLog.logEnabled) {
                                                DLog.error("Dispatcher", "parse host=" + host + " is not in white list");
                                            }
                                            request.localOnly = true;
                                        }
                                        try {
                                            // Runs the call synchronously inside this task, with a
                                            // monitor bound to the dispatcher's collector; the
                                            // result only decides which log line is written.
                                            result = (DnsResult) dnsDispatcher.requester.newCall(dnsDispatcher, request, new DnsInterceptorMonitor(dnsDispatcher.collector)).call();
                                            if (result != null) {
                                                record = result.hostRecord;
                                            } else {
                                                record = null;
                                            }
                                            if (result != null && record != null) {
                                                if (!record.hasNoValidIps()) {
                                                    if (DLog.logEnabled) {
                                                        DLog.info("Dispatcher", "parse succeed! host=" + host);
                                                    }
                                                } else if (DLog.logEnabled) {
                                                    DLog.error("Dispatcher", "parse failed: ips is null, host=" + host);
                                                }
                                            } else if (DLog.logEnabled) {
                                                DLog.error("Dispatcher", "parse failed: response is null, host=" + host);
                                            }
                                        } catch (IOException e) {
                                            DLog.error("Dispatcher", "parse has error! host=" + host + ", exception=" + e.toString());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Returns as soon as an asynchronous config fetch is queued on the dispatcher; nothing here
     * reads the result.
     */
    public void updateConfig() {
        if (DLog.logEnabled) {
            DLog.info("ConfigUpdater", "doUpdateConfig");
        }
        HttpCallFactory requester = ((DnsDispatcher) this.dispatcher).requester;
        // The config request targets server list kind 1, built from the requester's config.
        ConfigRequest configRequest = new ConfigRequest(new ServerList(requester.config, 1), requester.dnsFactory);
        DnsDispatcher dnsDispatcher = (DnsDispatcher) this.dispatcher;
        HttpCallFactory callFactory = dnsDispatcher.requester;
        NoOpInterceptorMonitor monitor = new NoOpInterceptorMonitor();
        HttpDnsConfig config = callFactory.config;
        // Throws RuntimeException when the requester has no config, so no call is queued.
        if (config == null) {
            throw new RuntimeException("request and config must be not null!");
        }
        // The verifier is tied to this request and handed to the chained call together with a
        // monitor that does nothing.
        BackupHostnameVerifier verifier = new BackupHostnameVerifier(configRequest);
        ChainDnsCall call = new ChainDnsCall(this.dispatcher, configRequest, config, verifier, monitor);
        // The empty anonymous subclass keeps HttpDnsConfig as a type argument that reflection can
        // read; a plain generic instance would lose it to erasure.
        TypeHolder<HttpDnsConfig> typeHolder = new TypeHolder<HttpDnsConfig>() {
        };
        dnsDispatcher.enqueue(new BaseDnsCall.AsyncCall(call, typeHolder));
    }
}
