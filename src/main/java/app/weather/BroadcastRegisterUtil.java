/*
 * Registers a broadcast receiver across Android versions: from API 33 it passes the
 * RECEIVER_EXPORTED flag, read by reflection from the context's class, and below that it uses the
 * two-argument call; any exception is logged, not thrown.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.weather.db.WeatherLog;

public final class BroadcastRegisterUtil {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                String name = context.getClass().getName();
                Object flag = null;
                try {
                    flag = Class.forName(name).getField("RECEIVER_EXPORTED").get(null);
                } catch (Exception e) {
                    WeatherLog.errorWithException("ReflectionUtils",
                            "getStaticProperty exception : className = " + name + "; resName = RECEIVER_EXPORTED", e);
                }
                // If the reflective lookup failed, flag is null and unboxing it throws, so the
                // outer catch logs and the receiver stays unregistered.
                context.registerReceiver(receiver, filter, ((Integer) flag).intValue());
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception exception) {
            WeatherLog.error("BroadcastRegisterUtil", "registerReceiver error " + exception);
        }
    }
}
