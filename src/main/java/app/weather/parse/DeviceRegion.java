/*
 * Reads Android system properties by reflection on the hidden SystemProperties class, and derives
 * a region code and an OS version check from them. The class is looked up once, when DeviceRegion
 * loads; if it is absent, getSystemProperty hits a NullPointerException inside its try and returns
 * the default.
 */
package app.weather.parse;

import android.os.FtBuild;
import androidx.activity.result.LogHelper;

import app.weather.db.WeatherLog;

import java.math.BigDecimal;

public abstract class DeviceRegion {

    public static final Class systemPropertiesClass = getSystemPropertiesClass();

    public static final String userExperienceKey = "user_experience_improve_plan";

    /**
     * Returns null when the class cannot be loaded; the error is logged.
     */
    private static Class getSystemPropertiesClass() {
        Class systemPropertiesClass = null;
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            WeatherLog.error("SystemPropertyUtils", "getSystemPropertiesClass() exception:" + e.getMessage());
        }
        return systemPropertiesClass;
    }

    /**
     * Any reflection or invocation failure is logged and yields defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("get() exception:"), "SystemPropertyUtils");
        }
        return value;
    }

    /**
     * Starts from the country-region property. "N" means it is unset, and the customize property
     * is read instead. The listed region groups are refined by the customer property with a
     * default per group, and any other value is returned unchanged. For example, "MDE" with no
     * customer property gives "SA".
     */
    public static String getRegionCode(){
        String branch = getSystemProperty("ro.product.country.region", "N");
        if ("N".equals(branch)) {
            branch = getSystemProperty("ro.product.customize.bbk", "N");
        } else if ("EEA".equals(branch) || "ENA".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "DE");
        } else if ("MDE".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "SA");
        } else if ("AFR".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "NG");
        } else if ("MEA".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "US");
        } else if ("PSA".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "US");
        } else if ("CSA".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "US");
        } else if ("SCA".equals(branch)) {
            branch = getSystemProperty("persist.sys.vivo.product.cust", "CO");
        }
        return branch;
    }

    /**
     * Parses the OS version as a decimal and compares it with 14. For "14.0" compareTo gives 0 and
     * the result is true; for "13.5" it gives -1 and the result is false. A null or non-numeric
     * version throws inside the try and also gives false.
     */
    public static boolean isOsVersionAtLeast14(){
        boolean isAboveRomVersion = false;
        String romVersion = "";
        try {
            final String currentRomVersion = FtBuild.getOsVersion();
            romVersion = currentRomVersion;
            BigDecimal version = new BigDecimal(currentRomVersion);
            BigDecimal aboveRomVersion = new BigDecimal(14.0);
            int compareResult = version.compareTo(aboveRomVersion);
            if (0 == compareResult || 1 == compareResult) {
                isAboveRomVersion = true;
            }
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("isAboveRomVersion error 14.0, ").append(romVersion),
                    "SystemPropertyUtils");
        }
        return isAboveRomVersion;
    }
}
