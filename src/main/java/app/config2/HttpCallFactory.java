/*
 * Creates IpCall objects for HTTP DNS lookups. newCall combines the dispatcher, request and
 * monitor with the shared config and a DefaultHostnameVerifier bound to that same request, so the
 * request's own verifyHost answers that call's TLS hostname check.
 */
package app.config2;

import app.httpdns.HttpDnsConfig;
import app.sign.AppInfoHolder;
import httpdns.DnsDispatcher;
import net.zalrorix.DnsInterceptorMonitor;
import dns.IpCall;

public final class HttpCallFactory {
    public final HttpDnsConfig config;
    public final AppInfoHolder dnsFactory;

    public HttpCallFactory(HttpDnsConfig httpDnsConfig, AppInfoHolder dnsResolverFactory) {
        this.config = httpDnsConfig;
        this.dnsFactory = dnsResolverFactory;
    }

    public final IpCall newCall(DnsDispatcher dnsDispatcher, HttpDnsRequest httpDnsRequest, DnsInterceptorMonitor dnsInterceptorMonitor) {
        HttpDnsConfig httpDnsConfig = this.config;
        // Only the config is checked here, and a missing config stops the call before anything is
        // built.
        if (httpDnsConfig == null) {
            throw new RuntimeException("request and config must be not null!");
        }
        DefaultHostnameVerifier verifier = new DefaultHostnameVerifier(httpDnsRequest);
        return new IpCall(dnsDispatcher, httpDnsRequest, httpDnsConfig, verifier, dnsInterceptorMonitor);
    }
}
