/*
 * Base type for int generators. It exposes a static SharedRandom delegate and a secureInstance
 * taken once from PlatformSupport when the class is initialised.
 */
package app.random;

import app.platform.PlatformSupport;

public abstract class TaskHandle {
    public static final SharedRandom delegate = new SharedRandom();
    public static final TaskHandle secureInstance;

    public abstract int nextInt2();

    static {
        secureInstance = PlatformSupport.INSTANCE.defaultRandom();
    }
}
