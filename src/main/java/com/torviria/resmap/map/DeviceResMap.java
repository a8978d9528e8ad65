/*
 * Maps resources to device-specific variants by appending a suffix to the entry name, chosen from
 * the device type and the screen in use. The suffix and several global theme flags are computed in
 * refreshDeviceConfig() at construction; get() keeps one shared instance and rebuilds it whenever
 * the suffix computed for the given context differs from the cached one. Mapping is disabled on
 * phone devices, where every id passes through BaseResMapHelper unchanged.
 */
package com.torviria.resmap.map;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.resmap.attr.ViewAttrConstant;

import java.lang.reflect.Field;

import app.display.util.AppUtils;

public class DeviceResMap extends BaseResMapHelper {
    private static final String TAG = "DeviceResMap";
    /**
     * Volatile so the double-checked creation in get() publishes a fully built instance.
     */
    private static volatile DeviceResMap INSTANCE;
    private String deviceSuffix;
    protected final boolean enableMap;


    public DeviceResMap(Context context) {
        refreshDeviceConfig(context);
        // Computed once per instance; a change is only seen when get() replaces the instance.
        enableMap = !AppUtils.isPhoneDevice();
    }

    public static DeviceResMap get(Context context) {
        if (INSTANCE == null) {
            synchronized (DeviceResMap.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceResMap(context);
                }
            }
        } else {
            // The rebuild happens unless both suffixes are null or they are equal; e.g. old "" and
            // current "_4_pad" rebuilds, while old null and current null keeps the instance.
            String oldDeviceSuffix = INSTANCE.deviceSuffix;
            String currentDeviceSuffix = getDeviceSuffix(context);
            if (((oldDeviceSuffix != null || currentDeviceSuffix != null))
                    && (oldDeviceSuffix == null || !oldDeviceSuffix.equals(currentDeviceSuffix))) {
                INSTANCE = new DeviceResMap(context);
            }
        }
        return INSTANCE;
    }

    private static String getDeviceSuffix(Context context) {
        // Foldables get "_4_fold" only on the secondary screen and flips "_4_flip" only on the
        // outside screen; tablets always get "_4_pad", and other devices get no suffix. Null is
        // returned only when a device-type check throws.
        try {
            String suffix = "";
            if (AppUtils.isDeviceType("foldable")) {
                if (isFoldSecondaryScreen(context)) {
                    suffix = "_4_fold";
                }
            } else if (AppUtils.isDeviceType("flip")) {
                if (isFlipOutsideScreen(context)) {
                    suffix = "_4_flip";
                }
            } else if (AppUtils.isDeviceType("tablet")) {
                suffix = "_4_pad";
            }
            return suffix;
        } catch (Exception e) {
            LogUtils.e(TAG, "getDeviceSuffix(), fail find FtDeviceInfo#getDeviceType() method", e);
        }
        return null;
    }

    private static boolean isFlipOutsideScreen(Context context) {
        boolean isOutside = false;
        // Only checked from API 30 (R); the flip counts as showing its outside screen when the
        // first display returned by DisplayManager has id 1, and any exception reads as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (AppUtils.isDeviceType("flip") && (displayManager.getDisplays(null)[0].getDisplayId() == 1)) {
                    isOutside = true;
                }
            } catch (Exception e) {
            }
        }
        return isOutside;
    }

    private static boolean isFoldSecondaryScreen(Context context) {
        // Reads the hidden mDisplayInfo of the default display and its uniqueId by reflection; the
        // screen counts as secondary only when that id equals "local:secondary", and any failure
        // reads as false.
        try {
            if (!AppUtils.isDeviceType("foldable")) {
                return false;
            }
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            Field field = display.getClass().getDeclaredField("mDisplayInfo");
            field.setAccessible(true);
            Object obj = field.get(display);
            Field uniqueIdField = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            String logicDisplayID = (String) uniqueIdField.get(obj);
            return "local:secondary".equals(logicDisplayID);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean enableMap() {
        return enableMap;
    }

    @Override
    public String getTargetResName(String origin) {
        // E.g. "icon" with suffix "_4_fold" gives "icon_4_fold", which the base class then looks
        // up in the same type and package.
        return origin + deviceSuffix;
    }

    public void refreshDeviceConfig(Context context) {
        // Besides the suffix, this writes night mode, global-theme and follow-system-color state
        // into static fields of ViewAttrConstant, so constructing an instance also refreshes those
        // process-wide flags.
        deviceSuffix = getDeviceSuffix(context);
        ViewAttrConstant.isNightMode = AppUtils.isNightMode(context);
        ViewAttrConstant.isGlobalTheme = GlobalThemeUtils.isApplyGlobalTheme(context);
        ViewAttrConstant.isFollowColor = SelectionColorUtils.isFollowSystemColor();
    }
}
