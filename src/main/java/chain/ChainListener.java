/*
 * Callbacks a RealChain walk fires around each interceptor step, plus a result hook.
 */
package chain;

public interface ChainListener<T> {

    void onBeforeIntercept(RealChain<T> chain, Interceptor<T> interceptor);

    void onAfterIntercept(Interceptor<T> interceptor);

    void onResult(Interceptor<T> interceptor, T result);
}
