package util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe collection utilities used by log/throttle/SlidingWindow, app/database/TableDbHelper and
 * app/process/ProcessTracker.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The value stored under key, or null when the map is null or holds none. */
    public static Object get(Object key, Map<?, ?> map) {
        return get(map, key);
    }

    /** The same lookup with the map first, typed by the map's values. */
    public static <V> V get(Map<?, V> map, Object key) {
        // A null key returns null without calling map.get, since some maps throw on null keys.
        return map == null || key == null ? null : map.get(key);
    }
}
