/*
 * Walks an ordered interceptor list: each proceed call hands the current interceptor a fresh chain
 * one index further on, so an interceptor continues the walk by calling proceed on the chain it
 * receives, and the call's listener is told before and after each step.
 */
package chain;

import java.io.IOException;
import java.util.List;

import dns.BaseDnsCall;
import dns.DnsCall;

public final class RealChain<T> implements Interceptor.Tagged<T> {
    public final List<Interceptor<T>> interceptors;

    public final DnsCall<T> call;
    public boolean notifyListener;

    public final int index;

    public RealChain(List<Interceptor<T>> InterceptorList, int index, DnsCall call) {
        this.notifyListener = true;
        this.interceptors = InterceptorList;
        this.call = call;
        this.index = index;
    }

    public Interceptor<T> getCurrentInterceptor() {
        return index < interceptors.size() ? interceptors.get(index) : null;
    }

    public T proceed() throws IOException {
        // Past the last interceptor the walk ends with null, so a chain over an empty list yields
        // null at once.
        if (index >= interceptors.size()) {
            return null;
        }
        DnsCall<T> currentCall;
        // 创建下一个拦截器责任链
        RealChain<T> next = new RealChain<>(interceptors, index + 1, currentCall = call);
        next.notifyListener = notifyListener;
        Interceptor<T> interceptor = interceptors.get(index);
        if (notifyListener) {
            // The listener lookup casts the call to BaseDnsCall, so with notifyListener on, the
            // call must be one.
            ChainListener<T> listener = ((BaseDnsCall<T>) currentCall).listener;
            if (listener != null) {
                listener.onBeforeIntercept(next, interceptor);
            }
        }
        T result = (T) interceptor.intercept(next);
        if (notifyListener) {
            ChainListener<T> listener = ((BaseDnsCall<T>) currentCall).listener;
            if (listener != null) {
                listener.onAfterIntercept(interceptor);
            }
        }
        return result;
    }
}
