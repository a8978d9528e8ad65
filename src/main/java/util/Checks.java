package util;

/**
 * Argument checks of the AIDL weather tasks.
 */
public final class Checks {
    private Checks() {
    }

    /** Throws a NullPointerException naming the argument when it is null. */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
