/*
 * Static wrappers that fetch the AppOpsManager, check one op for a uid and package, and read the
 * context's op package name.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op checks for PermissionChecker.
 */
public final class AppOpsUtils {
    private AppOpsUtils() {
    }

    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static int checkOp(AppOpsManager manager, String op, int uid, String packageName) {
        // A missing manager yields 1, the value of AppOpsManager.MODE_IGNORED, so the op counts as
        // not allowed.
        return manager == null ? 1 : manager.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
