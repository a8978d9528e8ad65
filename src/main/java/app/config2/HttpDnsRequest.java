/*
 * Request that resolves a domain through the HTTP DNS service. The constructor builds params from
 * the AppInfoHolder, fills the config's shared ipCache from its backDomains JSON on the first
 * request for that config, and picks this domain's host list. getUrl returns the host at
 * currentIndex, so raising currentIndex moves from the main domain to the backup.
 * refreshHostHeader keeps the Host header in step with the current server index.
 */
package app.config2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.httpdns.HttpDnsConfig;
import app.sign.AppInfoHolder;

public final class HttpDnsRequest extends HttpRequest {
    public final AppInfoHolder dnsResolver;
    public final List<String> domains;
    public int currentIndex;

    public HttpDnsRequest(ServerList serverList, int index, String domain, AppInfoHolder dnsResolver, HttpDnsConfig httpDnsConfig) {
        super(serverList, index, domain);
        this.dnsResolver = dnsResolver;
        // buildParams runs while domains is still null, so it sees only what the superclass
        // constructor set.
        this.params = this.dnsResolver.buildParams(this);
        if (httpDnsConfig.ipCache == null) {
            httpDnsConfig.ipCache = new HashMap<>();
            if (!TextUtils.isEmpty(httpDnsConfig.backDomains)) {
                JSONArray jsonArray;
                try {
                    // Expects entries like {mainDomain: a, backupDomain: b} and stores each as a
                    // -> [a, b]. A parse error keeps the entries read so far, and because ipCache
                    // is already non-null the JSON is never read again.
                    jsonArray = new JSONArray(httpDnsConfig.backDomains);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String mainDomain = jsonObject.optString("mainDomain");
                        String backupDomain = jsonObject.optString("backupDomain");
                        ArrayList domainList = new ArrayList();
                        domainList.add(mainDomain);
                        domainList.add(backupDomain);
                        httpDnsConfig.ipCache.put(mainDomain, domainList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A cached list is shared by every request for that domain. An unknown domain gets a fresh
        // list holding only itself.
        this.domains = httpDnsConfig.ipCache.get(domain) == null ? new ArrayList<String>() : httpDnsConfig.ipCache.get(domain);
        if (this.domains.isEmpty()) {
            this.domains.add(domain);
        }
        if (httpDnsConfig.provider == 1 && !serverList.isServerValid(this.serverIndex)) {
            this.headers.put("Host", "httpdns.provider.example");
        }
    }

    @Override
    public final String getUrl() {
        String domain;
        if (this.domains != null) {
            // currentIndex must stay below domains.size(), which is 2 for a cached domain and 1
            // otherwise.
            domain = this.domains.get(this.currentIndex);
        } else {
            domain = "";
        }
        // optString yields an empty string for a missing backupDomain, and the request's own url
        // is used in that case.
        if (!TextUtils.isEmpty(domain)) {
            return domain;
        }
        return this.url;
    }

    /**
     * Unlike the constructor, this ignores the provider. Any invalid server index gets the Host
     * header, and a valid one loses it.
     */
    public final void refreshHostHeader() {
        boolean serverValid = this.serverList.isServerValid(this.serverIndex);
        HashMap hashMap = this.headers;
        String hostHeader = "Host";
        if (serverValid) {
            hashMap.remove(hostHeader);
        } else {
            hashMap.put(hostHeader, "httpdns.provider.example");
        }
    }
}
