/*
 * Reads Android system properties by reflection on android.os.SystemProperties, caching each
 * Method it looks up in a static field so later calls skip getMethod. Every failure is swallowed
 * and yields the caller's default, including the case where the class is absent.
 */
package sysutil;

import java.lang.reflect.Method;

public final class SystemProps {
    /**
     * This is null when the class can't be loaded; the getters then throw a NullPointerException,
     * which their Throwable catch turns into the default.
     */
    public static final Class<?> systemPropertiesClass;

    static {
        Class<?> systemPropertiesClass1;
        try {
            systemPropertiesClass1 = Class.forName("android.os.SystemProperties");
        } catch (Throwable e) {
            systemPropertiesClass1 = null;
        }
        systemPropertiesClass = systemPropertiesClass1;
    }

    public static Method getPropertyMethod;
    public static Method getBooleanMethod;

    public static Method getStringMethod;
    /** SystemProperties.getInt, looked up and cached by DLog. */
    public static Method getIntMethod;

    public static String getString(String key, String defaultValue) {
        try {
            Method method = getPropertyMethod;
            // The cache check is unsynchronised, so two threads may both look the method up, which
            // only repeats the lookup work.
            if (method == null) {
                method = systemPropertiesClass.getMethod("get", String.class, String.class);
                getPropertyMethod = method;
            }
            return (String) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            Method method = getBooleanMethod;
            if (method == null) {
                method = systemPropertiesClass.getMethod("getBoolean", String.class,
                        boolean.class);
                getBooleanMethod = method;
            }
            return (Boolean) method.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
