/*
 * Builds and shows a two-button location-permission dialog whose settings and cancel buttons are
 * handled by PermissionSettingsListener kinds 0 and 1. Its title and message depend on whether
 * background location is needed and whether the OS version is 14 or later. The static dialog field
 * and the inherited dialogShowing flag together keep dialogs from stacking. A DialogBuilder is
 * filled first, then its title, message and buttons are copied into the new VDialog's controller,
 * which is shown only while the activity is alive.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.activity.result.LogHelper;

import app.display.util.AppUtils;
import app.weather.db.WeatherLog;
import app.weather.parse.DeviceRegion;

import com.torviria.resmap.ConfigMonitor;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.dialog.R$attr;
import com.torviria.widget.dialog.R$style;
import com.vivo.weather.provider.R$string;

import dialog.DialogBuilder;
import dialog.DialogController;
import dialog.DialogShowListener;
import dialog.VDialog;
import dialog.VDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.scheduling.h_2;

/**
 * The location-permission dialog built on the VDialog widgets. Nothing in the running program shows
 * it (the permission screen uses PermissionUtils.showLocationPermissionDialog). It extends
 * DeviceUtils for the shared dialogShowing flag that PermissionSettingsListener clears.
 */
public abstract class DialogUtils extends DeviceUtils {
    /**
     * Last dialog built, kept across calls so the guard can read its owner activity and a later
     * call can dismiss it.
     */
    public static VDialog dialog = null;

    /**
     * Shows at most one dialog at a time, unless the shown dialog's activity is destroyed.
     * dialogShowing is cleared only by the dialog's button listeners.
     */
    public static void showLocationPermissionDialog(Activity activity) {
        if (dialogShowing) {
            // With the flag set but no stored dialog, owner is null and the call returns as well.
            Activity owner = dialog != null ? dialog.getOwnerActivity() : null;
            if (owner == null || !owner.isDestroyed()) {
                return;
            }
            // Only reached when the stored dialog's activity is destroyed; dropping it lets a new
            // one be built.
            dialog = null;
        }
        WeatherLog.debug("DialogUtils", "showLocationPermissionSetting");
        boolean isOsVersionAtLeast14 = DeviceRegion.isOsVersionAtLeast14();
        boolean background = AppUtils.needsBackgroundLocation(activity);
        String string = background ? activity.getString(R$string.tips_title) : activity.getString(R$string.permission_title);
        // Four message strings cover background or foreground location, each with an OS-14
        // variant; a background need on OS 14 gets the tips title and the background rom14
        // content.
        String string2 = background ? activity.getString(isOsVersionAtLeast14 ? R$string.permission_background_location_content_rom14_0 : R$string.permission_background_location_content) : activity.getString(isOsVersionAtLeast14 ? R$string.permission_location_content_rom14_0 : R$string.permission_location_content);
        String string3 = activity.getString(R$string.to_setting);
        // Checked before the flag is set, so a dying activity leaves dialogShowing unchanged.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        PermissionSettingsListener permissionSettingsListener = new PermissionSettingsListener(activity, 0);
        PermissionSettingsListener permissionSettingsListener2 = new PermissionSettingsListener(activity, 1);
        dialogShowing = true;
        VDialog vDialog = dialog;
        // Reached when the flag was already cleared but an earlier dialog is still stored; it is
        // dismissed if still on screen.
        if (vDialog != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (vDialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        h_2 h_2Var = new h_2();
        h_2Var.a = 0;
        new ArrayList();
        new HashMap();
        new HashMap();
        DialogShowListener dialogShowListener = new DialogShowListener(h_2Var);
        boolean debugFlag = VDialogUtils.isDebug;
        int baseStyle = R$style.Vigour_VDialog_Alert;
        Context context = ResMapManager.byDeviceType(new ContextThemeWrapper(activity, baseStyle)).fitConfig(true);
        int dialogStyle = R$style.Vigour_VDialog_Alert;
        int defaultTheme = VDialog.defaultTheme;
        int themeResId;
        // A value without a package byte is not a theme id; fall back to the theme's alert dialog theme
        if ((dialogStyle >>> 24 & 0xff) >= 1) {
            // An app resource id such as 0x7f120001 has package byte 0x7f, so it is used as the
            // theme directly.
            themeResId = dialogStyle;
        } else {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R$attr.alertDialogTheme, value, true);
            themeResId = value.resourceId;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeResId);
        DialogBuilder builder = new DialogBuilder(wrapper);
        int flags = h_2Var.a;
        // This and the assignment below both build on the value read just above, so with that
        // value at 0 they give 1 and then 0x300011, which keeps bit 0.
        h_2Var.a = flags | 1;
        builder.title = string;
        builder.message = string2;
        builder.cancelable = false;
        builder.positiveText = string3;
        builder.positiveListener = permissionSettingsListener;
        int cancel = R$string.cancel;
        h_2Var.a = flags | 0x300011;
        Context builderContext = builder.context;
        builder.negativeText = builderContext.getText(cancel);
        builder.negativeListener = permissionSettingsListener2;
        // The dialog takes the style id, while the builder's context carries the resolved theme
        // and supplied the cancel text.
        VDialog create = new VDialog(builderContext, dialogStyle);
        CharSequence title = builder.title;
        DialogController controller = create.controller;
        if (title != null) {
            controller.title = title;
            TextView titleView = controller.titleView;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        CharSequence message = builder.message;
        if (message != null) {
            controller.message = message;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        CharSequence positiveText = builder.positiveText;
        if (positiveText != null) {
            // -1 and -2 are the positive and negative button slots of DialogInterface.
            controller.setButton(-1, positiveText, builder.positiveListener);
        }
        CharSequence negativeText = builder.negativeText;
        if (negativeText != null) {
            controller.setButton(-2, negativeText, builder.negativeListener);
        }
        create.setCancelable(builder.cancelable);
        // cancelable was set false on the builder, so setCancelable(false) blocks back-press
        // dismissal and touch-outside cancel is not enabled.
        if (builder.cancelable) {
            create.setCanceledOnTouchOutside(true);
        }
        create.setOnCancelListener(null);
        create.setOnDismissListener(null);
        int finalFlags = h_2Var.a;
        // The centered animation applies only with bit 0x2000 set, a flag value of at most
        // 0x100000, and a ROM version from 13 up to but not including 14.
        if ((finalFlags & 0x2000) == 8192 && finalFlags <= 1048576 && AppUtils.getRomVersion(context) < 14.0F && AppUtils.getRomVersion(context) >= 13.0F) {
            create.getWindow().setWindowAnimations(R$style.VAnimation_Dialog_Center);
            // 17 is Gravity.CENTER, the sum of horizontal (1) and vertical (16) centering.
            create.getWindow().setGravity(17);
        }
        create.setOnShowListener(dialogShowListener);
        ConfigMonitor.get().onDialogCreate(create);
        dialog = create;
        dialog.setOwnerActivity(activity);
        // The activity is checked again since it may have finished while the dialog was built; a
        // show failure is logged with its message appended.
        if (!activity.isDestroyed() && !activity.isFinishing() && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                LogHelper.logMessage(e, new StringBuilder("mDialog.show() Exception ="), "DialogUtils");
            }
        }
    }
}
