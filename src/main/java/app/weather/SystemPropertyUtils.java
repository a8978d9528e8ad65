/*
 * Reads platform system properties through reflection on android.os.SystemProperties, whose class
 * is looked up once at class load, and checks the OS version. Each failure turns into a fixed
 * fallback: N for a property, false for the version check.
 */
package app.weather;

import android.os.FtBuild;
import android.support.annotation.RequiresApi;
import androidx.activity.result.LogHelper;

import app.weather.db.WeatherLog;

import java.math.BigDecimal;

public final class SystemPropertyUtils {
    public static final Class<?> systemPropertiesClass = getSystemPropertiesClass();

    private static Class<?> getSystemPropertiesClass() {
        Class<?> clazz = null;
        try {
            // When the class is missing, the field stays null and every later get falls back to N.
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getSystemPropertiesClass() exception:");
            sb.append(e.getMessage());
            WeatherLog.error("SystemPropertyUtils", sb.toString());
            return clazz;
        }
    }

    public static String getSystemProperty(String keyName) {
        try {
            // Passes N as the default, so an unset property and a failed call both yield N.
            return (String) systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class}).invoke(null, new Object[]{keyName, "N"});
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("get() exception:");
            LogHelper.logMessage(e, sb, "SystemPropertyUtils");
            return "N";
        }
    }

    public static String getRegion() {
        String result = getSystemProperty("ro.product.country.region");
        // When the first key yields N, the second is tried; if that also fails, the result is
        // still N.
        if ("N".equals(result)) {
            result = getSystemProperty("ro.product.customize.bbk");
        }
        return result;
    }

    @RequiresApi(api = 29)
    public static boolean isRomVersionAtLeast14() {
        String osVersion = "";
        try {
            osVersion = FtBuild.getOsVersion();
            // compareTo ignores scale: 14.0 and 14 give 0, 14.1 gives 1, 13.5 gives -1. A null or
            // non-numeric version throws and yields false.
            int result = new BigDecimal(osVersion).compareTo(new BigDecimal(14.0d));
            if (result == 0 || 1 == result) {
                return true;
            }
            return false;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("isAboveRomVersion error 14.0, ");
            sb.append(osVersion);
            LogHelper.logMessage(e, sb, "SystemPropertyUtils");
            return false;
        }
    }
}
