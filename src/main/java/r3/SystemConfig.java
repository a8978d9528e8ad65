package r3;

/** Holder whose first read initialises the number-parsing class; initValue stays 0. */
public final class SystemConfig {
    public static int initValue;

    /**
     * Never instantiated; only the static field is used.
     */
    private SystemConfig() {
    }
}
