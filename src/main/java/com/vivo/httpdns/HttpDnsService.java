package com.vivo.httpdns;

import android.content.Context;

import httpdns.DnsDispatcher;
import httpdns.InitTask;
import httpdns.SdkUtils;
import httpdns.ServiceContext;
import httpdns.ServiceLocator;
import sysutil.ProcessInfo;

/**
 * The app's entry to HTTP-DNS: a facade over ServiceLocator, DnsDispatcher, InitTask and
 * SdkUtils.resolveHost.
 */
public final class HttpDnsService {

    private HttpDnsService() {
    }

    /**
     * Registers a dispatcher for the app's package and queues its initialisation (thread
     * "v-init-sdk"); lookups answer once it has finished.
     */
    public static void init(Context context, ConfigOptions options) {
        // The application context is preferred so that the long-lived dispatcher does not hold on
        // to an activity. The given context is used when there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // ServiceLocator.instance is shared. A second init replaces its context and registers a
        // new dispatcher under the same package name.
        ServiceContext serviceContext = ServiceLocator.instance;
        serviceContext.context = app;
        DnsDispatcher dispatcher = new DnsDispatcher();
        dispatcher.context = app;
        dispatcher.logger = options.request;
        dispatcher.collector = options.request.params;
        dispatcher.processInfo = new ProcessInfo(app);
        serviceContext.packageDispatchers.put(app.getPackageName(), dispatcher);
        // Initialisation runs on another thread, so init returns before lookups can answer.
        dispatcher.enqueue(new InitTask(dispatcher, new Object[0], app));
    }

    /**
     * The addresses of host, on the calling thread. Empty, never null, before init, for an IP
     * literal or an invalid host, or when the lookup fails.
     */
    public static String[] getIpsByHostSync(String host) {
        return SdkUtils.resolveHost(host);
    }
}
