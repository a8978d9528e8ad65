/*
 * A shared instance, created when InstanceHolder is first loaded, holds a concurrent map named
 * cache that starts empty.
 */
package log.throttle;

import java.util.concurrent.ConcurrentHashMap;

public final class ThrottleRegistry {

    public final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    public static final class InstanceHolder {
        public static final ThrottleRegistry instance = new ThrottleRegistry();
    }

}
