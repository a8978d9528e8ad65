/*
 * Implements the chain listener for HttpDnsConfig chains with empty callbacks, so a chain can be
 * given a listener that records, logs and reports nothing at any stage.
 */
package net.zalrorix;

import app.httpdns.HttpDnsConfig;

import chain.ChainListener;
import chain.Interceptor;
import chain.RealChain;

/**
 * 空操作拦截器目标监控器
 */
public final class NoOpInterceptorMonitor implements ChainListener<HttpDnsConfig> {

    @Override
    public final void onBeforeIntercept(RealChain<HttpDnsConfig> chain, Interceptor<HttpDnsConfig> interceptor) {

    }

    @Override
    public final void onAfterIntercept(Interceptor<HttpDnsConfig> interceptor) {

    }

    @Override
    public final void onResult(Interceptor<HttpDnsConfig> interceptor, HttpDnsConfig result) {

    }

}
