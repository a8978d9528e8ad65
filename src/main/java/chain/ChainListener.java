package chain;

public interface ChainListener<T> {

    /**
     * chain is the one the interceptor will continue with, not the current one.
     */
    void onBeforeIntercept(RealChain chain, Interceptor interceptor);

    void onAfterIntercept(Interceptor interceptor);

    void onResult(Interceptor interceptor, Object result);
}
