/*
 * Two fold callbacks picked by kind: kind 0 joins elements into a comma-separated string, and any
 * other kind merges an element into an accumulated context. Merging removes any element with the
 * same key, then appends the new one while keeping the ElementKey entry last.
 */
package app.coroutine;

import functions.Operation;
import internal.Checks;
import internal.ContextElement;

public final class FoldOperation extends ContextElement implements Operation {

    public static final FoldOperation TO_STRING_FOLD = new FoldOperation(0);
    public static final FoldOperation MERGE_FOLD = new FoldOperation(1);

    public final int kind;

    public FoldOperation(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object accumulator, Object element) {
        switch (kind) {
            case 0: {
                String acc = (String) accumulator;
                CoroutineElement obj = (CoroutineElement) element;

                Checks.checkNotNullParameter(acc, "acc");
                Checks.checkNotNullParameter(obj, "element");

                // An empty accumulator takes the element's text alone, e.g. "" then A then B gives
                // "A, B".
                return acc.length() == 0 ? obj.toString() : acc + ", " + obj;
            }
            default: {
                CoroutineContext acc = (CoroutineContext) accumulator;
                CoroutineElement obj = (CoroutineElement) element;

                Checks.checkNotNullParameter(acc, "acc");
                Checks.checkNotNullParameter(obj, "element");

                CoroutineContext minusKey = acc.minusKey(obj.getKey());

                // Only the same key was present, so the new element replaces it outright.
                if (minusKey == EmptyCoroutineContext.INSTANCE) return obj;

                // The keyed element is always moved to the end of the combined context
                KeyedElement cInterceptor = (KeyedElement) minusKey.get(ElementKey.INSTANCE);

                if (cInterceptor == null) {
                    return new CombinedContext(minusKey, obj);
                } else {
                    minusKey = minusKey.minusKey(ElementKey.INSTANCE);
                    if (minusKey == EmptyCoroutineContext.INSTANCE)
                        return new CombinedContext(obj, cInterceptor);
                    return new CombinedContext(new CombinedContext(minusKey, obj), cInterceptor);
                }
            }
        }

    }

}
