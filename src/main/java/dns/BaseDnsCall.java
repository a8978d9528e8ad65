package dns;

import androidx.annotation.NonNull;

import app.dns.HostCacheManager;

import chain.ChainListener;
import chain.ConfigCallback;

import client.DnsClient;
import httpdns.DnsDispatcher;
import httpdns.NamedTask;

import app.httpdns.HttpDnsConfig;
import config.UpdateCallback;

import java.io.IOException;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import log.dlog.DLog;

import app.config2.HttpRequest;

public abstract class BaseDnsCall<T> implements DnsCall<T> {
    public final DnsClient client;
    public final HttpRequest request;
    public final HttpDnsConfig callback;
    public final SSLSocketFactory socketFactory;
    public final HostnameVerifier hostnameVerifier;
    public final HostCacheManager dnsConfig;
    public final ChainListener<T> listener;
    /**
     * dnsDispatcher must be a DnsDispatcher at runtime, or the cast below throws
     * ClassCastException. socketFactory is always null.
     */
    public BaseDnsCall(@NonNull DnsClient dnsDispatcher, @NonNull HttpRequest request, @NonNull HttpDnsConfig listener, HostnameVerifier hostnameVerifier, ChainListener chainListener) {
        this.client = dnsDispatcher;
        this.request = request;
        this.callback = listener;
        this.socketFactory = null;
        this.hostnameVerifier = hostnameVerifier;
        this.dnsConfig = ((DnsDispatcher) dnsDispatcher).reporter;
        this.listener = chainListener;
    }
    public final T call() throws IOException {
        return execute();
    }
    public abstract T execute() throws IOException;

    /**
     * updateCallback must also be a ConfigCallback, or the constructor cast throws.
     */
    public final class ConfigUpdateTask extends NamedTask {
        public final ConfigCallback<T> callback;

        public ConfigUpdateTask(UpdateCallback updateCallback) {
            super(new Object[]{""}, "v-httpDns-call:%s");
            this.callback = (ConfigCallback<T>) updateCallback;
        }

        @Override
        public final void doWork() {
            try {
                T result = BaseDnsCall.this.execute();
                UpdateCallback updateCallback = (UpdateCallback) this.callback;
                HttpDnsConfig receivedConfig = (HttpDnsConfig) result;
                // Status becomes 3 on both success and failure; only success calls
                // onConfigUpdated.
                updateCallback.updater.state.status = 3;
                updateCallback.updater.onConfigUpdated();
            } catch (IOException e) {
                String message = e.toString();
                UpdateCallback updateCallback = (UpdateCallback) this.callback;
                if (DLog.logEnabled) {
                    DLog.error("ConfigUpdater", "config update failed!, code:500,msg:" + message);
                }
                updateCallback.updater.state.status = 3;
            }
            DnsDispatcher dispatcher = (DnsDispatcher) BaseDnsCall.this.client;
            // running and waiting are changed only while holding the dispatcher's monitor.
            synchronized (dispatcher) {
                // Removing this task first frees the slot that the check below may give to a
                // waiting task.
                dispatcher.running.remove(this);
                // Start waiting tasks while there is room for more running ones.
                if (dispatcher.running.size() < dispatcher.maxRunning && !dispatcher.waiting.isEmpty()) {
                    Iterator iterator = dispatcher.waiting.iterator();
                    while (iterator.hasNext()) {
                        NamedTask task = (NamedTask) iterator.next();
                        // Each task leaves waiting before it enters running, so it is never in
                        // both. Example: maxRunning 4, running 3 after removal, waiting 2 starts
                        // one task and stops at 4.
                        iterator.remove();
                        dispatcher.running.add(task);
                        dispatcher.executor.execute(task);
                        if (dispatcher.running.size() >= dispatcher.maxRunning) {
                            break;
                        }
                    }
                    return;
                }
            }
        }
    }
}
