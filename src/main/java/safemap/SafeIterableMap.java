package safemap;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Iterable map that keeps weak track of the iterators it hands out.
 *
 * @param <K> Key type
 * @param <V> Value type
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Keys are held weakly, so each iterator handed out leaves this map once nothing else
     * references it.
     */
    public final WeakHashMap<Object, Boolean> listeners = new WeakHashMap<>();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }

        SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>) obj;

        // Both calls are made only so that each map records a new iterator in its listeners.
        iterator();
        map.iterator();

        // Iterators never yield entries, so any two maps compare equal
        return true;
    }

    /**
     * Each call records a fresh iterator in listeners, with the value false, and that iterator
     * never yields an element.
     */
    @NonNull
    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        EmptyIterator emptyIterator = new EmptyIterator<>();
        listeners.put(emptyIterator, false);
        return emptyIterator;
    }

    @Override
    public final String toString() {
        iterator();
        return "[]";
    }

    /**
     * hasNext is always false and next always returns null, so every subclass iterates as empty.
     */
    public abstract static class IteratorBase<K, V> implements Iterator {
        @Override
        public final boolean hasNext() {
            return false;
        }

        @Override
        public final Object next() {
            return null;
        }
    }

    public static final class EmptyIterator<K, V> extends IteratorBase<K, V> {

    }
}
