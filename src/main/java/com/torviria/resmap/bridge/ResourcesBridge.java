/*
 * Wraps an existing Resources object so that lookups by id are first translated through a
 * pluggable MapInterface and then served by the wrapped instance. Callers build it with from(),
 * can install a mapper with resMapHelper() and set the demestic flag; each overridden getter that
 * maps ids calls getMapId() and forwards the translated id to getBase(). Both constructors copy
 * the wrapped object's internal implementation onto this one by reflection, so calls not
 * overridden here resolve against the same data. getValue, getValueForDensity and getQuantityText
 * pass their ids through unchanged.
 */
package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import com.torviria.core.utils.LogUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.map.MapInterface;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ResourcesBridge extends Resources {
    static final String TAG = "ResourcesBridge";
    private final Resources mBase;
    /**
     * Reflective handle to the framework's private mResourcesImpl field, shared by all instances
     * and filled on the first checkImpl() call.
     */
    private static Field mResourcesImplField;
    /**
     * Starts as ContextBridge.EmptyResHelper.INSTANCE, which resMapHelper() also falls back to on
     * null, so mapHelper is never null.
     */
    private MapInterface mapHelper = ContextBridge.EmptyResHelper.INSTANCE;
    /**
     * Pushed into mapHelper on every getMapId() call, so a helper installed after
     * setDemesticPattern() still sees the current value.
     */
    private boolean mIsDemesticPattern;

    public ResourcesBridge(Resources base) {
        // The superclass gets the wrapped object's assets, metrics and configuration; checkImpl()
        // then replaces its implementation with the wrapped one.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        mBase = base;
        checkImpl();
    }

    public ResourcesBridge(Resources base, Context context) {
        // Builds the superclass from the context's class loader only, leaving checkImpl() to
        // supply the wrapped object's implementation.
        super(context.getClassLoader());
        mBase = base;
        checkImpl();
    }

    public static ResourcesBridge from(Resources resources, Context newBase) {
        // The class-loader constructor is used on API level 35 and above when
        // ResMapManager.isFitClassLoad() is true, otherwise the assets-based one; an exception on
        // the first path falls back to the assets-based constructor, so a bridge is still
        // returned.
        try {
            if (Build.VERSION.SDK_INT >= 35 && ResMapManager.isFitClassLoad()) {
                return new ResourcesBridge(resources, newBase);
            }
            return new ResourcesBridge(resources);
        } catch (Exception e) {
            LogUtils.e(TAG, "ResourcesBridge init error:", e);
            return new ResourcesBridge(resources);
        }
    }

    /**
     * 通过反射将基础Resources的mResourcesImpl同步到当前对象
     */
    public void checkImpl() {
        // Reads the field from both objects and writes only when the references differ, so
        // repeated calls do no work; any reflection failure is swallowed and leaves this
        // instance's own implementation in place.
        try {
            if (mResourcesImplField == null) {
                mResourcesImplField = Resources.class.getDeclaredField("mResourcesImpl");
                mResourcesImplField.setAccessible(true);
            }
            Object base = mResourcesImplField.get(mBase);
            Object cur = mResourcesImplField.get(this);
            if (base != cur) {
                mResourcesImplField.set(this, base);
                LogUtils.logD(TAG, "checkImpl(), impl changed");
            }
        } catch (Exception ignore) {

        }
    }


    @Override
    public XmlResourceParser getAnimation(int id) {
        return getBase().getAnimation(getMapId(id));
    }

    public Resources getBase() {
        return mBase;
    }

    @Override
    public boolean getBoolean(int id) {
        return getBase().getBoolean(getMapId(id));
    }

    @Override
    public int getColor(int id, Theme theme) {
        return getBase().getColor(getMapId(id), theme);
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        return getBase().getColorStateList(getMapId(id), theme);
    }

    @Override
    public Configuration getConfiguration() {
        // Reports the wrapped object's configuration rather than the one captured by the
        // superclass at construction, so later changes on the base are visible.
        return getBase().getConfiguration();
    }

    @Override
    public float getDimension(int id) {
        return getBase().getDimension(getMapId(id));
    }

    @Override
    public int getDimensionPixelOffset(int id) {
        return getBase().getDimensionPixelOffset(getMapId(id));
    }

    @Override
    public int getDimensionPixelSize(int id) {
        return getBase().getDimensionPixelSize(getMapId(id));
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        return getBase().getDrawableForDensity(getMapId(id), density, theme);
    }

    @Override
    public float getFloat(int id) {
        return getBase().getFloat(getMapId(id));
    }

    @Override
    public Typeface getFont(int id) {
        return getBase().getFont(getMapId(id));
    }

    @Override
    public int[] getIntArray(int id) {
        return getBase().getIntArray(getMapId(id));
    }

    @Override
    public int getInteger(int id) {
        return getBase().getInteger(getMapId(id));
    }

    @Override
    public XmlResourceParser getLayout(int id) {
        return getBase().getLayout(getMapId(id));
    }

    public int getMapId(int originId) {
        // The current demestic flag is reapplied before each lookup; the helper returns originId
        // itself when it has nothing to map.
        mapHelper.setDemesticPattern(mIsDemesticPattern);
        int dest = mapHelper.getMapId(mBase, originId);
        // Resource names are fetched only for the debug log and only when the id actually changed.
        if (dest != originId && LogUtils.isDebug) {
            LogUtils.logD(TAG, "getMapId(), origin:" + mBase.getResourceName(originId)
                    + ",  dest:" + mBase.getResourceName(dest));
        }
        return dest;
    }

    @Override
    public CharSequence getQuantityText(int arg0, int arg1) {
        return getBase().getQuantityText(arg0, arg1);
    }

    @Override
    public String getResourceName(int id) {
        return getBase().getResourceName(getMapId(id));
    }

    @Override
    public String[] getStringArray(int id) {
        return getBase().getStringArray(getMapId(id));
    }

    @Override
    public CharSequence[] getTextArray(int id) {
        return getBase().getTextArray(getMapId(id));
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) {
        getBase().getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public XmlResourceParser getXml(int id) {
        return getBase().getXml(getMapId(id));
    }


    public boolean hasMapId(int originId) {
        // True exactly when the installed helper maps the id to a different one; it runs the full
        // lookup, including any caching inside the helper.
        return getMapId(originId) != originId;
    }

    @Override
    public TypedArray obtainTypedArray(int id) {
        return getBase().obtainTypedArray(getMapId(id));
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) {
        return getBase().openRawResourceFd(getMapId(id));
    }

    public ResourcesBridge resMapHelper(MapInterface resMapHelper) {
        // Returns this for chaining; null restores the default helper. The new helper receives the
        // demestic flag on the next getMapId() or setDemesticPattern() call.
        this.mapHelper = resMapHelper == null ? ContextBridge.EmptyResHelper.INSTANCE : resMapHelper;
        return this;
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return getBase().getQuantityString(getMapId(id), quantity, formatArgs);
    }

    @Override
    public String getString(int id) {
        return getBase().getString(getMapId(id));
    }

    @Override
    public CharSequence getText(int id) {
        return getBase().getText(getMapId(id));
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        getBase().getValue(id, outValue, resolveRefs);
    }

    @Override
    public InputStream openRawResource(int id) {
        return getBase().openRawResource(getMapId(id));
    }

    @Override
    public String getQuantityString(int id, int quantity) {
        return getBase().getQuantityString(getMapId(id), quantity);
    }

    @Override
    public String getString(int id, Object... formatArgs) {
        return getBase().getString(getMapId(id), formatArgs);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return getBase().getText(getMapId(id), def);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        getBase().getValue(name, outValue, resolveRefs);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) {
        return getBase().openRawResource(getMapId(id), value);
    }

    public void setDemesticPattern(boolean isDemestic) {
        // Stored for later getMapId() calls and also forwarded to the current helper immediately.
        mIsDemesticPattern = isDemestic;
        mapHelper.setDemesticPattern(isDemestic);
    }
}
