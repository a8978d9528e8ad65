package app.coroutine;

import functions.Operation;

/**
 * Collection of context elements looked up by {@link ContextKey}.
 */
public interface CoroutineContext {

    /**
     * Folds the elements of this context with the given operation, starting from the initial value.
     */
    Object fold(Object initial, Operation operation);

    /**
     * Returns the element stored under key, or null if none.
     */
    CoroutineElement get(ContextKey key);

    /**
     * Returns this context with key removed, possibly EmptyCoroutineContext.INSTANCE.
     */
    CoroutineContext minusKey(ContextKey key);

}
