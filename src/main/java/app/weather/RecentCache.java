/*
 * Map capped at 10 entries: a put that makes the size 11 drops the eldest entry, least recently
 * accessed when accessOrder is true.
 */
package app.weather;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecentCache extends LinkedHashMap {
    public RecentCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        return size() > 10;
    }
}
