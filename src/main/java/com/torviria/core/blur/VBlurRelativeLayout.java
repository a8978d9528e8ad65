/*
 * A RelativeLayout that hands its blur request to BlurUtils.setBlurEffect with the stored
 * material, night-mode material and source, and clears the background tint of children that do not
 * opt out. Material settings must be set before setBlurEnabled, which reads them at call time.
 * addView processes each new child's subtree using the blurResult flag, and the per-child opt-out
 * comes from the blur-effect attribute read in generateLayoutParams. The blur alpha feeds a
 * clamped divider alpha that triggers a redraw when it changes.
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
import android.widget.RelativeLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;

import blurcore.RelativeBlurLayoutParams;
import toolkit.AppUtils;

public class VBlurRelativeLayout extends RelativeLayout {
    /**
     * Read by addView to decide whether children are cleared; it is not assigned within this
     * class.
     */
    public boolean blurResult;
    public int material;
    public int materialNightMode;
    public boolean blurEnabled;
    public float blurAlpha;
    public int blurSource;
    /**
     * Set by setDividerBottom and read in onMeasure.
     */
    public boolean dividerBottom;

    public float dividerAlpha;

    public int customDividerColor;

    public int configUiMode;

    public boolean needClearAllChildBackground;
    protected VBlurRelativeLayout() {
        super(null);
    }

    public VBlurRelativeLayout(Context context) {
        super(context);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean getBlurResult() {
        return blurResult;
    }

    public float getBlurAlpha() {
        return blurAlpha;
    }


    /**
     * Unlike the linear variant, no children are tagged here; the alpha tag is written only when
     * setChildrenBlur runs.
     */
    public void setBlurAlpha(float alpha) {
        this.blurAlpha = alpha;
        this.setDividerAlpha(blurAlpha);
    }

    /**
     * Reads material, materialNightMode and blurSource at call time, with night mode taken from
     * GlobalThemeUtils, and passes a callback built with this view.
     */
    public void setBlurEnabled(boolean blurEnabled) {
        LogUtils.debug("VBlurRelativeLayoutBase", "setBlurEnabled:" + blurEnabled);
        this.blurEnabled = blurEnabled;
        LogUtils.debug("VBlurRelativeLayoutBase", "BlurRelativeLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + BlurUtils.isGlobalBlurEnabled(getContext()) + ",view blur enabled:" + false);
        androidx.emoji2.text.TypedCallback callback = new androidx.emoji2.text.TypedCallback(13, this);
        BlurUtils.setBlurEffect(this,
                material,
                null,
                false,
                blurEnabled,
                GlobalThemeUtils.isNightMode(null),
                materialNightMode, blurSource, callback);
    }

    /**
     * With blur true every child is tagged and its material cleared, even one with blurEffect 1;
     * that value only skips the tint change.
     */
    public final void setChildrenBlur(View view, boolean blur) {
        if (view instanceof ViewGroup) {
            ViewGroup local_view = (ViewGroup) view;
            for (int i = 0; i < local_view.getChildCount(); i++) {
                View childAt = local_view.getChildAt(i);
                if (blur) {
                    if (childAt != null) {
                        childAt.setTag(R.id.tag_child_view_clear_material, true);
                    }
                    BlurUtils.clearMaterial(childAt);
                }
                ViewGroup.LayoutParams lp = childAt.getLayoutParams();
                boolean ignoreBlur = false;
                if (lp instanceof RelativeBlurLayoutParams) {
                    if (((RelativeBlurLayoutParams)lp).blurEffect == 1) {
                        ignoreBlur = true;
                    }
                }
                if (ignoreBlur) {
                    LogUtils.debug("VBlurRelativeLayoutBase", "child: " + childAt + " ignore blur");
                } else {
                    ColorStateList clearStatList = null;

                    if (blur) {
                        clearStatList = ColorStateList.valueOf(0);//透明色
                    }
                    // Compared by reference; with blur false the tint is reset only when one is
                    // present.
                    if (childAt.getBackgroundTintList()!=clearStatList) {
                        childAt.setBackgroundTintList(clearStatList);
                        childAt.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);

                    }
                }
                // The alpha tag is set on every child, whether or not it ignored blur.
                childAt.setTag(R.id.tag_child_view_material_blur_alpha, blurAlpha);

                // Here recursion depends only on needClearAllChildBackground, not on per-child
                // params.
                if (needClearAllChildBackground && childAt instanceof ViewGroup) {//递归查找
                    setChildrenBlur(local_view.getChildAt(i), blur);
                }
            }
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Processes the new child's own children, not the child itself, before attaching; while
        // blurResult is false their tints are set to null.
        setChildrenBlur(child, blurResult);
        super.addView(child, index, params);
    }
    @Override
    public final RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        RelativeBlurLayoutParams layoutParams = new RelativeBlurLayoutParams(getContext(), attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout_Layout);
        // Defaults to 0; a value of 1 exempts the child from the tint change in setChildrenBlur.
        layoutParams.blurEffect = typedArray.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, 0);
        typedArray.recycle();
        return layoutParams;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("VBlurRelativeLayoutBase", "onConfigurationChanged");
        // Only a uiMode change triggers a redraw; this class has no settings-based override.
        if (newConfig.uiMode != configUiMode) {
            configUiMode = newConfig.uiMode;
            Color.alpha(this.customDividerColor == 0 ? 0 : this.customDividerColor);
            invalidate();
        }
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
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        AppUtils.drawOverlay(canvas);
    }

    public void setDividerAlpha(float alpha) {
        // Clamped to 0..1: for example 2.0 becomes 1 and -1 becomes 0.
        alpha = Math.min(1f, Math.max(alpha, 0f));//取值范围 0 - 1
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurRelativeLayoutBase", "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + dividerAlpha);
        }
        // Exact float comparison, so repeating the same value does not trigger a redraw.
        if (alpha != dividerAlpha) {
            dividerAlpha = alpha ;
            Color.alpha(this.customDividerColor == 0 ? 0 : this.customDividerColor);
            invalidate();
        }
    }

    /**
     * Stored only; it takes effect at the next setBlurEnabled call, as does setMaterial below.
     */
    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    /**
     * Checked during each setChildrenBlur walk, so it applies to children added afterwards.
     */
    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    public void setBlurSource(int blurSource) {
        this.blurSource = blurSource;
    }

    public void setDividerBottom(boolean bottom) {
        dividerBottom = bottom;
        invalidate();
    }

    public void setCustomDividerColor(int customDividerColor) {
        this.customDividerColor = customDividerColor;
        invalidate();
    }
    public void setDividerHeight(int height) {
        requestLayout();
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (dividerBottom) {
            int top = getMeasuredHeight();
            int bottom = getMeasuredHeight();
        }
    }
}
