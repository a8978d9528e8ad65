package safemap;

import android.support.annotation.RestrictTo;

import java.util.HashMap;

/**
 * Final subclass of {@link SafeIterableMap} that allocates a {@link java.util.HashMap} when created.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DefaultSafeMap<K, V> extends SafeIterableMap<K, V> {
    /**
     * Adds no state of its own; iteration, equality and toString all come from SafeIterableMap.
     */
    public DefaultSafeMap() {
        new HashMap<>();
    }
}
