/*
 * A LinearLayout that can request a platform blur material for its own background and marks its
 * descendants so their own backgrounds do not cover it. A blur alpha set on the layout is clamped
 * into a divider alpha and also copied onto each direct child as a view tag. When custom material
 * is requested, setBlurEnabled checks global and per-view conditions, prepares the effect through
 * BlurUtils, applies the material by reflection and reports the outcome to a callback. Children
 * added later are tagged in addView before they attach, following the per-child flags that
 * generateLayoutParams reads from XML.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;

import java.lang.reflect.Method;

import blurcore.BlurArea;
import blurcore.BlurResultCallback;
import blurcore.CustomRepo;
import blurcore.DefaultRepo;
import blurcore.LocateResponseListener;
import toolkit.AppUtils;

public class VBlurLinearLayout extends LinearLayout {
    public static final int BLUR_NONE = 0;
    /**
     * Last value passed to setBlurEnabled; it is only one of several conditions checked there
     * before any material is applied.
     */
    public boolean blurEnabled;
    /**
     * Shared by setBlurAlpha, setBlurAlphaAndMaterialAlpha and setChildrenBlur, which all copy it
     * into the children's alpha tag.
     */
    public float blurAlpha;
    /**
     * A value of -1 makes setBlurAlphaAndMaterialAlpha skip pushing the group ID and refreshing
     * the material.
     */
    public int materialGroupId;

    /**
     * A value of 0 is handled the same as a transparent color wherever the divider alpha is
     * recomputed.
     */
    public int customDividerColor;
    public float dividerAlpha;

    /**
     * Last uiMode seen, compared in onConfigurationChanged to detect a day/night switch.
     */
    public int configUiMode;
    /**
     * When true, onConfigurationChanged invalidates on every configuration change, not only when
     * uiMode differs.
     */
    public boolean judgeNightModeBySettings;
    public boolean needCustomMaterial;
    /**
     * Source value 1 is refused in setBlurEnabled whenever AppUtils.isBlurSourceRestricted returns
     * true.
     */
    public int blurSource;
    /**
     * When true, markChildrenClearMaterial and setChildrenBlur recurse into every nested
     * ViewGroup, not only those whose layout params ask for it.
     */
    public boolean needClearAllChildBackground;//清除所有子view的背景色

    public float getBlurAlpha() {
        return blurAlpha;
    }

    public int getMaterialGroupId() {
        return materialGroupId;
    }

    /**
     * 设置模糊任务组的ID
     *
     * @param materialGroupId 模糊组ID
     */
    public void setMaterialGroupId(int materialGroupId) {
        this.materialGroupId = materialGroupId;
    }

    public void setJudgeNightModeBySettings(boolean judgeNightModeBySettings) {
        this.judgeNightModeBySettings = judgeNightModeBySettings;
    }

    /**
     * 同步模糊效果的透明度和模糊任务组ID
     *
     * @param alpha 模糊效果透明度
     */
    public void setBlurAlphaAndMaterialAlpha(float alpha) {
        // The divider alpha is clamped by setDividerAlpha, but blurAlpha and the child tags keep
        // the raw value: 1.5 is stored here as 1.5 while the divider alpha becomes 1.0.
        blurAlpha = alpha;
        this.setDividerAlpha(blurAlpha);
        if (this.materialGroupId != -1) {
            // The group ID is pushed by a reflective name lookup before the refresh, so the
            // refreshed material belongs to the current group.
            AppUtils.invokeMethod(this, "setMaterialGroupID", new Class[]{int.class}, new Object[]{materialGroupId});
            BlurUtils.refreshMaterial(this);
        }
        // Material alpha is applied after the refresh, whether or not a group was set.
        BlurUtils.setMaterialAlpha(this, blurAlpha);
        // Only direct children are tagged; deeper descendants keep whatever alpha tag they already
        // had.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setTag(R.id.tag_child_view_material_blur_alpha, blurAlpha);
            }
        }
    }


    /**
     * Same alpha handling as setBlurAlphaAndMaterialAlpha, but the platform material and its group
     * are left untouched.
     */
    public void setBlurAlpha(float alpha) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurAlpha:" + alpha);
        }
        this.blurAlpha = alpha;
        this.setDividerAlpha(blurAlpha);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setTag(R.id.tag_child_view_material_blur_alpha, blurAlpha);
            }
        }
    }

    /**
     * Passes a null context to the superclass.
     */
    protected VBlurLinearLayout() {
        super(null);
    }

    public VBlurLinearLayout(Context context) {
        super(context);
    }

    public VBlurLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 设置背景模糊开关
     *
     * @param blurEnabled true-开启模糊效果
     */
    public void setBlurEnabled(boolean blurEnabled) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurEnabled:" + blurEnabled);
        }
        this.blurEnabled = blurEnabled;

        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurEffect-mNeedCustomMaterial:" + this.needCustomMaterial);
        }
        // Only the custom-material path does any work; without it the call just stores the flag
        // and logs.
        if (this.needCustomMaterial) {
            CustomRepo params = getBlurParams();
            boolean isNight = GlobalThemeUtils.isNightMode(null);
            androidx.emoji2.text.TypedCallback callback = new androidx.emoji2.text.TypedCallback(12, this);
            // Blur is applied only if params exist, source 1 is not restricted, global blur is on,
            // this view's flag is set, the theme is not night and the platform supports blur;
            // otherwise the material is cleared and false is reported.
            if (params != null && (blurSource != 1 || !AppUtils.isBlurSourceRestricted())
                    && BlurUtils.isGlobalBlurEnabled(getContext()) && this.blurEnabled && !isNight
                    && AppUtils.isBlurSupported()) {
                // A false result stops here and reports false without touching the material.
                boolean result = BlurUtils.prepareBlurEffect(this, 0, 1);
                if (!result) {
                    callback.H(false);
                } else {
                    LogUtils.debug("VBlurUtils", "setBlurEffectCustomized result:" + result + ",contentType=1");
                    // The reflected Method is cached in a static field on BlurUtils, so the
                    // lookup, done on this view's runtime class, runs only while that field is
                    // null.
                    if (BlurUtils.setMaterialCustomizedMethod == null) {
                        BlurUtils.setMaterialCustomizedMethod = AppUtils.findMethod(getClass(), "setMaterialCustomized",
                                new Class[]{float.class, float.class, int.class, float.class, int.class,
                                        int.class, float.class, int.class, float.class, int.class});
                        BlurUtils.setMaterialCustomizedMethod.setAccessible(true);
                    }
                    Method method = BlurUtils.setMaterialCustomizedMethod;
                    if (method == null) {
                        LogUtils.debug("VBlurUtils", "Method setBlurEffectCustomized is null");
                        callback.H(false);
                    } else {
                        try {
                            //通过反射设置自定义材质
                            method.invoke(this, new Object[]{-1.0f, -1.0f, 0, 0.0f, 0, 0, 0.0f, 0, 0.0f, 0});
                            LogUtils.debug("VBlurUtils", "setBlurEffectCustomized success");
                            BlurUtils.refreshMaterial(this);
                            callback.H(true);
                        } catch (Exception e) {
                            LogUtils.error("VBlurUtils", "invoke setMaterial error " + e.getMessage());
                            callback.H(false);
                        }
                        // The blur area is applied after the invoke whether or not it succeeded.
                        BlurArea area = params.blurArea;
                        if (area != null) {
                            BlurUtils.setBlurArea(this, area.left, area.top, area.right, area.bottom);
                        }
                    }
                }
            } else {
                LogUtils.debug("VBlurUtils", "can not setBlurEffectCustomized");
                BlurUtils.clearMaterial(this);
                callback.H(false);
            }
        } else {
            if (LogUtils.debugEnabled) {
                LogUtils.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + BlurUtils.isSystemBlurEnabled() + ",view blur enabled:" + false);
            }
        }
    }

    public void setGradientBlurParams(DefaultRepo params) {
    }

    public void setUseGradientBlur(boolean useGradientBlur) {
    }

    public void setMaterial(int material) {
    }

    public void setMaterialNightMode(int materialNightMode) {
    }

    public void setBlurResultCallback(BlurResultCallback callback) {
    }

    /**
     * Returns null in this class, so setBlurEnabled's custom path ends in the clear-material
     * branch unless a subclass overrides this.
     */
    public CustomRepo getBlurParams() {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "getBlurParams");
        }
        return null;
    }
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + BlurUtils.isGlobalBlurEnabled(getContext()) + ",view blur enabled:" + false);
        }
        // A uiMode change, such as a day/night switch, triggers a redraw; with
        // judgeNightModeBySettings set, any configuration change does.
        if (newConfig.uiMode != configUiMode||this.judgeNightModeBySettings) {
            configUiMode = newConfig.uiMode;
            Color.alpha(this.customDividerColor == 0 ? 0 : this.customDividerColor);
            invalidate();
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children draw, so the overlay sits on top of them.
        AppUtils.drawOverlay(canvas);
    }

    /**
     * Children whose params ask to keep their background are skipped. For the rest, blur true tags
     * them, clears their material and tints the background transparent with SRC_IN; blur false
     * removes the tint.
     */
    public final void setChildrenBlur(View view, boolean blur) {
        if (view instanceof ViewGroup) {
            ViewGroup local_view = (ViewGroup) view;
            for (int i = 0; i < local_view.getChildCount(); i++) {
                View childAt = local_view.getChildAt(i);
                if ((childAt.getLayoutParams() instanceof LocateResponseListener) && ((LocateResponseListener) (childAt.getLayoutParams())).keepBackground) {
                    //跳过这个子View
                } else {
                    if (blur) {
                        childAt.setTag(R.id.tag_child_view_clear_material, true);
                        BlurUtils.clearMaterial(childAt);
                    }
                    ColorStateList clearStatList = null;
                    if (blur) {
                        clearStatList = ColorStateList.valueOf(0);
                    }
                    // Lists are compared by reference, not by content; with blur false the tint is
                    // reset only when one is present.
                    if (childAt.getBackgroundTintList()!=clearStatList) {
                        childAt.setBackgroundTintList(clearStatList);
                        childAt.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                    }
                    // Every child that is not skipped gets the alpha tag, including nested ones
                    // reached by recursion.
                    childAt.setTag(R.id.tag_child_view_material_blur_alpha, blurAlpha);
                    if (childAt instanceof ViewGroup ) {
                        if (this.needClearAllChildBackground ||
                                ((childAt.getLayoutParams() instanceof LocateResponseListener) && ((LocateResponseListener) (childAt.getLayoutParams())).clearInnerChildBackground)
                        ) {
                            // Recursion runs only when needClearAllChildBackground is set or the
                            // child's own params ask to clear its inner children.
                            setChildrenBlur(local_view.getChildAt(i), blur);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The new child's descendants are marked before super.addView so the tags exist when it
        // attaches; the child itself gets no tag here.
        markChildrenClearMaterial(child);//递归判断哪些子view背景模糊处理
        super.addView(child, index, params);
    }

    @Override
    public final LocateResponseListener generateLayoutParams(AttributeSet attrs) {
        // Both per-child flags default to false when the attribute is absent.
        LocateResponseListener layoutParams = new LocateResponseListener(getContext(), attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VBlurLinearLayout_LayoutParams);
        layoutParams.keepBackground = typedArray.getBoolean(R.styleable.VBlurLinearLayout_LayoutParams_vKeepBackground, false);
        layoutParams.clearInnerChildBackground = typedArray.getBoolean(R.styleable.VBlurLinearLayout_LayoutParams_vClearInnerChildBackground, false);
        typedArray.recycle();
        return layoutParams;
    }

    /**
     * Uses the same skip and recursion rules as setChildrenBlur, but only sets the clear-material
     * tag; tint, material and alpha are left alone.
     */
    public final void markChildrenClearMaterial(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup localView = (ViewGroup) view;
            for (int i = 0; i < localView.getChildCount(); i++) {
                View childAt = localView.getChildAt(i);
                if ((childAt.getLayoutParams() instanceof LocateResponseListener) && ((LocateResponseListener) (childAt.getLayoutParams())).keepBackground) {
                    //跳过这个子View
                } else {
                    childAt.setTag(R.id.tag_child_view_clear_material, true);
                    if (childAt instanceof ViewGroup ) {
                        if (this.needClearAllChildBackground ||
                                ((childAt.getLayoutParams() instanceof LocateResponseListener) && ((LocateResponseListener) (childAt.getLayoutParams())).clearInnerChildBackground)
                        ) {
                        markChildrenClearMaterial(localView.getChildAt(i));//递归判断子View
                        }
                    }
                }
            }
        }
    }

    public void setDividerAlpha(float alpha) {
        // Clamped to 0..1: for example -0.2 becomes 0 and 1.3 becomes 1.
        alpha = Math.min(1f, Math.max(alpha, 0f));//取值范围 0 - 1
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + dividerAlpha);
        }
        // Exact float comparison, so setting the same value again does not trigger a redraw.
        if (alpha != dividerAlpha) {
            dividerAlpha = alpha ;
            Color.alpha(this.customDividerColor == 0 ? 0 : this.customDividerColor);
            invalidate();
        }
    }

    public void setDividerBottom(boolean bottom) {
        invalidate();
    }
    public void setCustomDividerColor(int customDividerColor) {
        this.customDividerColor = customDividerColor;
        invalidate();
    }

    /**
     * Affects only later addView and setChildrenBlur walks; children already added are not walked
     * again.
     */
    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    /**
     * Read only in setBlurEnabled, so it must be set before that call.
     */
    public void setNeedCustomMaterial(boolean needCustomMaterial) {
        this.needCustomMaterial = needCustomMaterial;
    }

    /**
     * Also read in setBlurEnabled at call time.
     */
    public void setBlurSource(int blurSource) {
        this.blurSource = blurSource;
    }

    public void setDividerHeight(int height) {
        requestLayout();
        invalidate();
    }
}
