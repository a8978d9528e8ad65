/*
 * Base class for interceptor steps. intercept passes the chain to the subclass's execute, casts
 * the returned object to T, stores it in result and returns it.
 */
package chain2;

import java.io.IOException;

import chain.Interceptor;
import chain.RealChain;

public abstract class ChainStep<T> implements Interceptor<T> {

    public final String name;
    public T result;

    public ChainStep(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Object intercept(RealChain chain) throws IOException {
        Object object = execute(chain);
        result = (T) object;
        return result;
    }

    public abstract Object execute(RealChain chain) throws IOException;
}
