/*
 * Static Android helpers that share no instance state. They cover parent-activity navigation,
 * reflective reads of hidden platform and vendor APIs, a window-layout classifier, system-property
 * parsing, byte packing, text auto-shrinking, drawable recoloring, hashing, a shared thread pool
 * and merging cached HTTP 304 responses. Most lookups cache their first result in the public
 * static fields below, each with a sentinel meaning "not loaded yet", and nothing resets them.
 * Only executeTask takes a lock. Several helpers chain through one another: getResponsiveState
 * ends in getDeviceType, getMergedRomVersion consults isOverseas, getOsName and getRomVersion, and
 * the two animated-vector color helpers end in setVectorDrawableColors.
 */
package app.display.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.WithHint;

import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.SystemColorUtils;
import com.torviria.resmap.bridge.ContextBridge;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.vcodecommon.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import k.AtomizationUtil;

import l0.AnimatedSvgDrawable;
import l0.SvgDrawable;

import o.FileOpener;

import r0.CacheEntry;
import r0.CachedResponse;
import r0.DebugLog;
import r0.Header;
import r0.NetworkRequest;

import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import vivo.util.VLog;

import app.vgrid.ErrorListener;
import app.vgrid.GridSpec;
import app.vgrid.LargeGridMargins;
import app.vgrid.MediumGridMargins;
import app.vgrid.ResponsiveState;
import app.vgrid.SmallGridMargins;

import y.DirectionUtil;
import y.StateCallback;


import app.util.lambda.NullChecks;
import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KClass;

import r3.SystemConfig;

import app.range.IntRange;

import app.security2.TextAndUnitUtils;

import app.permission.PermissionChecker;

import app.weather.db.WeatherLog;

import g.QueueRejectPolicy;

import t1.TraceLog;

/**
 * Every helper is static and keeps its state in the static fields below, so none needs an
 * instance. Only the abstract hooks at the end need a subclass.
 */
public abstract class AppUtils implements StateCallback {

    /**
     * Created on the first executeTask call inside a lock on AppUtils.class, then reused for every
     * later task.
     */
    public static ThreadPoolExecutor executor;

    public static boolean executorReady;

    /**
     * A blank value means the type has not been looked up yet. "unknown" is stored after a failed
     * lookup, and from then on isDeviceType returns false for every type. This cache is separate
     * from deviceTypeValue, which getDeviceType fills by another route.
     */
    public static String deviceTypeCache;

    /**
     * Stays null until the first isDomestic call, then holds that answer for the life of the
     * process.
     */
    public static Boolean domesticCache;

    /**
     * Reflective handles are resolved on first use and reused afterwards; null means not resolved
     * yet.
     */
    public static Method viewSetNightModeMethod;

    public static Method romVersionMethod;

    public static Method canvasSetNightModeMethod;

    /**
     * -1 means not loaded. Any value above -1 is returned as is, including the 0 that the property
     * fallback stores when parsing fails.
     */
    public static float romVersionCache = -1.0F;

    /**
     * Holds a meaningful value only once overseasChecked is true.
     */
    public static boolean overseasCache;

    /**
     * Set only after the reflective call succeeds, so a failed lookup is retried on the next call
     * and reports false in the meantime.
     */
    public static boolean overseasChecked;

    public static Method osNameMethod;

    /**
     * An empty or null value makes getOsName look the name up again.
     */
    public static String osNameCache = "";

    public static int flagsCache;

    public static boolean flagCache;

    /**
     * -1 means not computed. Otherwise it holds Float.MAX_VALUE, 1.0 or a real version, as chosen
     * in getMergedRomVersion.
     */
    public static float mergedRomVersionCache = -1.0F;

    /**
     * Returned by getDeviceType. Both lookups are tried once, and this value is kept whenever they
     * yield an empty string.
     */
    public static String deviceTypeValue = "phone";

    /**
     * Once true, getDeviceType skips both lookups and returns the stored value.
     */
    public static boolean deviceTypeChecked;

    /**
     * Both reflective blocks in getResponsiveState share this field. It is resolved once and then
     * reused.
     */
    public static Field windowConfigurationField;

    public static Method windowingModeMethod;

    public static Method boundsMethod;

    /**
     * Prefix joined to the caller's tag by logInfo, logDebug and logError.
     */
    private static final String VR_BASE_TAG = "ResponsiveDebug/";

