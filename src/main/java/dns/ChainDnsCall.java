/*
 * Runs the config fetch as a two-step interceptor chain, ShiftConfigStep then HttpConfigStep, and
 * returns whatever the chain yields as an HttpDnsConfig.
 */
package dns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import chain.ChainListener;
import chain.Interceptor;
import chain.RealChain;

import app.httpdns.HttpDnsConfig;

import httpdns.DnsDispatcher;

import config.HttpConfigStep;
import config.ShiftConfigStep;

import app.config2.BackupHostnameVerifier;
import app.config2.ConfigRequest;

import net.zalrorix.NoOpInterceptorMonitor;

public final class ChainDnsCall extends BaseDnsCall<HttpDnsConfig> {

    public ChainDnsCall(DnsDispatcher dnsDispatcher, ConfigRequest request, HttpDnsConfig listener, BackupHostnameVerifier backupHostnameVerifier, NoOpInterceptorMonitor chainListener) {
        super(dnsDispatcher, request, listener, backupHostnameVerifier, chainListener);
    }

    @Override
    public final HttpDnsConfig execute() throws IOException {
        List interceptors = new ArrayList();
        interceptors.add(new ShiftConfigStep());
        interceptors.add(new HttpConfigStep());
        Object result = null;
        if (interceptors.size() > 0) {
            // The first step is invoked here directly, so the chain it receives starts at index 1;
            // when ShiftConfigStep calls proceed, HttpConfigStep runs, and a further proceed would
            // reach the end and return null.
            RealChain realChain = new RealChain(interceptors, 1, this);
            realChain.notifyListener = true;
            Interceptor interceptor = (Interceptor) interceptors.get(0);
            // Notifications mirror RealChain.proceed for this first step, since no RealChain walk
            // covers it.
            ChainListener chainListener = this.listener;
            if (chainListener != null) {
                chainListener.onBeforeIntercept(realChain, interceptor);
            }

            result = interceptor.intercept(realChain);
            if (chainListener != null) {
                chainListener.onAfterIntercept(interceptor);
            }
        }

        // Whatever ShiftConfigStep returns, including null, comes back here; an object of another
        // type would fail this cast.
        return (HttpDnsConfig) result;
    }


}
