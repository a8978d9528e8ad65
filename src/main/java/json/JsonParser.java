package json;

import android.os.Build;

/**
 * Platform checks that PermissionChecker reads under this name.
 */
public final class JsonParser {
    private JsonParser() {
    }

    /** POST_NOTIFICATIONS is a runtime permission from Android 13 (API 33) on. */
    public static boolean supportsNotificationPermission() {
        // Below 33 the permission is granted at install, so there is nothing to request.
        return Build.VERSION.SDK_INT >= 33;
    }
}
