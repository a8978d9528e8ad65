/*
 * Classifies the device as foldable or tablet from a type string fetched by reflection; both flags
 * are fixed when the class loads.
 */
package app.weather.parse;

import androidx.activity.result.LogHelper;

import java.lang.reflect.Method;

public abstract class DeviceUtils {
    public static Method deviceTypeMethod;
    public static String deviceType;
    /**
     * Both flags are false whenever getDeviceType returns null.
     */
    public static final boolean isFoldable = "foldable".equals(DeviceUtils.getDeviceType());
    public static final boolean isTablet = "tablet".equals(DeviceUtils.getDeviceType());

    // The device type is read reflectively from the system's FtDeviceInfo and cached
    public static String getDeviceType() {
        // A failed lookup leaves deviceType null, so a later call retries; the Method is kept in
        // its own field, so a retry after a failed invoke skips the class lookup.
        if (DeviceUtils.deviceType == null) {
            try {
                if (DeviceUtils.deviceTypeMethod == null) {
                    DeviceUtils.deviceTypeMethod = Class.forName("android.util.FtDeviceInfo").getMethod("getDeviceType", null);
                }
                DeviceUtils.deviceType = (String) DeviceUtils.deviceTypeMethod.invoke(null, null);
            } catch (Exception e) {
                LogHelper.logMessage(e, new StringBuilder("getDeviceType"), "DeviceUtils");
            }
        }
        return DeviceUtils.deviceType;
    }
}
