/*
 * Logs through VLog with a fixed prefix added to each tag. debug and verbose are gated by
 * logEnabled, which is set when the class loads from a system property or an eng build type. info,
 * warn and the error variants always log.
 */
package app.weather.db;

import android.os.Build;

import java.lang.reflect.Method;

import vivo.util.VLog;

public abstract class WeatherLog {
    public static final boolean isEngBuild = Build.TYPE.equals("eng");
    /**
     * Computed once at class load. A later property change has no effect unless this field is
     * reassigned.
     */
    public static boolean logEnabled = isLogControlEnabled() || isEngBuild;

    public static void debug(String tag, String str) {
        if (logEnabled) {
            VLog.d("AcmeWeatherProvider-".concat(tag), str);
        }
    }

    public static void error(String tag, String str) {
        VLog.e("AcmeWeatherProvider-".concat(tag), str);
    }

    public static void errorWithException(String tag, String str, Exception e) {
        VLog.e("AcmeWeatherProvider-".concat(tag), str, e);
    }

    /**
     * Reads android.os.SystemProperties through reflection.
     */
    public static boolean isLogControlEnabled() {
        String str;
        try {
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class, String.class);
            declaredMethod.setAccessible(true);
            // An unset property comes back as the default "yes", so logging stays on unless the
            // property holds another value.
            str = (String) declaredMethod.invoke((Object) null, "persist.sys.log.ctrl", "yes");
        } catch (Exception e) {
            // A reflection failure also counts as "yes". error is not gated, so it can run while
            // logEnabled is still being initialized.
            error("ReflectionUtils", "getSystemProperties exception, e = " + e);
            str = "yes";
        }
        boolean equals = str.equals("yes");
        VLog.d("AcmeWeatherProvider-", "getAcmeLogCtrlStatus:" + equals);
        return equals;
    }

    public static void info(String tag, String str) {
        VLog.i("AcmeWeatherProvider-".concat(tag), str);
    }

    public static void verbose(String tag, String str) {
        if (logEnabled) {
            VLog.v("AcmeWeatherProvider-".concat(tag), str);
        }
    }

    public static void warn(String tag, String str, Throwable e) {
        VLog.w("AcmeWeatherProvider-".concat(tag), str, e);
    }

    /** The name that CurrentTimeUpdateTask calls verbose by. */
    public static void v(String tag, String str) {
        verbose(tag, str);
    }

    /** The name that LocalCityResponseListener calls errorWithException by. */
    public static void error(String tag, String str, Throwable e) {
        VLog.e("AcmeWeatherProvider-".concat(tag), str, e);
    }
}
