/*
 * Context holding no elements, used as a shared singleton: folding returns the initial value
 * untouched, lookups give null and removals return the same instance.
 */
package app.coroutine;

import functions.Operation;
import internal.Checks;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {

    /**
     * Other classes test for emptiness with ==, so this instance must be the one returned for an
     * empty result.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Object fold(Object initial, Operation operation) {
        return initial;
    }

    @Override
    public CoroutineElement get(ContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

}
