/*
 * Static helpers for dialog appearance and window state. They pick a corner radius by ROM version
 * and level, check device shape (flip, foldable main display, large screen) and check free-form
 * and split layouts. They also toggle edge and spring effects on views. The window and display
 * checks read hidden framework members through reflection and return false when that reflection
 * throws. isSplitLayout caches the Method and Field objects it resolves in static fields, and the
 * compat check result is computed once and kept.
 */
package dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.View;

import com.torviria.core.utils.h_2;
import com.torviria.core.utils.i;
import com.torviria.core.utils.l_2;
import com.torviria.widget.dialog.R$dimen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import json.JsonParser;
import util.AppUtils;

public abstract class VDialogUtils {
    /**
     * Cached result of h_2.c, meaningful only once compatInitialized is true.
     */
    public static boolean compatChecked;
    public static boolean compatInitialized;
    /**
     * Once set it is never resolved again, so it keeps whichever method the first lookup in the
     * process found.
     */
    public static Method canBeBreakMethod = null;
    public static Method getWindowingModeMethod = null;
    public static Method inSplitScreenMethod = null;
    public static Field windowConfigurationField = null;
    public static boolean reflectionFailed = false;
    public static boolean reflectionInitialized = false;

    static {
        JsonParser.configure(150);
    }

