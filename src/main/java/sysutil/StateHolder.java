/*
 * Holds one process-wide mutable string, which stays null until some caller assigns it.
 */
package sysutil;

public final class StateHolder {
    public static String cachedValue;
}
