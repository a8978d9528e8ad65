/*
 * Lets a single keyed element serve as a whole context. It folds, looks up and removes only
 * itself, by comparing keys. plus merges another context into it through the shared merge fold, so
 * elements of the added context replace same-keyed ones.
 */
package app.coroutine;

import functions.Operation;
import internal.Checks;

public abstract class AbstractCoroutineElement implements CoroutineElement {

    private final ContextKey key;

    public AbstractCoroutineElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Operation operation) {
        Checks.checkNotNullParameter(operation, "operation");
        return (R) operation.invoke(initial, this);
    }

    @Override
    public <E extends CoroutineElement> E get(ContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return Checks.areEqual(getKey(), key) ? (E) this : null;
    }

    @Override
    public ContextKey getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return Checks.areEqual(getKey(), key) ? EmptyCoroutineContext.INSTANCE : this;
    }

    public CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        // The empty context is compared by reference; adding it returns this element unchanged.
        if (context != EmptyCoroutineContext.INSTANCE) {
            return (CoroutineContext) context.fold(this, FoldOperation.MERGE_FOLD);
        }
        return this;
    }

}
