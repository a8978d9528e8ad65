/*
 * Shared base for DNS and config calls: it keeps the dispatcher, the request, the HttpDnsConfig,
 * the hostname verifier, the dispatcher's reporter and an optional chain listener, which
 * subclasses read while building and running their interceptor chains. Subclasses supply execute;
 * call runs it on the calling thread, and AsyncCall runs it as a named dispatcher task that only
 * logs failures.
 */
package dns;

import androidx.annotation.NonNull;

import app.dns.HostCacheManager;

import chain.ChainListener;
import chain.TypeHolder;

import httpdns.DnsDispatcher;
import httpdns.NamedTask;

import app.httpdns.HttpDnsConfig;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import log.dlog.DLog;

import app.config2.HttpRequest;

public abstract class BaseDnsCall<T> implements DnsCall<T> {
    public final DnsDispatcher client;
    public final HttpRequest request;
    public final HttpDnsConfig callback;
    public final SSLSocketFactory socketFactory;
    public final HostnameVerifier hostnameVerifier;
    public final HostCacheManager dnsConfig;
    public final ChainListener<T> listener;
    /**
     * socketFactory is always null.
     */
    public BaseDnsCall(@NonNull DnsDispatcher dnsDispatcher, @NonNull HttpRequest request, @NonNull HttpDnsConfig listener, HostnameVerifier hostnameVerifier, ChainListener chainListener) {
        this.client = dnsDispatcher;
        this.request = request;
        this.callback = listener;
        this.socketFactory = null;
        this.hostnameVerifier = hostnameVerifier;
        // Taken from the dispatcher here, so calls made through one dispatcher share its reporter.
        this.dnsConfig = ((DnsDispatcher) dnsDispatcher).reporter;
        // May be null; RealChain and ChainDnsCall check it before each notification.
        this.listener = chainListener;
    }
    public final T call() throws IOException {
        return execute();
    }
    public abstract T execute() throws IOException;

    /**
     * Runs a call on the dispatcher's executor (the config fetch). The dispatcher frees the
     * task's running slot when it ends. A fetch that fails leaves the config's updateState at 1,
     * so lookups do not queue another fetch; a fetched config has state 2.
     */
    public static final class AsyncCall<T> extends NamedTask {
        public final BaseDnsCall<T> call;
        public final TypeHolder<T> typeHolder;

        public AsyncCall(BaseDnsCall<T> call, TypeHolder<T> typeHolder) {
            super(new Object[]{""}, "v-httpDns-call:%s");
            this.call = call;
            this.typeHolder = typeHolder;
        }

        @Override
        public final void doWork() {
            try {
                T result = call.execute();
                // A non-config result is not checked; a config whose updateState is anything but
                // 2, for example 1, is logged as a failed update.
                if (result instanceof HttpDnsConfig && ((HttpDnsConfig) result).updateState != 2) {
                    if (DLog.logEnabled) {
                        DLog.error("ConfigUpdater", "config update failed!");
                    }
                }
            } catch (IOException e) {
                String message = e.toString();
                if (DLog.logEnabled) {
                    DLog.error("ConfigUpdater", "config update failed!, code:500,msg:" + message);
                }
            }
        }
    }
}
