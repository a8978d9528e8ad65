/*
 * Holds shared static state for the weather dialogs and two device identifier lookups.
 * PermissionSettingsListener clears the dialogShowing flag on click. getEmmcId looks up a platform
 * class and its method once by reflection, caches both in static fields, and returns an empty
 * string on any failure. getVaid asks the identifier library and caches a non-empty answer, so
 * later calls return it without asking again.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import app.display.util.AppUtils;
import app.weather.db.WeatherLog;
import app.weather.parse.DeviceRegion;

import com.vivo.identifier.IdentifierManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class DeviceUtils {
    /**
     * Set to false by PermissionSettingsListener whenever one of its buttons is clicked.
     */
    public static boolean dialogShowing = false;
    public static final String[] SUPPORTED_PACKAGES = {"com.vivo.weather", "com.vivo.health", "com.vivo.dream.weather", "com.vivo.doubletimezoneclock", "com.vivo.simplelauncher", "com.vivo.widgetweather", "com.example.weatherlocalhelper", "com.example.testapplication", "com.vivo.timerwidget", "com.vivo.effectengine", "com.example.vivotest", "com.vivo.minigamecenter", "com.vivo.assistant", "com.vivo.aiengine"};
    public static Method getUfsIdMethod;
    public static Class ftDeviceInfoClass;
    public static Class emmcIdClass;
    public static Method emmcIdMethod;
    public static String vaid;

    public static String getEmmcId() {
        String str;
        try {
            if (emmcIdClass == null) {
                emmcIdClass = Class.forName("android.util.FtDeviceInfo");
            }
            if (emmcIdMethod == null) {
                emmcIdMethod = emmcIdClass.getMethod("getEmmcId", new Class[0]);
            }
            // Only the Class and Method lookups are cached; a new instance is made on every call.
            // Any exception, including a missing class or method, lands in the catch and yields
            // "".
            str = (String) emmcIdMethod.invoke(emmcIdClass.newInstance(), new Object[0]);
        } catch (Exception e) {
            WeatherLog.errorWithException("CompileCompatibilityUtils", "getEmmcIdForAndroidP Exception", e);
            str = "";
        }
        return str;
    }

    public static String getVaid(Context context) {
        if (!TextUtils.isEmpty(vaid)) {
            return vaid;
        }
        String vaid2 = IdentifierManager.getVAID(context);
        vaid = vaid2;
        // A null or empty answer is stored as "", which still counts as empty, so the library is
        // asked again on the next call.
        if (TextUtils.isEmpty(vaid2)) {
            WeatherLog.debug("CompileCompatibilityUtils", "getVaid is null");
            vaid = "";
        }
        return vaid;
    }
}
