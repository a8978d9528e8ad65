/*
 * Answers whether this app holds a permission, using the platform codes 0 for granted and -1 for
 * denied. checkPermission asks the Context directly, except that POST_NOTIFICATIONS is answered
 * from the notification switch when JsonParser says that permission is not supported.
 * checkPermissionWithAppOps first needs the runtime grant and then also needs the matching app-op
 * to be allowed, returning -2 when the op is refused.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import compat.AppOpsHelper;
import compat.AppOpsUtils;
import compat.NotificationHelper;
import json.JsonParser;
import app.util.lambda.NullChecks;

public abstract class PermissionChecker {
    public static final Object NONE = null;

    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        // When supportsNotificationPermission() is false, POST_NOTIFICATIONS is judged by whether
        // notifications are enabled rather than by a grant.
        if (!JsonParser.supportsNotificationPermission()) {
            if (TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                NotificationHelper settings = new NotificationHelper(context);
                // 0 and -1 match the granted and denied values that Context.checkPermission
                // returns, so callers handle both paths alike.
                return settings.manager.areNotificationsEnabled() ? 0 : -1;
            }
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int checkPermissionWithAppOps(Context context, String permission) {
        // Here uid holds the process id and pid the user id, so the call below passes them in the
        // pid-then-uid order that Context.checkPermission takes.
        int uid = Process.myPid();
        int pid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, uid, pid) == -1) {
            return -1;
        }
        // A null op name means the permission has no app-op, so the runtime grant alone decides
        // and the method returns 0.
        String permission2 = AppOpsHelper.permissionToOp(permission);
        if (!(permission2 == null)) {
            // With no package name, the first package registered for the uid is used, and a uid
            // with no packages counts as denied.
            if (packageName == null) {
                String[] packages = context.getPackageManager().getPackagesForUid(pid);
                if (packages == null || packages.length <= 0) {
                    return -1;
                }
                packageName = packages[0];
            }
            int myUid = Process.myUid();
            String myOpPkgName = context.getPackageName();
            int mode;
            // For this app's own uid and package, the op is checked for the Binder calling uid,
            // then, if allowed, again for this uid under the op package name; other cases note a
            // proxy op.
            if (myUid == pid && NullChecks.areEqual(myOpPkgName, packageName)) {
                AppOpsManager manager = AppOpsUtils.getAppOpsManager(context);
                mode = AppOpsUtils.checkOp(manager, permission2, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsUtils.checkOp(manager, permission2, pid, AppOpsUtils.getOpPackageName(context));
                }
            } else {
                mode = AppOpsHelper.noteProxyOp(AppOpsHelper.getSystemService(context, AppOpsManager.class), permission2, packageName);
            }
            // Any mode other than 0, the allowed mode, turns a granted permission into -2.
            if (mode != 0) {
                return -2;
            }
        }
        return 0;
    }
}
