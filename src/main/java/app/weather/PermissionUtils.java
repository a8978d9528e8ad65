/*
 * Checks location permissions and shows a single dialog that either sends the user to the app's
 * settings page or closes the calling activity. Two statics track the dialog. dialogShowing stops
 * a second dialog while one is up. mDialog keeps the current dialog, so a stale one can be dropped
 * once its owner activity is destroyed. Either button clears dialogShowing and finishes the
 * activity; the positive one also opens the app details settings.
 */
package app.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.activity.result.LogHelper;
import app.permission.PermissionChecker;

import app.weather.db.WeatherLog;

import com.vivo.weather.provider.R;

public final class PermissionUtils {
    /**
     * Set when a dialog is built and cleared only by its buttons, since the dialog cannot be
     * cancelled.
     */
    public static boolean dialogShowing;
    public static AlertDialog mDialog;

    public static boolean isBackgroundLocationGranted(Context context) {
        // checkPermission returning 0 means granted.
        boolean isGranted = PermissionChecker.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
        StringBuilder sb = new StringBuilder();
        sb.append("isLocationPermissionGranted:");
        sb.append(isGranted);
        WeatherLog.debug("PermissionUtils", sb.toString());
        return isGranted;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        boolean isGranted;
        // Any one of coarse, fine or background access counts as granted.
        if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0 || PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || PermissionChecker.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            isGranted = true;
        } else {
            isGranted = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("isLocationPermissionGranted:");
        sb.append(isGranted);
        WeatherLog.debug("PermissionUtils", sb.toString());
        return isGranted;
    }

    /**
     * Returns at once while a dialog is marked as showing and its activity is not destroyed. The
     * wording depends on the current grant state and on whether the ROM version is 14 or above.
     * Both branches use the same positive-button label.
     */
    public static void showLocationPermissionDialog(Activity activity) {
        if (dialogShowing) {
            // With no dialog stored, owner is null and the call also returns; only a destroyed
            // owner lets the stale dialog be dropped and a new one built.
            Activity owner = mDialog != null ? mDialog.getOwnerActivity() : null;
            if (owner == null || !owner.isDestroyed()) {
                return;
            }
            mDialog = null;
        }
        String title;
        String content;
        String buttonRight;
        WeatherLog.debug("PermissionUtils", "showLocationPermissionSetting");
        final Activity mActivity = activity;
        // Grant state picks the title and content pair; the ROM check picks the 140 content
        // variant within each pair.
        boolean isRomVersionAtLeast14 = SystemPropertyUtils.isRomVersionAtLeast14();
        if (isLocationPermissionGranted(mActivity)) {
            title = mActivity.getString(R.string.app_location_permission_title_on);
            if (isRomVersionAtLeast14) {
                content = mActivity.getString(R.string.app_location_permission_content_on_140);
            } else {
                content = mActivity.getString(R.string.app_location_permission_content_on);
            }
            buttonRight = mActivity.getString(R.string.app_location_permission_left);
        } else {
            title = mActivity.getString(R.string.app_location_permission_title_off);
            if (isRomVersionAtLeast14) {
                content = mActivity.getString(R.string.app_location_permission_content_off_140);
            } else {
                content = mActivity.getString(R.string.app_location_permission_content_off);
            }
            buttonRight = mActivity.getString(R.string.app_location_permission_left);
        }
        // Nothing is shown for a destroyed or finishing activity, and dialogShowing stays as it
        // was.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            DialogInterface.OnClickListener finalRightClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.dialogShowing = false;
                    if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                    // The settings page is opened even when the activity is already finishing; the
                    // activity only serves as the context to start it.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", "com.vivo.weather.provider", null));
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(268435456);
                    mActivity.startActivity(intent);
                }
            };
            DialogInterface.OnClickListener finalLeftClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.dialogShowing = false;
                    if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }
            };
            PermissionUtils.dialogShowing = true;
            // Any earlier dialog is dismissed and dropped, so only one is kept.
            if (PermissionUtils.mDialog != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                if (PermissionUtils.mDialog.isShowing()) {
                    PermissionUtils.mDialog.dismiss();
                }
                PermissionUtils.mDialog = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 51314692);
            builder.setTitle(title);
            builder.setMessage(content);
            // Not cancellable, so back presses or outside taps cannot close it and only the
            // buttons reset dialogShowing.
            builder.setCancelable(false);
            builder.setPositiveButton(buttonRight, finalRightClickListener);
            builder.setNegativeButton(R.string.app_location_permission_right, finalLeftClickListener);
            PermissionUtils.mDialog = builder.create();
            // Recording the owner lets a later call tell whether this dialog belongs to a
            // destroyed activity.
            PermissionUtils.mDialog.setOwnerActivity(mActivity);
            if (!mActivity.isDestroyed() && !mActivity.isFinishing() && !PermissionUtils.mDialog.isShowing()) {
                // Show failures are logged, not thrown.
                try {
                    PermissionUtils.mDialog.show();
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("mDialog.show() Exception =");
                    LogHelper.logMessage(e, sb, "PermissionUtils");
                }
            }
        }
    }
}
