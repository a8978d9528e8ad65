/*
 * Static wrappers that map a permission to its app op, note a proxied use of that op and fetch
 * system services.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op lookups for PermissionChecker.
 */
public final class AppOpsHelper {
    private AppOpsHelper() {
    }

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOp(AppOpsManager manager, String op, String packageName) {
        // The NoThrow form reports a denied op through the returned mode rather than by throwing
        // SecurityException.
        return manager.noteProxyOpNoThrow(op, packageName);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
