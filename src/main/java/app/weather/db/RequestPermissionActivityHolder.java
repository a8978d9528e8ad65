/*
 * Returns the RequestLocationPermissionActivity class through a static map keyed by the class's
 * full name, filling the map on first use. A ClassNotFoundException is logged under the router tag
 * and turned into a null return.
 */
package app.weather.db;

import com.vivo.weather.provider.RequestLocationPermissionActivity;

import java.util.concurrent.ConcurrentHashMap;

public abstract class RequestPermissionActivityHolder {
    /**
     * Shared across threads; the only key written here is the permission activity's full class
     * name.
     */
    public static final ConcurrentHashMap classCache = new ConcurrentHashMap();

    public static Class getRequestPermissionActivityClass() {
        try {
            // keeps ClassNotFoundException declared for the catch below
            if (false) {
                throw (ClassNotFoundException) null;
            }
            ConcurrentHashMap concurrentHashMap = classCache;
            Class cls = (Class) concurrentHashMap.get("com.vivo.weather.provider.RequestLocationPermissionActivity");
            // On a miss the class literal is stored. If two threads race, both put the same value,
            // so callers see the same class either way.
            if (cls == null) {
                cls = RequestLocationPermissionActivity.class;
                int requestCode = RequestLocationPermissionActivity.requestCode;
                concurrentHashMap.put("com.vivo.weather.provider.RequestLocationPermissionActivity", RequestLocationPermissionActivity.class);
            }
            return cls;
        } catch (ClassNotFoundException e) {
            WeatherLog.error("WeatherProviderRouterUtils", "getRequestPermissionActivityClass fail: " + e.getMessage());
            return null;
        }
    }
}
