/*
 * Handles clicks on a permission dialog button. Each click clears DeviceUtils.dialogShowing and,
 * if the activity is still alive, dismisses the dialog and finishes the activity. Action 0 also
 * opens the system app-details settings screen for a fixed provider package; any other action
 * value only closes.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public PermissionSettingsListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                DeviceUtils.dialogShowing = false;
                Activity activity = this.activity;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    dialogInterface.dismiss();
                    activity.finish();
                }
                // Runs even when the activity was already destroyed or finishing, because it sits
                // outside the liveness check.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", "com.vivo.weather.provider", null));
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), so the settings screen
                // starts in its own task.
                intent.setFlags(268435456);
                activity.startActivity(intent);
                return;
            default:
                DeviceUtils.dialogShowing = false;
                Activity activity2 = this.activity;
                if (!activity2.isDestroyed() && !activity2.isFinishing()) {
                    dialogInterface.dismiss();
                    activity2.finish();
                    return;
                }
                return;
        }
    }
}
