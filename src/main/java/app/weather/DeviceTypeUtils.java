/*
 * Reads the device type once by reflection on a platform class, caches it, and derives foldable
 * and tablet flags when the class loads.
 */
package app.weather;

import androidx.activity.result.LogHelper;

public final class DeviceTypeUtils {
    public static String deviceType;
    public static final boolean foldable = "foldable".equals(getDeviceType());
    public static final boolean tablet = "tablet".equals(getDeviceType());

    public static String getDeviceType() {
        if (deviceType == null) {
            try {
                deviceType = (String) Class.forName("android.util.FtDeviceInfo").getMethod("getDeviceType", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                // The failure is logged and deviceType stays null, so both flags come out false
                // and a later call tries again.
                LogHelper.logMessage(e, new StringBuilder("getDeviceType"), "DeviceUtils");
            }
        }
        return deviceType;
    }
}
