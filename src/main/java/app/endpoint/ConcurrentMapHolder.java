/*
 * Holds one process-wide thread-safe map, shared through a static field.
 */
package app.endpoint;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMapHolder {

    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
}