    /**
     * A non-null intent from AtomizationUtil wins. Otherwise the parent name is read from the
     * manifest and turned into an intent, and null is returned when no parent is declared.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        Intent intent = AtomizationUtil.getParentActivityIntent(activity);
        if (intent != null) {
            return intent;
        }
        String parentName;
        try {
            // A missing entry for the activity itself is rethrown unchecked, while a missing
            // parent is only logged below.
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(activity, parentName);
        try {
            // A parent that declares a parent of its own gets a plain component intent. A parent
            // that declares none gets Intent.makeMainActivity, which adds ACTION_MAIN and
            // CATEGORY_LAUNCHER.
            return getParentActivityName(activity, target) == null ? Intent.makeMainActivity(target)
                    : new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Works like getParentActivityIntent but starts from any component, takes the parent's package
     * from that component, and lets NameNotFoundException reach the caller.
     */
    public static Intent getParentIntentForComponent(Context context, ComponentName name)
            throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, name);
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(name.getPackageName(), parentName);
        return getParentActivityName(context, target) == null ? Intent.makeMainActivity(target)
                : new Intent().setComponent(target);
    }

    /**
     * The manifest's parentActivityName attribute is checked first. The support-library meta-data
     * key is used only when that attribute is absent.
     */
    public static String getParentActivityName(Context context, ComponentName name)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(name, 269222528);
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String parent = metaData.getString("android.support.PARENT_ACTIVITY");
        if (parent == null) {
            return null;
        }
        // a leading dot means the name is relative to the package
        return parent.charAt(0) == '.' ? context.getPackageName() + parent : parent;
    }

    /**
     * Reads a hidden platform property through reflection. On any failure, such as the class or
     * method being absent, it returns the given default p1.
     */
    public static String getSystemProperty(String p0, String p1) {
        try {
            Class v1 = Class.forName("android.os.SystemProperties");
            Method v3 = v1.getMethod("get", new Class[]{String.class, String.class});
            // Since get is static, the receiver passed to invoke is ignored. The call returns the
            // property value, or the default p1 when the property is unset.
            p1 = ((String) v3.invoke(v1, new Object[]{p0, p1}));
        } catch (Exception v0) {
        }

        return p1;
    }

    /**
     * Snaps the reported rate to a nominal value. For example, 59.94 becomes 60, 89.9 becomes 72
     * and 143.8 becomes 144, while rates below 20 or from 150 up are truncated, so 165.0 returns
     * 165.
     */
    public static int getRefreshRate(Context context) {
        float refreshRate = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRefreshRate();
        TraceLog.log("getRefreshRate", "rate=" + refreshRate);
        // The bands are half-open, [low, high), so a rate of exactly 59.0 falls in the 60 band,
        // not the 30 band.
        if (refreshRate >= 20.0F && refreshRate < 59.0F) {
            return 30;
        }
        if (refreshRate >= 59.0F && refreshRate < 65.0F) {
            return 60;
        }
        if (refreshRate >= 65.0F && refreshRate < 90.0F) {
            return 72;
        }
        if (refreshRate >= 90.0F && refreshRate < 120.0F) {
            return 90;
        }
        if (refreshRate >= 120.0F && refreshRate < 140.0F) {
            return 120;
        }
        if (refreshRate >= 140.0F && refreshRate < 150.0F) {
            return 144;
        }
        return (int) refreshRate;
    }

    /**
     * Classifies the activity's window into a windowStatus bit, a grid spec picked from the window
     * width, and a deviceStatus from the device type. The steps run in order: width, freeform
     * checks, split-size percentages, grid, then device type. It returns null for a null activity.
     */
    public static ResponsiveState getResponsiveState(Activity activity) {
        if (activity == null) {
            return null;
        }
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point currentSize = new Point();
        display.getSize(currentSize);
        display.getRealSize(new Point());

        // A value of 0 means the reflective bounds were not read, and the display size from
        // getSize is used instead.
        int realWidth = 0;

        // Reflective window bounds are read only for apps targeting below VANILLA_ICE_CREAM. For
        // newer targets the width always comes from Display.getSize.
        if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Configuration configuration = activity.getResources().getConfiguration();
            Rect bounds = null;
            try {
                if (windowConfigurationField == null) {
                    windowConfigurationField = Configuration.class.getField("windowConfiguration");
                }
                // The field handle is cached, but setAccessible runs on every call.
                windowConfigurationField.setAccessible(true);
                Object windowConfiguration = windowConfigurationField.get(configuration);
                if (boundsMethod == null) {
                    boundsMethod = windowConfiguration.getClass().getMethod("getBounds");
                }
                bounds = (Rect) boundsMethod.invoke(windowConfiguration);
                logDebug("ResponsiveCalculate", "getWindowBounds success");
            } catch (Exception e) {
                logDebug("ResponsiveCalculate", "getWindowBounds error");
            }

            // A null here means the reflective read failed, and realWidth stays 0.
            if (bounds != null) {
                realWidth = bounds.width();
                bounds.height();
            }
        }

        display.getRotation();
        display.getRotation();

        // 256 marks a freeform window; the other values describe split sizes and orientation
        int windowStatus = 256;
        boolean freeformByTask = false;
        // The windowing-mode probe runs only above UPSIDE_DOWN_CAKE. On a match it skips every
        // later check, and windowStatus stays 256.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Configuration configuration = activity.getResources().getConfiguration();
            try {
                if (windowConfigurationField == null) {
                    windowConfigurationField = Configuration.class.getField("windowConfiguration");
                }
                windowConfigurationField.setAccessible(true);
                Object windowConfiguration = windowConfigurationField.get(configuration);
                if (windowingModeMethod == null) {
                    windowingModeMethod = windowConfiguration.getClass().getMethod("getWindowingMode");
                }
                int windowingMode = (Integer) windowingModeMethod.invoke(windowConfiguration);
                logDebug("ResponsiveCalculate", "isWindowInFreeFormByTaskInfo, windowingMode: " + windowingMode);
                freeformByTask = windowingMode == 106;
            } catch (Exception ignored) {
            }
        }

        // Outside multi-window mode, orientation alone decides the status: portrait gives 1 and
        // anything else gives 16.
        if (!freeformByTask) {
            if (!activity.isInMultiWindowMode()) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    windowStatus = 1;
                } else {
                    windowStatus = 16;
                }
            } else {
                boolean inVivoFreeform;
                // On API 30 and up, the check goes through the window's controller callback, found
                // by name among the superclass's declared methods. The last method with a matching
                // name wins.
                if (Build.VERSION.SDK_INT >= 30) {
                    Window window = activity.getWindow();
                    try {
                        Class windowClass = window.getClass();
                        Method method = null;
                        if (windowClass.getSuperclass() != null) {
                            for (Method candidate : windowClass.getSuperclass().getDeclaredMethods()) {
                                if (candidate != null && "getWindowControllerCallback".equals(candidate.getName())) {
                                    method = candidate;
                                }
                            }
                        }
                        if (method != null) {
                            Object callback = method.invoke(window);
                            if (callback != null) {
                                for (Method candidate : callback.getClass().getDeclaredMethods()) {
                                    if (candidate != null && "isInVivoFreeformMode".equals(candidate.getName())) {
                                        method = candidate;
                                    }
                                }
                                // The callback's boolean decides. An exception anywhere in this
                                // chain is logged and counts as false.
                                inVivoFreeform = (Boolean) method.invoke(callback);
                            } else {
                                inVivoFreeform = false;
                            }
                        } else {
                            logError("<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
                            inVivoFreeform = false;
                        }
                    } catch (Exception e) {
                        VLog.e("ResponsiveDebug/ResponsiveCalculate",
                                "<isWindowModeFreeForm> registerActivityObserver-e = ", e);
                        inVivoFreeform = false;
                    }
                } else {
                    // Below API 30, the method is looked up on Activity itself. A failed lookup or
                    // a null result counts as false.
                    Object result = null;
                    try {
                        Method method = Class.forName("android.app.Activity").getMethod("isInVivoFreeformMode");
                        if (method != null) {
                            method.setAccessible(true);
                            result = method.invoke(activity);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    inVivoFreeform = result != null ? (Boolean) result : false;
                }

                // When the vendor freeform check returns true, windowStatus keeps its starting
                // value of 256.
                if (!inVivoFreeform) {
                    Rect realRect = new Rect();
                    Point realSize = new Point();
                    display.getRealSize(realSize);
                    realRect.set(0, 0, realSize.x, realSize.y);
                    Point displaySize = new Point();
                    display.getSize(displaySize);
                    Rect displayRect = new Rect();
                    displayRect.set(0, 0, displaySize.x, displaySize.y);
                    int absHeight = realRect.height();
                    int absWidth = realRect.width();
                    int windowHeight = activity.getResources().getDisplayMetrics().heightPixels;
                    int windowWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    logInfo("ResponsiveCalculate",
                            "calculateResponsiveState mAbsHeight:" + absHeight + " ,mAbsWidth:" + absWidth
                            + " ,windowHeight: " + windowHeight + " ,windowWidth: " + windowWidth
                            + " ,displayHeight: " + displayRect.height() + " ,displayWidth: " + displayRect.width()
                            + " , responsive_6.0.0.7");

                    boolean smartFreeform = false;
                    // The freeform setting is read only when the window is smaller than the real
                    // screen in both width and height. A setting value of 1 also leaves the status
                    // at 256.
                    if (windowWidth < absWidth && windowHeight < absHeight) {
                        try {
                            smartFreeform = Settings.System.getInt(activity.getContentResolver(),
                                    "smartmultiwindow_freeform", 0) == 1;
                        } catch (Exception e) {
                            smartFreeform = false;
                        }
                    }

                    if (!smartFreeform) {
                        // Width decides when the window is under 95% of the real width. For
                        // example, 540 of 1080 is 50%, giving 64, and 700 of 1080 is about 64.8%,
                        // giving 32.
                        if (windowWidth != absWidth && !(windowWidth >= absWidth * 0.95)) {
                            double percent = (float) windowWidth / absWidth * 100.0F;
                            if (percent > 20.0 && percent <= 40.0) {
                                windowStatus = 128;
                            } else if (percent > 40.0 && percent <= 55.0) {
                                windowStatus = 64;
                            } else if (percent > 55.0 && percent < 80.0) {
                                windowStatus = 32;
                            } else if (!activity.isInMultiWindowMode()) {
                                windowStatus = 1;
                            } else {
                                windowStatus = 64;
                            }
                        } else {
                            // Otherwise height decides. For example, a full-width window 1200 px
                            // tall on a 2400 px screen is 50% and gives 4, and 500 of 2400 is
                            // about 20.8% and gives 8.
                            double percent = (float) windowHeight / absHeight * 100.0F;
                            if (percent > 20.0 && percent <= 40.0) {
                                windowStatus = 8;
                            } else if (percent > 40.0 && percent <= 55.0) {
                                windowStatus = 4;
                            } else if (percent > 55.0 && percent < 80.0) {
                                windowStatus = 2;
                            } else if (!activity.isInMultiWindowMode()) {
                                windowStatus = 1;
                            } else {
                                windowStatus = 4;
                            }
                        }
                    }
                }
            }
        }

        ResponsiveState responsiveState = new ResponsiveState();
        responsiveState.windowStatus = windowStatus;
        // This prefers the reflective bounds width and falls back to the Display.getSize width
        // when realWidth is 0.
        int width = realWidth == 0 ? currentSize.x : realWidth;
        responsiveState.windowWidth = width;

        // ErrorListener.instance is created with double-checked locking so that it exists before
        // the dpToPx calls below.
        if (ErrorListener.instance == null) {
            synchronized (ErrorListener.class) {
                if (ErrorListener.instance == null) {
                    ErrorListener.instance = new ErrorListener(0);
                }
            }
        }
        boolean freeformState = responsiveState.windowStatus == 256;
        // A status of 256 always takes the 480 bracket. Other widths are compared against 200, 480
        // and 920 dp. For example, 1080 px at density 3 is 360 dp, which is above 200 and at most
        // 480, so it also gets the 480 bracket.
        responsiveState.grid = freeformState
                ? new GridSpec(width, 2, 480, 4, 8, SmallGridMargins.margin, SmallGridMargins.gutter)
                : width <= ErrorListener.dpToPx(200.0F) ? new GridSpec(width, 1, 200, 2, 8, 8, 8)
                : width <= ErrorListener.dpToPx(480.0F)
                        ? new GridSpec(width, 2, 480, 4, 8, SmallGridMargins.margin, SmallGridMargins.gutter)
                : width <= ErrorListener.dpToPx(920.0F)
                        ? new GridSpec(width, 4, 920, 8, 8, MediumGridMargins.margin, MediumGridMargins.gutter)
                : new GridSpec(width, 8, 2000, 12, 8, LargeGridMargins.margin, LargeGridMargins.gutter);

        // This is true for every status except 1 and 16, the two values set for full windows.
        boolean splitState = windowStatus == 2 || windowStatus == 4 || windowStatus == 8 || windowStatus == 32
                || windowStatus == 64 || windowStatus == 128 || windowStatus == 256;

        int responsiveLayoutMode = 1;

        // 设备类型处理
        String deviceType = getDeviceType();
        // The type string comes from getDeviceType. "tablet" gives 2 and "flip" gives 16. Any
        // other type except "foldable" keeps the default of 1.
        switch (deviceType) {
            case "tablet":
                responsiveLayoutMode = 2;
                break;
            case "flip":
                responsiveLayoutMode = 16;
                break;
            case "foldable": {  // 可折叠手机
                Configuration configuration = activity.getResources().getConfiguration();
                if (configuration != null) {
                    // When the window is not split, the long-screen bits decide: LONG_YES gives 4
                    // and LONG_NO gives 8. An undefined value leaves 1.
                    int longMode = configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
                    if (!splitState) {
                        if (longMode == Configuration.SCREENLAYOUT_LONG_YES) {
                            responsiveLayoutMode = 4;
                        } else if (longMode == Configuration.SCREENLAYOUT_LONG_NO) {
                            responsiveLayoutMode = 8;
                        }
                    } else {
                        // Split foldables start at 8. On API 30 and up, an aspect ratio of the
                        // maximum window bounds above 1.67 switches the mode to 4.
                        responsiveLayoutMode = 8;
                        if (Build.VERSION.SDK_INT >= 30) {
                            try {
                                Rect bounds = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                        .getMaximumWindowMetrics().getBounds();
                                float screenHeight = bounds.height();
                                float screenWidth = bounds.width();
                                if (DirectionUtil.isRtl(activity)) {
                                    screenWidth = bounds.right;
                                }
                                // The longer side is divided by the shorter. For example,
                                // 1080×2400 gives about 2.22, so the mode becomes 4, while
                                // 2000×2200 gives 1.1 and stays 8.
                                float ratio = screenHeight > screenWidth ? screenHeight / screenWidth
                                        : screenWidth / screenHeight;
                                logError("screenHeight: " + screenHeight + "screenWidth：" + screenWidth);
                                if (ratio > 1.67F) {
                                    responsiveLayoutMode = 4;
                                }
                            } catch (Throwable e) {
                                logError("isFolderByDisplay error : " + e.getMessage());
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        responsiveState.deviceStatus = responsiveLayoutMode;
        return responsiveState;
    }

    /**
     * mutate() gives the returned drawable its own state, so later tinting does not reach other
     * drawables loaded from the same resource.
     */
    public static VectorDrawable getThemedVectorDrawable(ContextBridge bridge, int themeId, int drawableId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(bridge, themeId);
        return (VectorDrawable) ((VectorDrawable) bridge.getResources().getDrawable(drawableId, wrapper.getTheme()))
                .mutate();
    }

    /**
     * The first argument becomes the suffix of the log tag, and the second is the logged message.
     */
    public static void logInfo(String life, String tag) {
        VLog.i(VR_BASE_TAG.concat(life), tag);
    }

    /**
     * Copies the whole stream into a byte array, using a pooled 1024-byte read buffer and an
     * output stream sized by the size hint. The stream is always closed, even when a read throws.
     */
    public static byte[] readStream(InputStream stream, int size, ByteArrayPool pool) throws IOException {
        PoolingByteArrayOutputStream output = new PoolingByteArrayOutputStream(pool, size);
        byte[] buffer = null;
        try {
            buffer = pool.getBuf(1024);
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    return output.toByteArray();
                }
                output.write(buffer, 0, read);
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                DebugLog.error("Error occurred when closing InputStream");
            }
            pool.returnBuf(buffer);
            output.close();
        }
    }

    /**
     * Does nothing for a null target or an unknown method. It finds the method through the class
     * hierarchy, makes it accessible if needed, and swallows any exception thrown by the
     * invocation.
     */
    public static void invokeMethodQuietly(Object obj, String methodName, Class[] paramTypes, Object[] args) {
        if (obj != null) {
            Method method = findMethod(obj, methodName, paramTypes);
            if (method != null) {
                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    method.invoke(obj, args);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The first result is cached in domesticCache and returned on every later call.
     */
    public static boolean isDomestic() {
        if (domesticCache == null) {
            domesticCache = TextAndUnitUtils.equalsNonEmpty("EX", "Demestic");
        }
        return domesticCache;
    }

    /**
     * A checker result of 0 counts as granted. The outcome is logged before it is returned.
     */
    public static boolean isLocationBackgroundGranted(Context context) {
        boolean hasBackgroundPermission = false;
        if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            hasBackgroundPermission = true;
        }
        WeatherLog.debug("PermissionUtils", "isLocationPermissionGranted:" + hasBackgroundPermission);
        return hasBackgroundPermission;
    }

    /**
     * This is also true when the device type cannot be read, because isDeviceType then returns
     * false for every type.
     */
    public static boolean isPhoneDevice() {
        return !isDeviceType("tablet") &&
                !isDeviceType("foldable") &&
                !isDeviceType("flip");
    }

    /**
     * True on non-overseas builds, or whenever isVosAboveSix passes.
     */
    public static boolean isDomesticOrVosAboveSix(Context context) {
        return !isOverseas() || isVosAboveSix(context);
    }

    /**
     * Because && binds tighter than ||, this reads as (not overseas and merged version at least
     * 16) or isVosAboveSix. For example, an overseas build at 16.0 passes only through the second
     * test.
     */
    public static boolean isRomVersionAtLeast16(Context context) {
        return !isOverseas() && getMergedRomVersion(context) >= 16.0F || isVosAboveSix(context);
    }

    /**
     * The OS name is compared case-insensitively against the literal, and the version must be
     * strictly greater than 6. So 6.0 fails and 6.5 passes.
     */
    public static boolean isVosAboveSix(Context context) {
        return "vos".equalsIgnoreCase(getOsName()) && getMergedRomVersion(context) > 6.0F;
    }

    /**
     * Returns true when any one of the three location permissions gives 0, not only when all of
     * them do.
     */
    public static boolean hasAllLocationPermissions(Context context) {
        boolean granted = false;
        if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
                || PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                || PermissionChecker.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            granted = true;
        }

        WeatherLog.debug("PermissionUtils", "isLocationPermissionGranted:" + granted);
        return granted;
    }

    /**
     * Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED counts as not night.
     */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Reads a static boolean through reflection and caches it only on success. While lookups fail,
     * it returns false.
     */
    public static boolean isOverseas() {
        if (overseasChecked) {
            return overseasCache;
        }
        try {
            Class<?> clazz = Class.forName("android.os.FtBuild");
            Method method = clazz.getDeclaredMethod("isOverSeas");
            overseasCache = ((Boolean) method.invoke(null)).booleanValue();
            LogUtils.info("ReflectionUtils", "isOverSeas sOverSeas : " + overseasCache);
            overseasChecked = true;
        } catch (Exception ignored) {
        }
        return overseasCache;
    }

    /**
     * Build.BRAND is lowercased first, so the match against the three brand literals ignores case.
     */
    public static boolean isVivoBrand() {
        String brand = Build.BRAND.toLowerCase();
        return "vivo".equals(brand) || "iqoo".equals(brand) || "jovi".equals(brand);
    }

    /**
     * Maps the whole content at the URI read-only. It returns null when the descriptor cannot be
     * opened or when any IOException occurs.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = FileOpener.openFileDescriptor(contentResolver, uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                // Both the descriptor and the stream are closed on return. A FileChannel mapping
                // stays valid after its channel is closed.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Acts only when an input connection exists and the editor has no hint yet. It walks up the
     * view ancestors and copies the hint from the nearest WithHint parent.
     */
    public static void populateHintText(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    return;
                }
            }
        }
    }

    /**
     * On API 33 and up, the receiver is registered with the RECEIVER_EXPORTED flag. The flag is
     * read reflectively from the runtime class of the given context.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                String name = context.getClass().getName();
                Object flag = null;
                try {
                    flag = Class.forName(name).getField("RECEIVER_EXPORTED").get(null);
                } catch (Exception e) {
                    WeatherLog.warn("ReflectionUtils",
                            "getStaticProperty exception : className = " + name + "; resName = RECEIVER_EXPORTED", e);
                }
                // If the flag could not be read it stays null, so unboxing throws here. The outer
                // catch logs that, and the receiver is not registered.
                context.registerReceiver(receiver, filter, ((Integer) flag).intValue());
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            WeatherLog.error("BroadcastRegisterUtil", "registerReceiver error " + e);
        }
    }

    /**
     * Packs 1 to 4 bytes in big-endian order. An empty array or one longer than 4 throws
     * SecurityKeyException with code 1000.
     */
    public static int bytesToInt(byte[] value) throws SecurityKeyException {
        if (value.length == 0) {
            throw new SecurityKeyException("Data received  must have value", 1000);
        }
        if (value.length > 4) {
            throw new SecurityKeyException("Size of data received  must less than " + 4, 1000);
        }
        int result = 0;
        // Each byte is masked to 0..255 before it is ORed in, so {0x01, 0x02} gives 258, and
        // {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
        for (byte data : value) {
            result <<= 8;
            result |= (data & 0xFF);
        }
        return result;
    }

    /**
     * One shared pool is created lazily under the class lock, and the task is submitted outside
     * that lock. Its core size is 2 × available processors but at most 20, so 4 cores give 8 core
     * threads. Extra threads up to 20 start only once the 60-slot queue is full. QueueRejectPolicy
     * makes the threads and rejected tasks go to LoggingThreadFactory.
     */
    public static void executeTask(final Runnable command, final Logger logger) {
        ThreadPoolExecutor pool;
        synchronized (AppUtils.class) {
            if (executor == null) {
                int cpuCores = Runtime.getRuntime().availableProcessors();
                executor = new ThreadPoolExecutor(Math.min(2 * cpuCores, 20), 20,
                        60L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(60),
                        new QueueRejectPolicy(2),
                        new LoggingThreadFactory(logger));
            }
            pool = executor;
        }
        pool.execute(command);
    }

    /**
     * Calls the hidden setNightMode with a fixed argument of 0 on the canvas. The method handle is
     * cached after the first lookup, and any failure is ignored.
     */
    public static void setCanvasNightMode(Canvas object) {
        try {
            if (canvasSetNightModeMethod == null) {
                Class<?> clazz = Class.forName("android.graphics.BaseCanvas");
                canvasSetNightModeMethod = clazz.getDeclaredMethod("setNightMode",
                        int.class);
                canvasSetNightModeMethod.setAccessible(true);
            }

            canvasSetNightModeMethod.invoke(object, 0);
        } catch (Exception ignored) {
        }

    }

    /**
     * Big-endian split of an int into 4 bytes. For example, 258 gives {0, 0, 1, 2}, which is the
     * inverse of bytesToInt for 4-byte input.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Works like setCanvasNightMode, but on a View with a caller-chosen mode. Failures are
     * swallowed.
     */
    public static void setViewNightMode(View object, int type) {
        try {
            if (viewSetNightModeMethod == null) {
                Class<?> clazz = Class.forName("android.view.View");
                viewSetNightModeMethod = clazz.getDeclaredMethod("setNightMode",
                        int.class);
                viewSetNightModeMethod.setAccessible(true);
            }

            viewSetNightModeMethod.invoke(object, type);
        } catch (Exception ignored) {
        }

    }

    /**
     * Big-endian split of a long into 8 bytes, the inverse of bytesToLong for 8-byte input.
     */
    public static byte[] longToBytes(long value) {
        return new byte[]{(byte) (value >>> 56), (byte) (value >>> 48), (byte) (value >>> 40), (byte) (value >>> 32), (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Reads a JVM system property as a decimal long and checks it against [minValue, maxValue]. An
     * unset property, or one the security manager hides, returns defaultValue. A value that does
     * not parse, or that falls outside the range, throws IllegalStateException.
     */
    public static final long getLongProperty(String name, long defaultValue, long minValue, long maxValue) {
        int initValue = SystemConfig.initValue;
        String value = null;
        try {
            value = System.getProperty(name);
        } catch (SecurityException ignored) {
        }
        if (value != null) {
            if (10 > new IntRange(2, 36, 1).end) {
                throw new IllegalArgumentException("radix 10 was not in valid range " + new IntRange(2, 36, 1));
            }
            // parse as a decimal long, accumulating negatively to detect overflow
            Long parsed = null;
            int length = value.length();
            if (length != 0) {
                int index = 0;
                boolean negative = false;
                boolean valid = true;
                // The lower bound depends on the sign. Positive input may reach -Long.MAX_VALUE
                // before being negated, while negative input may reach Long.MIN_VALUE. Digits are
                // accumulated as negative numbers so that Long.MIN_VALUE can be represented.
                long limit = -9223372036854775807L;
                char first = value.charAt(0);
                // A first character below '0' must be a sign followed by at least one more
                // character. A lone "-" or "+", or any other symbol, makes the value invalid.
                if (first < '0') {
                    if (length == 1) {
                        valid = false;
                    } else if (first == '-') {
                        limit = Long.MIN_VALUE;
                        index = 1;
                        negative = true;
                    } else if (first == '+') {
                        index = 1;
                    } else {
                        valid = false;
                    }
                }
                if (valid) {
                    long result = 0L;
                    // This is a looser first bound checked before each multiply. The first time
                    // result drops below it, the bound is tightened once to limit / 10, and
                    // falling below that is overflow.
                    long limitBeforeMul = -256204778801521550L;
                    boolean invalid = false;
                    for (; index < length; index++) {
                        int digit = Character.digit((int) value.charAt(index), 10);
                        if (digit < 0) {
                            invalid = true;
                            break;
                        }
                        if (result < limitBeforeMul) {
                            if (limitBeforeMul != -256204778801521550L) {
                                invalid = true;
                                break;
                            }
                            limitBeforeMul = limit / 10;
                            if (result < limitBeforeMul) {
                                invalid = true;
                                break;
                            }
                        }
                        long shifted = result * 10;
                        // This rejects a step where subtracting the next digit would pass the
                        // limit. For example, "9223372036854775808" fails here on its last digit,
                        // while the same digits with a leading "-" are accepted.
                        if (shifted < limit + digit) {
                            invalid = true;
                            break;
                        }
                        // For example, "+42" gives 0, then -4, then -42, and the sign step below
                        // turns that into 42.
                        result = shifted - digit;
                    }
                    if (!invalid) {
                        parsed = negative ? result : -result;
                    }
                }
            }
            // This covers an empty string, a stray character such as in "12a", and overflow.
            if (parsed == null) {
                throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
            }
            defaultValue = parsed;
            // For example, a parsed 0 with bounds 1..100 throws here. The default value plays no
            // part once a property is present.
            if (minValue > defaultValue || defaultValue > maxValue) {
                throw new IllegalStateException("System property '" + name + "' should be in range " + minValue + ".."
                        + maxValue + ", but is '" + defaultValue + "'");
            }
        }
        return defaultValue;
    }

    /**
     * Big-endian split of a short into 2 bytes. For example, 0x0102 gives {1, 2}.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) (value)};
    }

    /**
     * Bit 4 of defaultsMask forces the minimum to 1, and bit 8 forces the maximum to
     * Integer.MAX_VALUE. All bounds fit in an int, so the narrowing cast cannot lose digits.
     */
    public static int getIntProperty(String name, int defaultValue, int minValue, int maxValue, int defaultsMask) {
        if ((defaultsMask & 4) != 0) {
            minValue = 1;
        }
        if ((defaultsMask & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }
        return (int) getLongProperty(name, (long) defaultValue, (long) minValue, (long) maxValue);
    }

    /**
     * Shrinks a laid-out TextView's text when it overflows its lines or width, or when it is
     * ellipsized, never going below minScaleSp. It does nothing for a null view, a null context,
     * empty text, or a view with no measured width or height. stepGranularitySp of -1 means the
     * current text size is used as the starting size.
     */
    public static void adjustTextSize(TextView textView, float minScaleSp, float stepGranularitySp) {
        float stepSp = 1;
        if (textView == null) {
            return;
        }
        if (textView.getContext() == null) {
            return;
        }
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VTextUtils", "adjustMultiLineTextSize" + " textView=" + textView.getText() + ",context" + "=" + textView.getContext());
        }
        float fontScale = textView.getContext().getResources().getConfiguration().fontScale;
        float textSizeSp = stepGranularitySp;
        if (stepGranularitySp == -1.0F) {
            textSizeSp = TextAndUnitUtils.pxToSp(textView.getContext(), textView.getTextSize());
        }
        float density = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
        // When the start size is already below the minimum, the view is left untouched.
        if (textSizeSp < minScaleSp) {
            return;
        }
        // The step is one sp in pixels. For example, a scaledDensity of 3 gives 3 px.
        float step = stepSp * density;
        int maxTextWidth = (textView.getMeasuredWidth() - textView.getPaddingLeft()) - textView.getPaddingRight();
        int availableHeight = (textView.getHeight() - textView.getPaddingTop()) - textView.getPaddingBottom();
        // Content width and height, after padding, must both be positive, so the view has to be
        // measured and laid out before this is called.
        if (maxTextWidth > 0 && availableHeight > 0) {
            int maxAllowedLines = textView.getMaxLines() > 0 ? textView.getMaxLines() : Integer.MAX_VALUE;
            int maxAllowedWidth = maxTextWidth;
            TextPaint textPaint = new TextPaint(textView.getPaint());
            textPaint.setTextSize(TypedValue.applyDimension(2, (textSizeSp == -1.0F) ? TextAndUnitUtils.pxToSp(textView.getContext(), textView.getTextSize()) : textSizeSp, textView.getContext().getResources().getDisplayMetrics()));
            // The test layout copies the view's spacing, padding, ellipsize and maxLines settings,
            // so overflow is judged the way the view itself would render the text.
            StaticLayout tempLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, maxAllowedWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(textView.getIncludeFontPadding()).setEllipsize(textView.getEllipsize()).setMaxLines(maxAllowedLines > 0 ? maxAllowedLines : Integer.MAX_VALUE).build();
            int ellipsisCount = 0;
            int actualWidth = 0;
            // Records the widest line and the largest per-line ellipsis count for the overflow
            // test below.
            for (int j = 0; j < tempLayout.getLineCount(); j++) {
                float lineWidth = tempLayout.getLineWidth(j);
                if (lineWidth > (float) actualWidth) {
                    actualWidth = (int) lineWidth;
                }
                if (ellipsisCount < tempLayout.getEllipsisCount(j)) {
                    ellipsisCount = tempLayout.getEllipsisCount(j);
                }
            }
            boolean needAdjust = false;
            // Any of these triggers shrinking: more lines than allowed, a layout wider than the
            // content width, or any ellipsized line.
            if (tempLayout.getLineCount() > maxAllowedLines || tempLayout.getWidth() > maxTextWidth || ellipsisCount != 0) {
                needAdjust = true;
            }
            if (needAdjust) {
                float startSize = TextAndUnitUtils.spToPx(textView.getContext(), textSizeSp);
                float sizeFitLimit = TextAndUnitUtils.spToPx(textView.getContext(), minScaleSp);
                int maxLinesForLayout = textView.getMaxLines() > 0 ? textView.getMaxLines() : Integer.MAX_VALUE;
                int widthForLayout = maxTextWidth;
                int i = 2;
                float currentSize = startSize;
                // shrink by one step per try, at most twice, until the text fits
                while (true) {
                    // When the start size is already at or below the minimum, the size is set to
                    // the minimum and the loop ends without building a layout.
                    if (!(currentSize <= startSize) || !(currentSize > sizeFitLimit)) {
                        currentSize = sizeFitLimit;
                        break;
                    }
                    currentSize = currentSize - step;
                    if (currentSize < sizeFitLimit) {
                        currentSize = sizeFitLimit;
                    }
                    textPaint.setTextSize(currentSize);
                    StaticLayout layout = new StaticLayout(text, textPaint, widthForLayout, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
                    i--;
                    // Another step runs only while the retry counter is still positive and the
                    // text still overflows. For example, 16 sp at density 3 goes from 48 to 45 px,
                    // then stops at 42 px at most.
                    if (!(i > 0 && (layout.getLineCount() > maxLinesForLayout || layout.getWidth() > widthForLayout || layout.getEllipsisCount(layout.getLineCount() - 1) != 0))) {
                        break;
                    }
                }
                // The size is applied in pixels, and only when it actually went down, so a size
                // clamped back to the start value leaves the view unchanged.
                if (currentSize < TextAndUnitUtils.spToPx(textView.getContext(), textSizeSp)) {
                    SystemColorUtils.applyTextSize(textView, 0, currentSize);
                }
            } else {
                // When the text fits, the starting sp size is applied again, and setEllipsize is
                // called again with the view's own current setting.
                SystemColorUtils.applyTextSize(textView, 2, textSizeSp);
                textView.setEllipsize(textView.getEllipsize());
            }
        }
    }

    /**
     * Recolors named paths of a vector drawable. Each map key names a target found by
     * getTargetByName, and each value is passed as the int color. Drawables that are neither
     * platform vectors nor SvgDrawable, while the compat class is available, are only logged.
     */
    public static void setVectorDrawableColors(Drawable drawable, HashMap map) {
        int compatState = SystemColorUtils.vectorCompatState;
        boolean isVector = drawable instanceof VectorDrawable;
        Method method = null;
        if (!isVector) {
            // vectorCompatState is -1 before the probe, 0 when the compat class could not be
            // loaded, and 1 when it loaded. The probe runs only once, because the result is stored
            // on SystemColorUtils.
            if (SystemColorUtils.vectorCompatState == -1) {
                Class<AnimatedSvgDrawable> compatClass;
                try {
                    compatClass = AnimatedSvgDrawable.class;
                    int probe = AnimatedSvgDrawable.probeValue;
                } catch (Exception e) {
                    compatClass = null;
                }
                SystemColorUtils.vectorCompatState = compatClass == null ? 0 : 1;
            }
            if (SystemColorUtils.vectorCompatState == 0 || !(drawable instanceof SvgDrawable)) {
                LogUtils.warn("SvgColorUtil", "not VctorDrawable");
                return;
            }
        }
        try {
            // getTargetByName is searched up the class hierarchy. When it is not found, the method
            // returns without changing any color.
            method = findMethod(drawable, "getTargetByName", new Class[]{String.class});
            method.setAccessible(true);
        } catch (Exception e) {
            LogUtils.warn("SvgColorUtil", "getSvgAfterFillColor:" + e.getMessage());
        }
        if (method == null) {
            return;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Object[] args = new Object[1];
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                String key = (String) entry.getKey();
                args[0] = key;
                Object target = method.invoke(drawable, args);
                // A key containing "STROKE", such as "ring_STROKE", sets the stroke color. Every
                // other key sets the fill color.
                if (key.contains("STROKE")) {
                    invokeMethodQuietly(target, "setStrokeColor", new Class[]{int.class}, new Object[]{entry.getValue()});
                    continue;
                }
                invokeMethodQuietly(target, "setFillColor", new Class[]{int.class}, new Object[]{entry.getValue()});
            } catch (Exception e) {
                LogUtils.warn("SvgColorUtil", "getSvgAfterFillColor:" + e.getMessage());
            }
        }
    }

    /**
     * Same packing as bytesToInt, for up to 8 bytes. For example, {0x01, 0x00} gives 256.
     */
    public static long bytesToLong(byte[] value) throws SecurityKeyException {
        if (value.length == 0) {
            throw new SecurityKeyException("Data received  must have value", 1000);
        }
        if (value.length > 8) {
            throw new SecurityKeyException("Size of data received  must less than " + 8, 1000);
        }
        long result = 0;
        for (byte data : value) {
            result <<= 8;
            result |= (data & 0xFF);
        }
        return result;
    }

    /**
     * Reads the device type once through a static reflective call and caches it. After a failed
     * lookup it caches "unknown" and answers false for every type from then on.
     */
    public static boolean isDeviceType(String type) {
        String cached = deviceTypeCache;
        if (TextAndUnitUtils.equalsNonEmpty(cached, "unknown")) {
            return false;
        }
        if (TextAndUnitUtils.isBlank(deviceTypeCache)) {
            Class[] paramTypes = new Class[0];
            Object result = null;
            try {
                Method method = findDeclaredMethod(Class.forName("android.util.FtDeviceInfo"), "getDeviceType", paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    result = method.invoke(null, (Object[]) null);
                }
            } catch (Exception ignored) {
            }
            // A null result, whether from a missing class or a missing method, is stored as
            // "unknown" so that the lookup is not retried.
            deviceTypeCache = result != null ? String.valueOf(result) : "unknown";
        }
        return TextAndUnitUtils.equalsNonEmpty(type, deviceTypeCache);
    }

    public static void requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * The copy comes from the drawable's constant state and is mutated, so setting its alpha does
     * not dim the source. Alpha 77 of 255 is about 30% opacity.
     */
    public static Drawable getDisabledDrawable(VectorDrawable drawable) {
        Drawable copy = drawable.getConstantState().newDrawable().mutate();
        copy.setAlpha(77);
        return copy;
    }

    /**
     * Same tag scheme as logInfo, at debug level.
     */
    public static void logDebug(String life, String tag) {
        VLog.d(VR_BASE_TAG.concat(life), tag);
    }

    /**
     * Always logs under the responsive-calculation tag. Only the message varies.
     */
    public static void logError(String tag) {
        VLog.e(VR_BASE_TAG + "ResponsiveCalculate", tag);
    }

    /**
     * Pulls the inner vector drawable out of an animated vector, platform or compat, by reading
     * private fields. It then recolors it through setVectorDrawableColors. If the fields cannot be
     * read, null is passed on, and that call only logs a warning.
     */
    public static void setAnimatedVectorCompatColors(Drawable drawable, HashMap map) {
        int compatState = SystemColorUtils.vectorCompatState;
        boolean isAnimatedVector = drawable instanceof AnimatedVectorDrawable;
        Drawable vectorDrawable = null;
        if (!isAnimatedVector) {
            if (SystemColorUtils.vectorCompatState == -1) {
                Class<AnimatedSvgDrawable> compatClass;
                try {
                    compatClass = AnimatedSvgDrawable.class;
                    int probe = AnimatedSvgDrawable.probeValue;
                } catch (Exception e) {
                    compatClass = null;
                }
                SystemColorUtils.vectorCompatState = compatClass == null ? 0 : 1;
            }
            if (SystemColorUtils.vectorCompatState == 0 || !(drawable instanceof AnimatedSvgDrawable)) {
                LogUtils.warn("SvgColorUtil", "not AnimatedVectorDrawable");
                return;
            }
        }
        try {
            Field stateField = null;
            if (drawable != null) {
                Class current = drawable.getClass();
                // Each field lookup walks up the class hierarchy until a class declares the name,
                // stopping before Object, so a subclass still finds the parent's private field.
                while (current != Object.class) {
                    try {
                        stateField = current.getDeclaredField("mAnimatedVectorState");
                        break;
                    } catch (Exception e) {
                        current = current.getSuperclass();
                    }
                }
            }
            Object state;
            if (stateField != null) {
                stateField.setAccessible(true);
                try {
                    state = stateField.get(drawable);
                } catch (Exception e) {
                    state = null;
                }
            } else {
                state = null;
            }
            Field vectorField = null;
            if (state != null) {
                Class current = state.getClass();
                while (current != Object.class) {
                    try {
                        vectorField = current.getDeclaredField("mVectorDrawable");
                        break;
                    } catch (Exception e) {
                        current = current.getSuperclass();
                    }
                }
            }
            Object vector;
            if (vectorField != null) {
                vectorField.setAccessible(true);
                try {
                    vector = vectorField.get(state);
                } catch (Exception e) {
                    vector = null;
                }
            } else {
                vector = null;
            }
            vectorDrawable = (Drawable) vector;
        } catch (Exception e) {
            LogUtils.warn("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
        }
        setVectorDrawableColors(vectorDrawable, map);
    }

    /**
     * Re-targets the color animators of a platform AnimatedVectorDrawable. Each map key is a
     * target name, and each value is a Pair of start and end colors as Integers. Other drawable
     * types are only logged.
     */
    public static void setAnimatedVectorColors(Drawable drawable, HashMap map) {
        if (drawable instanceof AnimatedVectorDrawable) {
            ArrayMap targetNameMap;
            try {
                AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) drawable;
                Field stateField = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                stateField.setAccessible(true);
                Object state = stateField.get(animatedDrawable);
                // The private map pairs each Animator with the target name it drives. The loops
                // below match those names against the color map's keys.
                Field nameMapField = state.getClass().getDeclaredField("mTargetNameMap");
                nameMapField.setAccessible(true);
                targetNameMap = (ArrayMap) nameMapField.get(state);
            } catch (Exception e) {
                LogUtils.warn("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
                targetNameMap = null;
            }
            if (targetNameMap != null) {
                Set targets = targetNameMap.entrySet();
                Set colors = map.entrySet();
                for (Map.Entry target : (Set<Map.Entry>) targets) {
                    for (Map.Entry color : (Set<Map.Entry>) colors) {
                        try {
                            // Only AnimatorSet entries are handled, and only their first child,
                            // which must animate fillColor or strokeColor. A failure on one pair
                            // is logged, and the loops continue.
                            if (((String) target.getValue()).equals(color.getKey())
                                    && target.getKey() instanceof AnimatorSet) {
                                ArrayList<Animator> childAnimations = ((AnimatorSet) target.getKey())
                                        .getChildAnimations();
                                if (childAnimations.size() > 0) {
                                    Animator animator = childAnimations.get(0);
                                    if (animator instanceof ObjectAnimator) {
                                        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                                        String propertyName = objectAnimator.getPropertyName();
                                        if (!"fillColor".equals(propertyName) && !"strokeColor".equals(propertyName)) {
                                            continue;
                                        }
                                        // The single holder animates between the two given colors.
                                        // ArgbEvaluator blends the channels, so going from opaque
                                        // red to opaque blue passes through purple rather than
                                        // through raw integer values.
                                        PropertyValuesHolder[] holders = new PropertyValuesHolder[1];
                                        int[] values = new int[2];
                                        Pair value = (Pair) color.getValue();
                                        values[0] = (Integer) value.first;
                                        values[1] = (Integer) value.second;
                                        holders[0] = PropertyValuesHolder.ofInt(propertyName, values);
                                        holders[0].setEvaluator(new ArgbEvaluator());
                                        objectAnimator.setValues(holders);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.warn("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
                        }
                    }
                }
            }
        } else {
            LogUtils.warn("SvgColorUtil", "not AnimatedVectorDrawable");
        }
    }

    /**
     * Same as getThemedVectorDrawable, for animated vectors and with a plain Context.
     */
    public static AnimatedVectorDrawable getThemedAnimatedVectorDrawable(Context context, int themeId, int drawableId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeId);
        return (AnimatedVectorDrawable) ((AnimatedVectorDrawable) context.getResources()
                .getDrawable(drawableId, wrapper.getTheme())).mutate();
    }

    /**
     * Reads the OS name through reflection once, then serves it from osNameCache. If the lookup
     * throws, a fixed fallback name is cached and returned. A null or empty result is not kept, so
     * the next call looks the name up again.
     */
    public static String getOsName() {
        try {
            if (TextUtils.isEmpty(osNameCache)) {
                if (osNameMethod == null) {
                    Class<?> clazz = Class.forName("android.os.FtBuild");
                    osNameMethod = clazz.getDeclaredMethod("getOsName");
                }
                osNameCache = (String) osNameMethod.invoke(null);
                return osNameCache;
            }
            return osNameCache;
        } catch (Exception ignored) {
            osNameCache = "Funtouch";
            return "Funtouch";
        }
    }

    /**
     * Returns the cached version when it is above -1. Otherwise it asks the reflective build class
     * and, if that fails, parses a version from system properties.
     */
    public static float getRomVersion() {
        try {
            if (romVersionCache > -1.0f) {
                return romVersionCache;
            }
            if (romVersionMethod == null) {
                Class<?> buildClazz = Class.forName("android.os.FtBuild");
                romVersionMethod = buildClazz.getDeclaredMethod("getRomVersion");
            }
            float f = (float) romVersionMethod.invoke(null);
            romVersionCache = f;
            return f;
        } catch (Exception e) {
            LogUtils.warn("ReflectionUtils", "getRomVersion failed: ");
            // The first property is read first. The second is read only when the first is blank.
            String versionStr = TextAndUnitUtils.getSystemPropertyOr("ro.vivo.os.version", "");
            if (TextAndUnitUtils.isBlank(versionStr)) {
                versionStr = TextAndUnitUtils.getSystemPropertyOr("ro.vivo.rom.version", "");
            }
            float version = 0f;
            if (!TextAndUnitUtils.isBlank(versionStr)) {
                // A value containing an underscore contributes only its second part. For example,
                // "abc_4.0" gives 4.0, while "5.5" is parsed whole. Anything unparseable leaves 0.
                String[] parts = versionStr.split("_");
                int length = parts == null ? 0 : parts.length;
                if (length >= 2) {
                    String secondPart = parts[1];
                    try {
                        version = Float.parseFloat(secondPart);
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        version = Float.parseFloat(versionStr);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Even 0 is cached here, so a failed lookup is never retried.
            romVersionCache = version;
            return version;
        }
    }

    /**
     * Returns null for a null target. Otherwise it searches the target's runtime class and its
     * superclasses.
     */
    public static Method findMethod(Object obj, String methodName, Class[] paramTypes) {
        if (obj == null) {
            return null;
        }
        return findDeclaredMethod(obj.getClass(), methodName, paramTypes);
    }

    /**
     * Returns the first class, walking up from the given one, that declares the method with
     * exactly these parameter types. Methods declared only on Object are not found, and null means
     * no match.
     */
    public static Method findDeclaredMethod(Class clazz, String methodName, Class[] paramTypes) {
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (Exception ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Computed once: first from a system property, then from an instance of the device-info class,
     * and finally defaulting to "phone". deviceTypeChecked then pins the result for every later
     * call.
     */
    public static String getDeviceType() {
        if (!deviceTypeChecked) {
            String deviceTypeTempStr = "";
            try {
                Class v1 = Class.forName("android.os.SystemProperties");
                Method v2 = v1.getDeclaredMethod("get", new Class[]{String.class});
                deviceTypeTempStr = (String) v2.invoke(v1, new Object[]{"ro.vivo.device.type"});
            } catch (Throwable v0) {
                deviceTypeTempStr = "";
            }


            deviceTypeValue = deviceTypeTempStr;
            if (TextUtils.isEmpty(deviceTypeValue)) {
                try {
                    Class<?> mDeviceInfoClazz = Class.forName("android.util.FtDeviceInfo");
                    Method getDeviceTypeMethod = mDeviceInfoClazz.getDeclaredMethod("getDeviceType");
                    // Unlike isDeviceType, this invokes getDeviceType on a new instance of the
                    // class. Any Throwable leaves an empty string.
                    deviceTypeTempStr = (String) getDeviceTypeMethod.invoke(mDeviceInfoClazz.newInstance());
                } catch (Throwable e) {
                    deviceTypeTempStr = "";
                }
                deviceTypeValue = deviceTypeTempStr;
            }
            if (TextUtils.isEmpty(deviceTypeValue)) {
                deviceTypeValue = "phone";
            }
            deviceTypeChecked = true;
        }
        return deviceTypeValue;
    }

    /**
     * Hashes the file with SHA-256 in 20 KB chunks and returns 64 uppercase hex characters. It
     * returns "" when the path is not a regular file or when opening or reading fails.
     */
    public static String sha256Hex(File file) {
        String result = "";
        if (!file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[20480];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            FileInputStream stream = new FileInputStream(file);
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            stream.close();
        } catch (Exception e) {
            return result;
        }
        byte[] hash = digest.digest();
        StringBuilder builder = new StringBuilder("");
        if (hash != null && hash.length > 0) {
            for (int i = 0; i < hash.length; i++) {
                // The byte is masked to 0..255, and values below 0x10 get a leading zero. For
                // example, 0x0A becomes "0A", not "A".
                String hex = Integer.toHexString(hash[i] & 0xff).toUpperCase();
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            result = builder.toString();
        }
        return result;
    }

    public static final Class getJavaClass(KClass<?> kClass) {
        NullChecks.checkParameterNotNull(kClass, "<this>");
        ((ClassReference) kClass).getClass();
        // always throws
        throw null;
    }

    /**
     * Combines the app's meta-data version limit with the ROM version and caches the result. A
     * limit of -1 gives Float.MAX_VALUE, and an overseas build whose OS name differs from the
     * literal gives 1.0. Otherwise the result is the larger of the limit and the ROM version.
     */
    public static float getMergedRomVersion(Context context) {
        float cached = mergedRomVersionCache;
        if (cached != -1.0F) {
            return cached;
        }
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which the metaData bundle needs in order
            // to be filled.
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (metaData != null) {
                Object limit = metaData.get("torviria.version.limit");
                if (limit != null) {
                    String limitText = limit.toString();
                    if (!TextUtils.isEmpty(limitText)) {
                        if (Float.parseFloat(limitText) == -1.0F) {
                            mergedRomVersionCache = Float.MAX_VALUE;
                        } else if (isOverseas() && !TextUtils.equals(getOsName(), "vos")) {
                            LogUtils.log("overseas is not vos");
                            mergedRomVersionCache = 1.0F;
                        } else {
                            // For example, a limit of "12.0" with ROM version 13.5 gives 13.5,
                            // while a limit of "14" on 13.5 gives 14.0.
                            mergedRomVersionCache = Math.max(Float.parseFloat(limitText), getRomVersion());
                        }
                        LogUtils.log("getMergedRomVersion sMergedRomVersion : " + mergedRomVersionCache + " , vcore_6.0.0.8");
                        return mergedRomVersionCache;
                    }
                }
            }
        } catch (Exception e) {
            // A missing package or an unparseable limit ends up here. It falls through to the
            // plain ROM version below.
            LogUtils.error("VRomVersionUtils", "getMergedRomVersion error = ", e);
        }
        // With no usable limit, the ROM version alone is cached and returned.
        return mergedRomVersionCache = getRomVersion();
    }

    /**
     * Builds a 304 response carrying the cached body. It merges the cached headers into the
     * network ones, so a header name sent by the network is never duplicated from cache. Without a
     * cache entry, the body is null and only the network headers are used.
     */
    public static CachedResponse buildNotModifiedResponse(NetworkRequest request, long networkTimeMs, List headers) {
        CacheEntry entry = request.cacheEntry;
        if (entry == null) {
            return new CachedResponse(304, null, true, networkTimeMs, headers);
        }
        // header names already present in the response win over cached ones
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (!headers.isEmpty()) {
            for (Header header : (List<Header>) headers) {
                names.add(header.name);
            }
        }
        // A new list is built, so the caller's header list is not modified.
        ArrayList combined = new ArrayList<>(headers);
        // The ordered header list is preferred. The responseHeaders map is used only when that
        // list is null. For example, network [Date] plus cached [date, ETag] keeps the network
        // Date, skips "date" because names are compared case-insensitively, and appends ETag.
        List allResponseHeaders = entry.allResponseHeaders;
        if (allResponseHeaders != null) {
            if (!allResponseHeaders.isEmpty()) {
                for (Header header : (List<Header>) entry.allResponseHeaders) {
                    if (!names.contains(header.name)) {
                        combined.add(header);
                    }
                }
            }
        } else if (!entry.responseHeaders.isEmpty()) {
            for (Map.Entry header : (Set<Map.Entry>) entry.responseHeaders.entrySet()) {
                if (!names.contains(header.getKey())) {
                    combined.add(new Header((String) header.getKey(), (String) header.getValue()));
                }
            }
        }
        return new CachedResponse(304, entry.data, true, networkTimeMs, combined);
    }

    /**
     * Abstract hooks left to subclasses. None of the static helpers above calls them.
     */
    public abstract boolean isEnabled();

    public abstract void onFailed(Throwable throwable);

    public abstract void onLoaded(Object cache);

    public abstract void setAllCaps(boolean allCaps);

    public abstract void setEnabled(boolean enabled);

    public abstract TransformationMethod wrapTransformationMethod(TransformationMethod method);

    public abstract InputFilter[] getFilters(InputFilter[] filters);
}
