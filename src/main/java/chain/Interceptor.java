/*
 * One chain step, which receives the chain positioned just after itself.
 */
package chain;

import java.io.IOException;

public interface Interceptor<T> {
    interface Tagged<T> { }

    Object intercept(RealChain chain) throws IOException;

    String getName();
}
