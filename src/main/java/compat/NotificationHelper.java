package compat;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the NotificationManager that PermissionChecker asks whether notifications are enabled.
 */
public final class NotificationHelper {
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        // Looked up once per helper; getSystemService may return null.
        manager = context.getSystemService(NotificationManager.class);
    }
}
