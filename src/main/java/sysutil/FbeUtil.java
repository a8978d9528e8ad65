/*
 * Chooses the Context whose storage can be read under file-based encryption. While the user is
 * still locked it returns the device-protected storage context; otherwise it returns the given
 * context. getStorageContext keeps no state between calls.
 */
package sysutil;

import android.content.Context;
import android.os.UserManager;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

import log.dlog.DLog;

public final class FbeUtil {
    private static final String TAG = "FBEUtil";

    static {
        new ConcurrentHashMap<>(12);
        new ConcurrentHashMap<>(12);
    }

    public static Context getStorageContext(@NonNull Context context) {
        final boolean isDeviceProtectedStorage = context.isDeviceProtectedStorage();
        boolean direct = false;
        // A context that is already device-protected is returned unchanged, and UserManager is
        // never queried.
        if (!isDeviceProtectedStorage) {
            try {
                UserManager um = context.getSystemService(UserManager.class);
                // While the user is still locked only device-protected storage can be used
                direct = !(um != null && um.isUserUnlocked());
            } catch (Throwable e) {
                if (DLog.logEnabled) {
                    DLog.writeLog(6, TAG, "isUnlock Exception:", e);
                } else {
                    DLog.error(TAG, "isUnlock Exception:" + e.getMessage());
                }
                // If the lock state cannot be read, the given context is used rather than the
                // device-protected one.
                direct = false;
            }
        }

        Context storageContext = null;
        if (direct) {
            storageContext = context.createDeviceProtectedStorageContext();
        } else {
            storageContext = context;
        }

        return storageContext;
    }
}