    /**
     * Maps levels 0 to 3 to the level_1 through level_4 dimensions. A level above maxLevel steps
     * down one level at a time until it fits, while level 0 is always returned as is. For example,
     * level 3 with maxLevel 1 recurses to 2, then 1, and returns the level_2 dimension. Any level
     * outside 0 to 3 gets the level_2 dimension.
     */
    public static int getCornerRadiusForLevel(Context context, int level, int maxLevel) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        if (level != 0) {
            if (level != 1) {
                if (level != 2) {
                    if (level == 3) {
                        dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_4_rom14_0);
                        if (level > maxLevel) {
                            dimensionPixelSize = getCornerRadiusForLevel(context, level - 1, maxLevel);
                        }
                    }
                } else {
                    dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_3_rom14_0);
                    if (level > maxLevel) {
                        dimensionPixelSize = getCornerRadiusForLevel(context, level - 1, maxLevel);
                    }
                }
            } else {
                dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                if (level > maxLevel) {
                    dimensionPixelSize = getCornerRadiusForLevel(context, level - 1, maxLevel);
                }
            }
        } else {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_1_rom14_0);
        }
        return dimensionPixelSize;
    }

    public static int getCornerRadius(Context context, int maxLevel) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_rom13_5);
        // Large screens bypass every ROM check and take l_2.d(context, 103, true).
        if (isLargeScreen(context)) {
            return l_2.d(context, 103, true);
        }
        boolean romFlag = l_2.a;
        // On ROM 14 and up, l_2.i_2 is used as the level unless it is -1, in which case the
        // level_2 dimension is used.
        if (AppUtils.getRomVersion(context) >= 14.0f) {
            l_2.f();
            int level = l_2.i_2;
            return level != -1 ? getCornerRadiusForLevel(context, level, maxLevel) : context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        }
        // Below ROM 13 the rom13_5 dimension is returned.
        if (!(AppUtils.getRomVersion(context) >= 13.0f)) {
            return dimensionPixelSize;
        }
        l_2.f();
        // On ROM 13 up to 14, an l_2.i_2 of 0 selects l_2.j, falling back to rom13_5 when l_2.j is
        // -1. Any other l_2.i_2 gives rom13_5.
        if (l_2.i_2 == 0) {
            l_2.f();
            int defaultRadius = l_2.j;
            if (defaultRadius == -1) {
                return dimensionPixelSize;
            }
            return defaultRadius;
        }
        dimensionPixelSize = context.getResources().getDimensionPixelSize(R$dimen.torviria_dialog_corner_radius_rom13_5);
        return dimensionPixelSize;
    }

    /**
     * The first call's context decides the cached answer for the whole process.
     */
    public static boolean isCompatEnabled(Context context) {
        if (!compatInitialized) {
            compatChecked = h_2.c(context);
            compatInitialized = true;
        }
        return compatChecked;
    }

    /**
     * True only on SDK 30 or later, with the "flip" feature, when the first listed display has id
     * 1. An empty display list or a null service throws inside the try and yields false.
     */
    public static boolean isFlipDevice(Context context) {
        if (!(Build.VERSION.SDK_INT >= 30)) {
            return false;
        }
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
            if (!AppUtils.hasSystemFeature("flip")) {
                return false;
            }
            if (displayManager.getDisplays((String) null)[0].getDisplayId() == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true unless the hidden DisplayInfo.uniqueId of display 0 is exactly
     * "local:secondary", so a null id also counts as main. It returns false without the "foldable"
     * feature or if reflection fails.
     */
    public static boolean isFoldableMainDisplay(Context context) {
        boolean isSecondary;
        try {
            if (!AppUtils.hasSystemFeature("foldable")) {
                return false;
            }
            Display display = ((DisplayManager) context.getSystemService("display")).getDisplay(0);
            Field declaredField = display.getClass().getDeclaredField("mDisplayInfo");
            declaredField.setAccessible(true);
            Object displayInfo = declaredField.get(display);
            Field uniqueIdField = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            isSecondary = "local:secondary".equals((String) uniqueIdField.get(displayInfo));
        } catch (Exception e) {
            return false;
        }
        return !isSecondary;
    }

    /**
     * Resolves the hidden windowConfiguration field and getWindowingMode on every call, without
     * caching.
     */
    public static boolean isFreeFormWindow(Context context) {
        try {
            Field field = Configuration.class.getField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfig = field.get(context.getResources().getConfiguration());
            int intValue = ((Integer) windowConfig.getClass().getMethod("getWindowingMode", (Class[]) null).invoke(windowConfig, (Object[]) null)).intValue();
            i.g("VDialogUtils", "isWindowInFreeFormByTaskInfo, windowingMode: " + intValue);
            // The mode that counts depends on SDK: 5 on SDK 34 or lower, and 106 above it.
            if (Build.VERSION.SDK_INT <= 34) {
                if (intValue == 5) {
                    return true;
                }
            } else if (intValue == 106) {
                return true;
            }
            return false;
        } catch (Exception e) {
            i.d("VDialogUtils", "Reflect failed, " + e);
            return false;
        }
    }

    public static boolean isSplitLayout(Context context) {
        // On foldables, a free-form window never counts as split.
        if (AppUtils.hasSystemFeature("foldable") && isFreeFormWindow(context)) {
            return false;
        }
        Object windowConfig;
        boolean fallback;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            // Below SDK 33 the answer is canBeBreak invoked on the context itself. A context that
            // is not an Activity makes invoke throw, and the outer catch returns false.
            if (sdkInt < 33) {
                if (canBeBreakMethod == null) {
                    Method declaredMethod = Class.forName("android.app.Activity").getDeclaredMethod("canBeBreak", (Class[]) null);
                    canBeBreakMethod = declaredMethod;
                    declaredMethod.setAccessible(true);
                }
                return ((Boolean) canBeBreakMethod.invoke(context, (Object[]) null)).booleanValue();
            }
            Class<?> cls = Class.forName("android.content.res.Configuration");
            // From SDK 33 the hidden windowConfiguration field and its methods are resolved once
            // and cached.
            if (windowConfigurationField == null) {
                windowConfigurationField = cls.getField("windowConfiguration");
            }
            windowConfig = windowConfigurationField.get(context.getResources().getConfiguration());
            Class<?> windowConfigClass = windowConfig.getClass();
            // on newer releases the cached method holds isEmbedding instead of canBeBreak
            if (canBeBreakMethod == null) {
                Method declaredMethod2 = windowConfigClass.getDeclaredMethod("isEmbedding", (Class[]) null);
                canBeBreakMethod = declaredMethod2;
                declaredMethod2.setAccessible(true);
            }
            if (getWindowingModeMethod == null) {
                Method declaredMethod3 = windowConfigClass.getDeclaredMethod("getWindowingMode", (Class[]) null);
                getWindowingModeMethod = declaredMethod3;
                declaredMethod3.setAccessible(true);
            }
            // On SDK 33, split means the cached boolean method returns true and the windowing mode
            // is neither 1 nor 6.
            if (sdkInt < 34) {
                return ((Boolean) canBeBreakMethod.invoke(windowConfig, (Object[]) null)).booleanValue()
                        && ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 1
                        && ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 6;
            }
            // From SDK 34 inSplitScreenMode is also resolved. If that lookup fails, fallback is
            // computed with the SDK 33 rule. inSplitScreenMethod then stays null, so the final
            // check throws and returns fallback.
            try {
                if (inSplitScreenMethod == null) {
                    Method declaredMethod4 = windowConfigClass.getDeclaredMethod("inSplitScreenMode", (Class[]) null);
                    inSplitScreenMethod = declaredMethod4;
                    declaredMethod4.setAccessible(true);
                }
                fallback = false;
            } catch (Exception splitScreenError) {
                if (i.a) {
                    i.e("VDialogUtils", "inSplitScreenMode error: ", splitScreenError);
                }
                fallback = ((Boolean) canBeBreakMethod.invoke(windowConfig, (Object[]) null)).booleanValue()
                        && ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 1
                        && ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 6;
            }
        } catch (Exception e) {
            if (i.a) {
                i.e("VDialogUtils", "isSplitLayout error: ", e);
            }
            return false;
        }
        // The SDK 34 and later rule requires the boolean method to be true and the mode to differ
        // from 1. If in split screen, the mode must also differ from 6; otherwise the result is
        // true. For example, mode 6 gives true when not in split screen and false when in it.
        try {
            if (((Boolean) canBeBreakMethod.invoke(windowConfig, (Object[]) null)).booleanValue() && ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 1) {
                if (((Boolean) inSplitScreenMethod.invoke(windowConfig, (Object[]) null)).booleanValue()) {
                    return ((Integer) getWindowingModeMethod.invoke(windowConfig, (Object[]) null)).intValue() != 6;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            if (i.a) {
                i.e("VDialogUtils", "isSplitLayout error: ", e);
            }
            // fallback is false whenever the inSplitScreenMode lookup succeeded, so a later invoke
            // failure then returns false.
            return fallback;
        }
    }

    /**
     * False only when the AppUtils device check passes and the ROM is below 15. Every other device
     * counts as a large screen.
     */
    public static boolean isLargeScreen(Context context) {
        if (AppUtils.isVivoDevice() && !(AppUtils.getRomVersion(context) >= 15.0f)) {
            return false;
        }
        return true;
    }

    /**
     * Looks up a public setEdgeEffect(boolean) on the view's runtime class and passes false. A
     * view without it only produces a log line.
     */
    public static void disableEdgeEffect(View view) {
        try {
            view.getClass().getMethod("setEdgeEffect", Boolean.TYPE).invoke(view, Boolean.FALSE);
        } catch (Exception e) {
            i.a("VDialogUtils reflect error: " + e.getMessage());
        }
    }

    /**
     * Same lookup for setSpringEffect, passing the given flag. A failure is logged and the view is
     * left unchanged.
     */
    public static void setSpringEffectEnabled(View view, boolean enabled) {
        try {
            view.getClass().getMethod("setSpringEffect", Boolean.TYPE).invoke(view, Boolean.valueOf(enabled));
        } catch (Exception e) {
            i.a("VDialogUtils reflect error: " + e.getMessage());
        }
    }
}
