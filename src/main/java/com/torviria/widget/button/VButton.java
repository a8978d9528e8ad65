/*
 * Builds a composite button on a LinearLayout: an icon ImageView, then a vertical container
 * holding a title TextView, styled from VButton XML attributes and then registered with the shared
 * RequestCache for responsive-grid handling. Every style, colour, size and animation value lives
 * in the single VButtonStyleHelper held in state. The constructor fills it, and onMeasure, onDraw,
 * onTouchEvent, the configuration callbacks and the setters read and write it. onDraw paints a
 * shape chosen by state.buttonLevel beneath the children, and onTouchEvent runs a press and a
 * release ValueAnimator that hand off to each other. setProgress feeds the download drawing, and
 * the constructor recycles its VButton TypedArray before applyGridAttributes opens its own arrays
 * on the GridLayout styleable.
 */
package com.torviria.widget.button;

import grid.GridConfig;
import grid.GridRule;
import grid.LocateResponseListener;
import app.grid.ActivityCacheObserver;
import app.grid.RequestCache;
import app.grid.ViewGridUpdater;
import gridrule.GridRange;
import gridrule.GridRuleItem;
import gridrule.GridSpec;
import app.vgrid.BaseStateManager;
import gridstate.DisplayInfo;
import app.vgrid.GridDelegate;
import gridstate.GridWindowInsetsListener;
import app.vgrid.ResponsiveState;
import gridtransfer.GridRuleTransfer;
import app.scroll.AttachStateListener;
import multiwindow.SplitScreenUtils;
import policy.GridPolicy;
import resutil.JsonParser;
import rom.AppUtils;
import app.vbutton.ButtonAccessibilityDelegate;
import vbutton.ButtonAnimationListener;
import app.vbutton.ButtonAnimatorAdapter;
import app.vbutton.ButtonUpdateListener;
import app.vbutton.ButtonWindowAttachListener;
import app.vbutton.VButtonStyleHelper;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.u0_2;

import com.torviria.core.utils.AtomizationUtil;
import com.torviria.core.utils.ContextUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.RoundRectUtils;
import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.core.utils.VCompatUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Acts as the grid locate listener by returning, through getGridRule, the GridRule that
 * applyGridAttributes stored in RequestCache under this view. The view is also state.rootView, so
 * the helper and this class change the same layout.
 */
public class VButton extends LinearLayout implements LocateResponseListener {
    /**
     * Created first in the constructor; the null checks in later methods cover any call made
     * before this field is assigned.
     */
    public final VButtonStyleHelper state;
    /**
     * When true, onConfigurationChanged reloads text, stroke, icon and fill colours. It starts
     * false and changes only through setAutoNightMode, setNightMode or setShouldAutoUpdateColor;
     * any value above 0 turns it on.
     */
    public boolean shouldAutoUpdateColor;
    /**
     * Created with this view; onAttachedToWindow adds it to the ViewTreeObserver and
     * onDetachedFromWindow removes it, so each attach is paired with one removal.
     */
    public final ButtonWindowAttachListener windowAttachListener;

    /**
     * Builds the child views, reads every VButton attribute into state, resolves default colours
     * and sizes from the ROM version, theme and device type, and ends with grid setup. The order
     * matters: state.context must be chosen before any resource lookup, buttonLevel before the
     * default colours, and the TypedArray is recycled only after its last read.
     */
    public VButton(Context context, @Nullable AttributeSet attrs) {
        // Passes zero for both the default style attribute and the default style resource, so only
        // the given attrs and the theme shape the base LinearLayout.
        super(context, attrs, 0, 0);
        state = new VButtonStyleHelper();
        shouldAutoUpdateColor = false;
        windowAttachListener = new ButtonWindowAttachListener(this);
        state.rootView = this;
        // Children are laid out left to right in the order added below: icon at index 0, text
        // container at index 1. The right-icon swap near the end relies on exactly this order.
        setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) state.rootView).setGravity(Gravity.CENTER);
        // Each child is created only if the helper does not already have one, so a helper that
        // arrives with views keeps them.
        if (state.iconView == null) {
            state.iconView = new ImageView(((LinearLayout) state.rootView).getContext());
            state.iconView.setId(R.id.vbutton_icon);
            // The icon stays GONE until an icon drawable or custom icon view is supplied, so a
            // text-only button gives it no space; onMeasure also skips the icon width while it is
            // not VISIBLE.
            state.iconView.setVisibility(View.GONE);
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A failure to add the icon is only logged, so construction goes on to build the
            // container and the title.
            try {
                if (state.iconView != null) {
                    ((LinearLayout) state.rootView).addView(state.iconView, vLayoutParams);
                }
            } catch (Exception exception) {
                LogUtils.debug("vbutton_6.0.0.5", "mIconView init error:" + exception.toString());
            }
        }
        // The container is clickable yet unfocusable and hidden from accessibility, so focus and
        // spoken feedback stay on the root view and its delegate rather than on this inner layout.
        if (state.container == null) {
            state.container = new NoTouchLinearLayout(((LinearLayout) state.rootView).getContext());
            state.container.setOrientation(LinearLayout.VERTICAL);
            state.container.setGravity(Gravity.CENTER);
            state.container.setClickable(true);
            state.container.setFocusable(false);
            state.container.setFocusableInTouchMode(false);
            state.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout) state.rootView).addView(state.container, containerLp);
        }
        // The title is centred, limited to two lines with an end ellipsis and hidden until text is
        // set. The two-line limit is replaced further down by the android:maxLines value stored in
        // state.iconPadding.
        if (state.textView == null) {
            state.textView = new TextView(((LinearLayout) state.rootView).getContext());
            state.textView.setMaxLines(2);
            state.textView.setEllipsize(TextUtils.TruncateAt.END);
            state.textView.setId(R.id.vbutton_title);
            state.textView.setVisibility(GONE);
            state.textView.setGravity(Gravity.CENTER);
            state.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            state.container.addView(state.textView, textLp);
        }
        // Accessibility for the whole button is answered by one delegate built on state, the same
        // helper that holds the icon, container and title.
        state.rootView.setAccessibilityDelegate(new ButtonAccessibilityDelegate(state));
        boolean debug = LogUtils.DEBUG;
        if (debug) {
            LogUtils.debug("vbutton_6.0.0.5", "initButtonAttr");
        }
        // romFillet is true for ROM version 15.0 and above; for example 14.5 gives false.
        boolean temp_isCoverCN;
        if (AppUtils.getRomVersion(context) >= 15.0f) {
            temp_isCoverCN = true;
        } else {
            temp_isCoverCN = false;
        }
        state.romFillet = temp_isCoverCN;
        // strokeEnabled first holds whether a global theme is applied. With a theme the plain
        // context is used; otherwise ResMapManager.byRomVer supplies a context mapped to the ROM
        // version. The chosen context becomes state.context and is used for every later resource
        // lookup.
        state.strokeEnabled = GlobalThemeUtils.isApplyGlobalTheme(context);
        Context vButton_context;
        if (state.strokeEnabled) {
            vButton_context = context;
        } else {
            vButton_context = ResMapManager.byRomVer(context);
        }
        state.context = vButton_context;
        // fixedFillet is 30dp in pixels. It is both the default radius and the marker checked
        // further down to tell whether XML left the radius at its default.
        state.fixedFillet = VButtonStyleHelper.dp2Px2(vButton_context, 30.0f);
        // textAutoSize is true on tablet-type devices and switches on the tablet branches for fill
        // colour, text size, padding and the size-4 minimum height.
        state.textAutoSize = AppUtils.isDeviceType("tablet");
        TypedArray vButton_typedArray;
        // The typed array comes from the same source chosen for state.context, so attributes
        // resolve against the mapped resources when no global theme is applied.
        if (state.strokeEnabled) {
            vButton_typedArray = context.obtainStyledAttributes(attrs, R.styleable.VButton, 0, 0);
        } else {
            vButton_typedArray = ResMapManager.obtainTypedArray(state.context, attrs, R.styleable.VButton, 0, 0);
        }
        // A global theme is honoured only if vAutoApplyTheme is also true (default true). For
        // example a themed device with vAutoApplyTheme=false ends with strokeEnabled false, and
        // the theme whitelists for fill and text colour are then skipped. The context chosen above
        // is not switched back.
        state.strokeEnabled = vButton_typedArray.getBoolean(R.styleable.VButton_vAutoApplyTheme, true) & state.strokeEnabled;
        state.rtl = vButton_typedArray.getBoolean(R.styleable.VButton_vIsRightIcon, false);
        state.followNightSystemColor = vButton_typedArray.getBoolean(R.styleable.VButton_vFollowNightSystemColor, false);
        state.fontLevel = vButton_typedArray.getInt(R.styleable.VButton_vlimitFontSize, -1);
        // pressedScale and disabledScale come from the scaleX and scaleY attributes (default 0.9)
        // and are the scale targets of the press animation in onTouchEvent; the release animation
        // returns to 1.0.
        state.pressedScale = vButton_typedArray.getFloat(R.styleable.VButton_scaleX, 0.9f);
        state.disabledScale = vButton_typedArray.getFloat(R.styleable.VButton_scaleY, 0.9f);
        // pressedFactor holds android:maxWidth in pixels, or -1 when absent. onMeasure caps a
        // non-exact width to it, and setMaxWidth and setTextMaxWidth write the same field.
        state.pressedFactor = vButton_typedArray.getDimension(R.styleable.VButton_android_maxWidth, -1f);
        // disabledAlpha is the view alpha applied by setEnabled(true), defaulting to 1.0; the
        // disabled alpha comes from fillScale instead.
        state.disabledAlpha = vButton_typedArray.getFloat(R.styleable.VButton_android_alpha, 1.0f);
        // The stroke width (default 3dp) goes into both fillAlpha and fontScaleFactor. onDraw
        // insets the outline by fillAlpha/2 and paints with fontScaleFactor, and the release
        // animation ends at fillAlpha.
        state.fontScaleFactor = state.fillAlpha = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_strokeWidth, VButtonStyleHelper.dp2Px2(state.context, 3.0f));
        // strokeAlpha (default 2dp) is the stroke width that the press animation moves toward.
        state.strokeAlpha = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, VButtonStyleHelper.dp2Px2(state.context, 2.0f));
        // radius starts from the fillet attribute or the 30dp default; defaultFilletSize keeps a
        // copy, and the four corner radii fall back to it.
        state.radius = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_fillet, state.fixedFillet);
        state.defaultFilletSize = state.radius;
        // iconPadding stores android:maxLines (default 2) and is applied as the title's maximum
        // line count just below.
        state.iconPadding = vButton_typedArray.getInt(R.styleable.VButton_android_maxLines, 2);
        int subTextColorResId = R.color.torviria_button_multiline_sub_title_text_color_rom15_0;
        if (subTextColorResId != 0) {
            state.subTextColor = vButton_typedArray.getColor(R.styleable.VButton_vSubTextColor, state.context.getResources().getColor(subTextColorResId));
        }
        // level holds vButton_size, -1 when unset. Only the value 4 changes behaviour here,
        // selecting the extra-large minimum height.
        state.level = vButton_typedArray.getInt(R.styleable.VButton_vButton_size, -1);
        // textKey is filled only when android:contentDescription is present; otherwise it keeps
        // the helper's own value.
        if (vButton_typedArray.hasValue(R.styleable.VButton_android_contentDescription)) {
            state.textKey = vButton_typedArray.getString(R.styleable.VButton_android_contentDescription);
        }
        // Each text option below is copied only when its attribute is present, so absent
        // attributes leave the defaults set when the title was created.
        if (state.textView != null) {
            state.textView.setMaxLines(state.iconPadding);
            if (vButton_typedArray.hasValue(R.styleable.VButton_android_singleLine)) {
                state.textView.setSingleLine(vButton_typedArray.getBoolean(R.styleable.VButton_android_singleLine, false));
            }
            if (vButton_typedArray.hasValue(R.styleable.VButton_android_marqueeRepeatLimit)) {
                state.textView.setMarqueeRepeatLimit(vButton_typedArray.getInt(R.styleable.VButton_android_marqueeRepeatLimit, -1));
            }
            if (vButton_typedArray.hasValue(R.styleable.VButton_android_focusable)) {
                state.textView.setFocusable(vButton_typedArray.getBoolean(R.styleable.VButton_android_focusable, false));
            }
            if (vButton_typedArray.hasValue(R.styleable.VButton_android_focusableInTouchMode)) {
                state.textView.setFocusableInTouchMode(vButton_typedArray.getBoolean(R.styleable.VButton_android_focusableInTouchMode, false));
            }
            // android:ellipsize values 1 to 4 map to START, MIDDLE, END and MARQUEE; 0 or any
            // other value keeps the END set at creation. MARQUEE also selects the view, because a
            // TextView scrolls a marquee only while selected.
            if (vButton_typedArray.hasValue(R.styleable.VButton_android_ellipsize)) {
                int ellipsize = vButton_typedArray.getInt(R.styleable.VButton_android_ellipsize, 0);
                switch (ellipsize) {
                    case 1:
                        state.textView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case 2:
                        state.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case 3:
                        state.textView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case 4:
                        state.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        state.textView.setSelected(true);
                        break;
                }
            }
        }
        // buttonLevel (drawType) picks the onDraw branch: 1 only recolours the text, 2 draws an
        // outline, 3 fills a rounded rectangle and 4 draws the download track and progress. It
        // also steers the default text and stroke colours below, and keeps the helper's prior
        // value when the attribute is absent.
        state.buttonLevel = vButton_typedArray.getInt(R.styleable.VButton_drawType, state.buttonLevel);
        if (!AppUtils.isStaticColorStyle()) {
            float romVersion = AppUtils.getRomVersion(state.context);
            // On ROM versions below 13 with the radius left at the 30dp default, the radius
            // becomes 12dp. The minimum height is forced to 40dp when it is unset (0) or larger
            // than 40dp; for example a 48dp minimum becomes 40dp, while 36dp is kept.
            if (romVersion < 13.0f && state.defaultFilletSize == state.fixedFillet) {
                state.radius = VButtonStyleHelper.dp2Px2(state.context, 12.0f);
                state.defaultFilletSize = state.radius;
                if (state.rootView.getMinimumHeight() > VButtonStyleHelper.dp2Px2(state.context, 40.0f) || state.rootView.getMinimumHeight() == 0) {
                    int minHeight = VButtonStyleHelper.dp2Px2(state.context, 40.0f);
                    if (state.rootView != null) {
                        if (state.rootView instanceof VBaseButton) {
                            ((VBaseButton) state.rootView).setMinHeight(minHeight);
                        }
                        state.rootView.setMinimumHeight(minHeight);
                    }
                }
            } else {
                // Size 4 gets a minimum height from a dimen only if XML gave no android:minHeight
                // resource: the tablet dimen on tablets, a text-style dimen when buttonLevel is 1,
                // otherwise the standard extra-large dimen. A literal minHeight value has no
                // resource id, so it is replaced as well.
                if (state.level == 4) {
                    if (vButton_typedArray.getResourceId(R.styleable.VButton_android_minHeight, 0) == 0) {
                        int minHeightResId;
                        if (state.textAutoSize) {
                            minHeightResId = R.dimen.torviria_button_xl_min_height_4_pad;
                        } else if (state.buttonLevel == 1) {
                            minHeightResId = R.dimen.torviria_button_xl_min_height_text_rom13_0;
                        } else {
                            minHeightResId = R.dimen.torviria_button_xl_min_height_rom13_0;
                        }
                        int minSize = JsonParser.getDimensionPixelSize(state.context, minHeightResId);
                        if (state.rootView != null) {
                            if (state.rootView instanceof VBaseButton) {
                                ((VBaseButton) state.rootView).setMinHeight(minSize);
                            }
                            state.rootView.setMinimumHeight(minSize);
                        }
                        if (debug) {
                            LogUtils.debug("vbutton_6.0.0.5", "minHeightResId:" + minHeightResId + " minHeight:" + JsonParser.px2dp(state.rootView.getMinimumHeight()) + " text:" + vButton_typedArray.getString(R.styleable.VButton_android_text));
                        }
                    }
                }
            }
        }
        // Each corner falls back to defaultFilletSize, which may already be the 12dp value from
        // the older-ROM branch. fillet1 to fillet4 keep copies of the starting corner radii, and
        // setFillet overwrites both sets together.
        state.leftTopRadius = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_vLeftTopRadius, state.defaultFilletSize);
        state.fillet1 = state.leftTopRadius;
        state.leftBottomRadius = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_vLeftBottomRadius, state.defaultFilletSize);
        state.fillet2 = state.leftBottomRadius;
        state.rightTopRadius = state.fillet3 = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_vRightTopRadius, state.defaultFilletSize);
        state.rightBottomRadius = state.fillet4 = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_vRightBottomRadius, state.defaultFilletSize);
        // leftTopFillet keeps the strokeColor resource id (0 for a literal colour or none), so
        // onConfigurationChanged can reload that resource for the new night mode.
        state.leftTopFillet = vButton_typedArray.getResourceId(R.styleable.VButton_strokeColor, 0);
        // toolFillColor becomes the button's main colour: a fixed stroke-colour resource under the
        // static colour style, otherwise the system primary colour. A global theme forces the
        // fixed resource.
        int toolFillColor;
        if (AppUtils.isStaticColorStyle()) {
            if (state.buttonLevel == 1) {
                toolFillColor = state.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
            } else {
                toolFillColor = state.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
            }
        } else {
            toolFillColor = SelectionColorUtils.getSystemPrimaryColor(state.context);
        }
        if (state.strokeEnabled) {
            toolFillColor = state.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        }
        // buttonMainColor records this default before any XML override, so later code can tell
        // whether a colour still follows it.
        state.buttonMainColor = toolFillColor;
        // The strokeColor attribute is honoured only without a global theme; strokeColor and
        // fillColorCache both start from the result.
        if (!state.strokeEnabled) {
            toolFillColor = vButton_typedArray.getColor(R.styleable.VButton_strokeColor, toolFillColor);
        }
        state.strokeColor = toolFillColor;
        state.fillColorCache = toolFillColor;
        // fillColor defaults to buttonMainColor, and defaultFillColor keeps the starting value.
        state.fillColor = vButton_typedArray.getColor(R.styleable.VButton_fillColor, state.buttonMainColor);
        state.defaultFillColor = state.fillColor;
        // Under a global theme only the gray, alpha-blue and blue fill resources survive. Any
        // other fill, such as a custom red, is replaced by buttonMainColor.
        if (state.strokeEnabled && state.fillColor != state.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0) && state.defaultFillColor != state.context.getResources().getColor(R.color.torviria_button_fill_alpha_blue_color_rom13_0) && state.defaultFillColor != state.context.getResources().getColor(R.color.torviria_button_fill_blue_color_rom13_0)) {
            state.fillColor = state.buttonMainColor;
            state.defaultFillColor = state.fillColor;
        }
        // iconRes stores the fillColor resource id (0 for a literal colour), which
        // onConfigurationChanged uses to reload the fill from resources.
        state.iconRes = vButton_typedArray.getResourceId(R.styleable.VButton_fillColor, 0);
        // hasIcon reads enableAnim (default true) and is one of the three conditions onTouchEvent
        // checks before running press animations.
        state.hasIcon = vButton_typedArray.getBoolean(R.styleable.VButton_enableAnim, true);
        int textWeight;
        // Default title and subtitle font weights come from integer resources when JsonParser
        // accepts the id; any lookup failure yields 0.
        Context boost = state.context;
        int textWeightResId = R.integer.torviria_button_text_font_rom13_0;
        try {
            if (JsonParser.isValidResId(textWeightResId)) {
                textWeight = boost.getResources().getInteger(textWeightResId);
            } else {
                textWeight = 0;
            }
        } catch (Exception e) {
            textWeight = 0;
        }
        int subTextWeight;
        Context subTextContext = state.context;
        int subTextWeightResId = R.integer.torviria_button_sub_text_font_rom13_0;
        try {
            if (JsonParser.isValidResId(subTextWeightResId)) {
                subTextWeight = subTextContext.getResources().getInteger(subTextWeightResId);
            } else {
                subTextWeight = 0;
            }
        } catch (Exception e) {
            subTextWeight = 0;
        }
        // The fontWeight attribute overrides the resource default and is applied to the title at
        // once, while the subtitle weight is only stored, in subTitleGravity.
        int weight = vButton_typedArray.getInteger(R.styleable.VButton_fontWeight, textWeight);
        AtomizationUtil.setFontWeight(state.textView, weight);
        state.subTitleGravity = vButton_typedArray.getInteger(R.styleable.VButton_subFontWeight, subTextWeight);
        // iconGap (default 8dp) is the space onMeasure adds after a visible icon when working out
        // the width left for the title.
        state.iconGap = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, VButtonStyleHelper.dp2Px2(state.context, 8.0f));
        // fixedSize holds the iconSize attribute, -1 when absent.
        state.fixedSize = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_iconSize, -1);
        // textSize holds pixels; without the attribute the fallback is 16 pixels, not 16sp.
        state.textSize = vButton_typedArray.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16);
        // Tablet branch: the phone gray fill is swapped for the tablet gray. Text size and
        // vertical padding are re-read from the same resource ids through a device-type context,
        // so tablet dimens replace the values read above; literal sizes and paddings are left as
        // read.
        if (state.textAutoSize) {
            if (state.fillColor == JsonParser.getColor(state.context, R.color.torviria_button_fill_gray_color_rom13_0)) {
                state.fillColor = JsonParser.getColor(state.context, R.color.torviria_button_fill_gray_color_4_pad);
                state.defaultFillColor = state.fillColor;
            }
            ContextBridge deviceContext = ResMapManager.byDeviceType(context);
            int textSizeResId = vButton_typedArray.getResourceId(R.styleable.VButton_android_textSize, 0);
            if (textSizeResId != 0) {
                state.textSize = JsonParser.getDimensionPixelSize(deviceContext, textSizeResId);
            }
            int paddingTopResId = vButton_typedArray.getResourceId(R.styleable.VButton_android_paddingTop, 0);
            int paddingTop = -1;
            if (paddingTopResId != 0) {
                paddingTop = JsonParser.getDimensionPixelSize(deviceContext, paddingTopResId);
            }
            int paddingBottomResId = vButton_typedArray.getResourceId(R.styleable.VButton_android_paddingBottom, 0);
            int paddingBottom = -1;
            if (paddingBottomResId != 0) {
                paddingBottom = JsonParser.getDimensionPixelSize(deviceContext, paddingBottomResId);
            }
            // Vertical padding changes only when both top and bottom resolved from resources, and
            // start and end padding are kept. For example a resource top with a literal bottom
            // leaves the padding untouched.
            if (state.rootView != null && paddingTop != -1 && paddingBottom != -1) {
                state.rootView.setPaddingRelative(state.rootView.getPaddingStart(), paddingTop, state.rootView.getPaddingEnd(), paddingBottom);
            }
            if (debug) {
                LogUtils.info("vbutton_6.0.0.5", "textSizeResId:" + textSizeResId + " mDefaultSize:" + Math.round((int) state.textSize / state.context.getResources().getDisplayMetrics().scaledDensity) + " paddingTopResId:" + paddingTopResId + " paddingTop: " + JsonParser.px2dp(paddingTop) + " paddingBottomResId:" + paddingBottomResId + " paddingBottom: " + JsonParser.px2dp(paddingBottom) + " text:" + vButton_typedArray.getString(R.styleable.VButton_android_text));
            }
        }
        // The pixel size is applied to the title before applyLimitFontSize runs; fontLevel holds
        // vlimitFontSize, -1 when absent.
        state.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) state.textSize);
        state.applyLimitFontSize();
        state.textView.setIncludeFontPadding(vButton_typedArray.getBoolean(R.styleable.VButton_android_includeFontPadding, true));
        // For Chinese locales font padding is turned off, whatever includeFontPadding says.
        String language = state.context.getResources().getConfiguration().locale.getLanguage();
        boolean isLanguageZh = TextUtils.equals(language, "zh");
        if (isLanguageZh) {
            state.textView.setIncludeFontPadding(false);
        }
        // style (animation type) defaults to 2 on ROM 14 and above, for text-only buttons or under
        // the static colour style, and to 1 on ROM 13.5 or below otherwise; the attribute
        // overrides either default. A version above 13.5 and below 14 that reaches the else branch
        // keeps style at its prior value. Style 5 turns off press animations and starts the state
        // colours.
        if (AppUtils.getRomVersion(state.context) >= 14.0f || state.buttonLevel == 1 || AppUtils.isStaticColorStyle()) {
            state.style = vButton_typedArray.getInt(R.styleable.VButton_vButtonAnimType, 2);
        } else {
            float romVersion = AppUtils.getRomVersion(state.context);
            if (romVersion <= 13.5f && state.buttonLevel != 1) {
                state.style = vButton_typedArray.getInt(R.styleable.VButton_vButtonAnimType, 1);
            }
        }
        // fillet holds the icon resource id. A layout resource is inflated as a custom icon view;
        // any other type, such as a drawable, goes to setIconDrawable. If inflating throws, the
        // drawable path is tried instead.
        state.fillet = vButton_typedArray.getResourceId(R.styleable.VButton_icon, 0);
        if (state.fillet != 0) {
            try {
                if ("layout".equals(state.context.getResources().getResourceTypeName(state.fillet))) {
                    state.setCustomIconView(LayoutInflater.from(state.context).inflate(state.fillet, null, false));
                } else {
                    state.setIconDrawable(vButton_typedArray.getDrawable(R.styleable.VButton_icon));
                }
            } catch (Exception exception) {
                if (LogUtils.DEBUG) {
                    LogUtils.error("vbutton_6.0.0.5", "setCustomIconView error " + state.context.getResources().getResourceName(state.fillet), exception);
                }
                state.setIconDrawable(vButton_typedArray.getDrawable(R.styleable.VButton_icon));
            }
        }
        // multiLine defaults to true and rowLayout to false. subTextVisible holds isDialogButton,
        // which adds 1dp of bottom padding to the title and makes the default text colour
        // buttonMainColor.
        state.multiLine = vButton_typedArray.getBoolean(R.styleable.VButton_vIsAutoAdjustMultiLine, true);
        state.rowLayout = vButton_typedArray.getBoolean(R.styleable.VButton_vIsAutoAdjustRow, false);
        state.subTextVisible = vButton_typedArray.getBoolean(R.styleable.VButton_isDialogButton, false);
        if (state.subTextVisible) {
            int paddingLeft = state.textView.getPaddingLeft();
            int paddingTop = state.textView.getPaddingTop();
            int paddingRight = state.textView.getPaddingRight();
            int paddingBottom = state.textView.getPaddingBottom();
            state.textView.setPadding(paddingLeft, paddingTop, paddingRight, VButtonStyleHelper.dp2Px2(state.context, 1.0f) + paddingBottom);
        }
        // The subtitle is set before the colour code below, which checks whether subTextView
        // exists and is VISIBLE.
        state.setButtonText(vButton_typedArray.getString(R.styleable.VButton_android_text));
        state.setSubTitle(vButton_typedArray.getString(R.styleable.VButton_vSubText));
        // subTextSize keeps the android:textColor resource id. A non-zero id means the colour came
        // from a resource, which both blocks the multiline title colour below and lets
        // onConfigurationChanged reload it.
        state.subTextSize = vButton_typedArray.getResourceId(R.styleable.VButton_android_textColor, 0);
        // Default text colour: the fixed stroke colour for text-only buttons (buttonLevel 1),
        // otherwise the gray-fill text colour. It becomes the multiline main-title colour when a
        // visible subtitle exists and no colour resource was given.
        int textColor;
        if (state.buttonLevel == 1) {
            textColor = state.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        } else {
            textColor = state.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0);
        }
        if (state.subTextView != null && state.subTextView.getVisibility() == VISIBLE && state.subTextSize == 0) {
            textColor = JsonParser.getColor(state.context, R.color.torviria_button_multiline_main_title_text_color_rom15_0);
        }
        int textColor2;
        // Dialog buttons default the text to buttonMainColor instead.
        if (state.subTextVisible) {
            textColor2 = state.buttonMainColor;
        } else {
            textColor2 = textColor;
        }
        // textColorCache and currentTextColor both start from android:textColor or that default.
        // Under a global theme only the blue, alpha-blue and gray text colours are kept; anything
        // else falls back to textColor, not to the dialog colour.
        state.textColorCache = vButton_typedArray.getColor(R.styleable.VButton_android_textColor, textColor2);
        state.currentTextColor = state.textColorCache;
        if (state.strokeEnabled && state.textColorCache != state.context.getResources().getColor(R.color.torviria_button_fill_blue_text_color_rom13_0) && state.textColorCache != state.context.getResources().getColor(R.color.torviria_button_fill_alpha_blue_text_color_rom13_0) && state.textColorCache != state.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0)) {
            state.textColorCache = textColor;
            state.currentTextColor = textColor;
        }
        state.setTextColor(state.textColorCache);
        // Each state-button colour is stored in two fields. Normal fill defaults to
        // defaultFillColor, selected fill to 0, normal text to the resolved text colour and
        // selected text to buttonMainColor.
        state.normalFillColor = state.iconIndex = vButton_typedArray.getColor(R.styleable.VButton_stateButtonDefaultColor, state.defaultFillColor);
        state.stateSelectedColor = state.selectedFillColor = vButton_typedArray.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        state.normalTextColor = state.iconSize = vButton_typedArray.getColor(R.styleable.VButton_stateButtonDefaultTextColor, state.textColorCache);
        state.selectedTextColor = state.subTextPadding = vButton_typedArray.getColor(R.styleable.VButton_stateButtonSelectedTextColor, state.buttonMainColor);
        // With style 5 the button starts in its normal state-button colours: fill, default fill
        // and text all switch to the normal values.
        if (state.style == 5) {
            state.defaultFillColor = state.fillColor = state.normalFillColor;
            int normalTextColor = state.normalTextColor;
            state.textColorCache = normalTextColor;
            state.currentTextColor = normalTextColor;
            state.setTextColor(normalTextColor);
            state.setDefaultColor(state.fillColor);
        }
        if (LogUtils.DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append(state.textView.getText());
            builder.append("======mDefaultLeftTopRadius: ");
            builder.append(state.fillet1);
            builder.append(" mSubTitleColor: ");
            builder.append(state.subTextColor).append(" mTextColor:");
            builder.append(state.currentTextColor).append("padding start:");
            builder.append(JsonParser.px2dp(state.rootView.getPaddingStart())).append(" padding top:")
                    .append(JsonParser.px2dp(state.rootView.getPaddingTop())).append(" padding end:")
                    .append(JsonParser.px2dp(state.rootView.getPaddingEnd())).append(" padding bottom:")
                    .append(JsonParser.px2dp(state.rootView.getPaddingBottom())).append(" minHeight:")
                    .append(JsonParser.px2dp(state.rootView.getMinimumHeight())).append(" fill color:").append(Integer.toHexString(state.fillColor))
                    .append(" density:").append(Resources.getSystem().getDisplayMetrics().density).append(" weight:")
                    .append(vButton_typedArray.getInteger(R.styleable.VButton_fontWeight, textWeight)).append(" textSize:");
            LogUtils.debug("vbutton_6.0.0.5", builder.append(Math.round((int) state.textSize / state.context.getResources().getDisplayMetrics().scaledDensity))
                    .append(" fillColor:").append(Integer.toHexString(state.fillColor)).toString());
        }
        // followColor, followFilletEnabled and enableAlphaFill default to true;
        // setFollowSystemColor and setFollowSystemFillet later change the first two and call
        // refreshTheme.
        state.followColor = vButton_typedArray.getBoolean(R.styleable.VButton_followColor, true);
        state.followFilletEnabled = vButton_typedArray.getBoolean(R.styleable.VButton_followFillet, true);
        state.enableAlphaFill = vButton_typedArray.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);
        // Goes through the overridden setEnabled, so refreshTheme runs and the alpha becomes
        // disabledAlpha or fillScale during construction.
        state.rootView.setEnabled(vButton_typedArray.getBoolean(R.styleable.VButton_android_enabled, true));
        // selected and measured (multiple access) feed updateStateButton below;
        // getStateDefaultSelected compares colours instead of reading selected.
        state.selected = vButton_typedArray.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        state.measured = vButton_typedArray.getBoolean(R.styleable.VButton_stateButtonMultipleAccess, false);
        vButton_typedArray.getBoolean(R.styleable.VButton_isInterceptFastClick, false);
        vButton_typedArray.getBoolean(R.styleable.VButton_isInterceptStateColorComp, false);
        // subTextAutoSize reads vIsCoverCN and is passed to applyMarqueeCoverCN after the array is
        // recycled; subTitleColorState holds android:gravity, -1 when absent.
        state.subTextAutoSize = vButton_typedArray.getBoolean(R.styleable.VButton_vIsCoverCN, false);
        state.subTitleColorState = vButton_typedArray.getInt(R.styleable.VButton_android_gravity, -1);
        state.loadingBtn = vButton_typedArray.getBoolean(R.styleable.VButton_vIsLoadingBtn, false);
        // The array is recycled only after its last read, and every value needed later has been
        // copied into state.
        vButton_typedArray.recycle();
        // A LinearLayout skips onDraw unless told it draws, and the button shapes are painted
        // there.
        state.rootView.setWillNotDraw(false);
        state.updateStateButton();
        state.applyMarqueeCoverCN(state.subTextAutoSize);
        // downloadBackgroundColor is the track colour drawn behind the progress fill when
        // buttonLevel is 4.
        state.downloadBackgroundColor = state.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0);
        // Swap the icon and the text container so the icon sits after the text.
        if (state.rtl && state.rootView instanceof LinearLayout) {
            // Both children are held before removal. Removing index 0 twice takes the icon and
            // then the container, which are re-added with the container first.
            final View firstChild = ((LinearLayout) state.rootView).getChildAt(0);
            final View secondChild = ((LinearLayout) state.rootView).getChildAt(1);
            ((LinearLayout) state.rootView).removeViewAt(0);
            ((LinearLayout) state.rootView).removeViewAt(0);
            ((LinearLayout) state.rootView).addView(secondChild, 0);
            ((LinearLayout) state.rootView).addView(firstChild, 1);
        }
        // Gravity from XML replaces the CENTER set at the top only when the attribute was present.
        if (state.subTitleColorState != -1 && state.rootView instanceof LinearLayout) {
            ((LinearLayout) state.rootView).setGravity(state.subTitleColorState);
        }
        // View.post defers the task to the UI thread's queue, so it runs after the constructor has
        // returned, and it receives state.
        state.rootView.post(new androidx.activity.e_2(7, state));
        // AppUtils.setNightMode receives 0 here; shouldAutoUpdateColor stays false, because it
        // changes only in the setters.
        AppUtils.setNightMode(this, 0);
        VCompatUtils.markVersion(this, true, "6.0.0.5");
        // Grid setup runs last, after the VButton array is recycled, and re-reads attrs against
        // the GridLayout styleable.
        applyGridAttributes(attrs);
    }

    /**
     * Turns GridLayout attributes into a GridRule for this view and registers it with the
     * RequestCache singleton. Five bundles stand for the breakpoints min, small, medium, large and
     * max (lowerBundle, middleBundle, introBundle, alertDialogBundle, dialogBundle). Each gets a
     * GridRange from its op array and GridSpec values from the column, gutter and margin arrays.
     * Nothing is registered when no grid attribute is present.
     */
    public final void applyGridAttributes(AttributeSet attrs) {
        RequestCache cache = RequestCache.getInstance();
        View v = this.getView();
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, com.torviria.widget.responsive.R.styleable.GridLayout, 0, 0);
        // transfer is created by the first grid attribute found, so a view with none skips all
        // registration.
        GridRuleTransfer transfer = null;
        int indent;
        int gravity;
        // vGridAdapter 1 selects permut, 2 selects indent and any other value spring.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vGridAdapter)) {
            transfer = new GridRuleTransfer(1);
            gravity = a.getInt(com.torviria.widget.responsive.R.styleable.GridLayout_vGridAdapter, 0);
            switch (gravity) {
                case 1:
                    transfer.setChannel("permut");
                    break;
                case 2:
                    transfer.setChannel("indent");
                    break;
                default:
                    transfer.setChannel("spring");
                    break;
            }
        }
        // vGridReference 1 tags the transfer component; any other value tags it window.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vGridReference)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            gravity = a.getInt(com.torviria.widget.responsive.R.styleable.GridLayout_vGridReference, 0);
            if (gravity == 1) {
                transfer.setTag("component");
            } else {
                transfer.setTag("window");
            }
        }
        // An op array sets one breakpoint's range by its length: 1 value sets low, 2 set low and
        // mid, 3 set low, mid and high, and other lengths change nothing. A non-zero RequestCache
        // override replaces the second value. For example {360, 600} with no override gives low
        // 360 and mid 600, while an override of 540 gives mid 540.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vMinOp)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vMinOp, 0);
            if (opResId != 0) {
                int min = RequestCache.getOverrideValue(context, opResId);
                int[] values = context.getResources().getIntArray(opResId);
                int length = values.length;
                if (length != 1) {
                    if (length != 2) {
                        if (length == 3) {
                            int left = values[0];
                            int mid = min == 0 ? values[1] : min;
                            int right = values[2];
                            GridRange range = (GridRange) ((u0_2) transfer.lowerBundle).c;
                            range.low = left;
                            range.mid = mid;
                            range.high = right;
                        }
                    } else {
                        int left = values[0];
                        int right = min == 0 ? values[1] : min;
                        GridRange range = (GridRange) ((u0_2) transfer.lowerBundle).c;
                        range.low = left;
                        range.mid = right;
                    }
                } else {
                    int max = values[0];
                    GridRange range = (GridRange) ((u0_2) transfer.lowerBundle).c;
                    range.low = max;
                }
            }
        }

        // Same length rules as the min op, written to the GridRange reached through middleBundle.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vSmallOp)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vSmallOp, 0);
            if (opResId != 0) {
                int min = RequestCache.getOverrideValue(context, opResId);
                int[] values = context.getResources().getIntArray(opResId);
                int length = values.length;
                if (length != 1) {
                    if (length != 2) {
                        if (length == 3) {
                            int left = values[0];
                            int mid = min == 0 ? values[1] : min;
                            int right = values[2];
                            GridRange range = (GridRange) ((u0_2) transfer.middleBundle).c;
                            range.low = left;
                            range.mid = mid;
                            range.high = right;
                        }
                    } else {
                        int left = values[0];
                        int right = min == 0 ? values[1] : min;
                        GridRange range = (GridRange) ((u0_2) transfer.middleBundle).c;
                        range.low = left;
                        range.mid = right;
                    }
                } else {
                    int max = values[0];
                    GridRange range = (GridRange) ((u0_2) transfer.middleBundle).c;
                    range.low = max;
                }
            }
        }

        // Same length rules, written to the GridRange reached through introBundle.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vMediumOp)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vMediumOp, 0);
            if (opResId != 0) {
                int min = RequestCache.getOverrideValue(context, opResId);
                int[] values = context.getResources().getIntArray(opResId);
                int length = values.length;
                if (length != 1) {
                    if (length != 2) {
                        if (length == 3) {
                            int left = values[0];
                            int mid = min == 0 ? values[1] : min;
                            int right = values[2];
                            GridRange range = (GridRange) ((u0_2) transfer.introBundle).c;
                            range.low = left;
                            range.mid = mid;
                            range.high = right;
                        }
                    } else {
                        int left = values[0];
                        int right = min == 0 ? values[1] : min;
                        GridRange range = (GridRange) ((u0_2) transfer.introBundle).c;
                        range.low = left;
                        range.mid = right;
                    }
                } else {
                    int max = values[0];
                    GridRange range = (GridRange) ((u0_2) transfer.introBundle).c;
                    range.low = max;
                }
            }
        }

        // Same length rules, written to the GridRange reached through alertDialogBundle.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vLargeOp)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vLargeOp, 0);
            if (opResId != 0) {
                int min = RequestCache.getOverrideValue(context, opResId);
                int[] values = context.getResources().getIntArray(opResId);
                int length = values.length;
                if (length != 1) {
                    if (length != 2) {
                        if (length == 3) {
                            int left = values[0];
                            int mid = min == 0 ? values[1] : min;
                            int right = values[2];
                            GridRange range = (GridRange) ((u0_2) transfer.alertDialogBundle).c;
                            range.low = left;
                            range.mid = mid;
                            range.high = right;
                        }
                    } else {
                        int left = values[0];
                        int right = min == 0 ? values[1] : min;
                        GridRange range = (GridRange) ((u0_2) transfer.alertDialogBundle).c;
                        range.low = left;
                        range.mid = right;
                    }
                } else {
                    int max = values[0];
                    GridRange range = (GridRange) ((u0_2) transfer.alertDialogBundle).c;
                    range.low = max;
                }
            }
        }

        // Max op, written to the GridRange reached through dialogBundle; a non-zero override
        // replaces the second value as above.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vMaxOp)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vMaxOp, 0);
            if (opResId != 0) {
                int min = RequestCache.getOverrideValue(context, opResId);
                int[] values = context.getResources().getIntArray(opResId);
                int length = values.length;
                if (length != 1) {
                    if (length != 2) {
                        if (length == 3) {
                            int left = values[0];
                            int mid = min == 0 ? values[1] : min;
                            GridRange range = (GridRange) ((u0_2) transfer.dialogBundle).c;
                            range.low = left;
                            range.mid = mid;
                        }
                    } else {
                        int left = values[0];
                        int right = min == 0 ? values[1] : min;
                        GridRange range = (GridRange) ((u0_2) transfer.dialogBundle).c;
                        range.low = left;
                        range.mid = right;
                    }
                } else {
                    int max = values[0];
                    GridRange range = (GridRange) ((u0_2) transfer.dialogBundle).c;
                    range.low = max;
                }
            }
        }

        // Column counts come as 3 values (small, medium, large, leaving min and max untouched) or
        // 5 values (min to max); any other length is ignored. For example {4, 8, 12} sets small 4,
        // medium 8 and large 12. The local indent here just holds the fifth, max value.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vGridColumn)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vGridColumn, 0);
            if (opResId != 0) {
                int[] values = context.getResources().getIntArray(opResId);
                switch (values.length) {
                    case 3:
                        int small = values[0];
                        int medium = values[1];
                        int large = values[2];
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).column = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).column = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).column = large;
                        break;
                    case 5:
                        int min = values[0];
                        small = values[1];
                        medium = values[2];
                        large = values[3];
                        indent = values[4];
                        ((GridSpec) ((u0_2) transfer.lowerBundle).b_4).column = min;
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).column = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).column = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).column = large;
                        ((GridSpec) ((u0_2) transfer.dialogBundle).b_4).column = indent;
                        break;
                }
            }
        }

        // Gutter arrays follow the same 3-or-5 layout as columns and write gutter on each
        // GridSpec.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vGridGutter)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vGridGutter, 0);
            if (opResId != 0) {
                int[] values = context.getResources().getIntArray(opResId);
                switch (values.length) {
                    case 3:
                        int small = values[0];
                        int medium = values[1];
                        int large = values[2];
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).gutter = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).gutter = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).gutter = large;
                        break;
                    case 5:
                        int min = values[0];
                        small = values[1];
                        medium = values[2];
                        large = values[3];
                        indent = values[4];
                        ((GridSpec) ((u0_2) transfer.lowerBundle).b_4).gutter = min;
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).gutter = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).gutter = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).gutter = large;
                        ((GridSpec) ((u0_2) transfer.dialogBundle).b_4).gutter = indent;
                        break;
                }
            }
        }

        // Margin arrays use the same 3-or-5 layout and write margin on each GridSpec.
        if (a.hasValue(com.torviria.widget.responsive.R.styleable.GridLayout_vGridMargin)) {
            if (transfer == null) {
                transfer = new GridRuleTransfer(1);
            }
            int opResId = a.getResourceId(com.torviria.widget.responsive.R.styleable.GridLayout_vGridMargin, 0);
            if (opResId != 0) {
                int[] values = context.getResources().getIntArray(opResId);
                switch (values.length) {
                    case 3:
                        int small = values[0];
                        int medium = values[1];
                        int large = values[2];
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).margin = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).margin = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).margin = large;
                        break;
                    case 5:
                        int min = values[0];
                        small = values[1];
                        medium = values[2];
                        large = values[3];
                        indent = values[4];
                        ((GridSpec) ((u0_2) transfer.lowerBundle).b_4).margin = min;
                        ((GridSpec) ((u0_2) transfer.middleBundle).b_4).margin = small;
                        ((GridSpec) ((u0_2) transfer.introBundle).b_4).margin = medium;
                        ((GridSpec) ((u0_2) transfer.alertDialogBundle).b_4).margin = large;
                        ((GridSpec) ((u0_2) transfer.dialogBundle).b_4).margin = indent;
                        break;
                }
            }
        }

        // The array is recycled before the early return, so a view without grid attributes still
        // releases it.
        a.recycle();
        if (transfer == null) {
            return;
        }
        // Five items are appended in the fixed order min, small, medium, large, max, so list
        // position identifies the breakpoint. Every bundle adds one, even if no attribute touched
        // it.
        GridRuleItem min = ((u0_2) transfer.lowerBundle).c();
        GridRule rule = (GridRule) transfer.collector;
        rule.items.add(min);
        GridRuleItem small = ((u0_2) transfer.middleBundle).c();
        rule.items.add(small);
        GridRuleItem intro = ((u0_2) transfer.introBundle).c();
        rule.items.add(intro);
        GridRuleItem alertDialog = ((u0_2) transfer.alertDialogBundle).c();
        rule.items.add(alertDialog);
        GridRuleItem dialog = ((u0_2) transfer.dialogBundle).c();
        rule.items.add(dialog);

        // A fresh ResponsiveState holds the view and its context, with updateTime and
        // GridConfig.lastWidth starting at -1 and both indent settings at 0.
        ResponsiveState responsiveState = new ResponsiveState();
        responsiveState.stateManager = new BaseStateManager();
        AppUtils.isDeviceType("tablet");
        responsiveState.updateTime = -1L;
        responsiveState.indentType = 0;
        responsiveState.indentStyle = 0;
        responsiveState.useDisplayCutout = true;
        responsiveState.gridIndent = false;
        Context viewContext = v.getContext();
        GridConfig config = new GridConfig();
        int policyIndex = -1;
        config.lastWidth = -1;
        config.context = viewContext;
        responsiveState.config = config;
        responsiveState.view = v;
        responsiveState.context = viewContext;
        // Full-screen state, an 8dp minimum indent and the window width are computed once, here,
        // from the view's context.
        responsiveState.fullScreen = responsiveState.isFullScreen();
        responsiveState.minIndent = JsonParser.dp2px(responsiveState.view.getContext(), 8.0f);
        responsiveState.windowWidth = responsiveState.getWindowWidth();
        // The GridLayout attributes are read a second time for the indent and split-screen
        // settings.
        TypedArray stateArray = viewContext.obtainStyledAttributes(attrs, com.torviria.widget.responsive.R.styleable.GridLayout, 0, 0);
        responsiveState.gridIndent = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vIsGridIndent, responsiveState.gridIndent);
        responsiveState.cardStyle = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vIsCardStyle, false);
        // A default indent of 20dp for card style or 24dp otherwise applies only when indenting is
        // supported, the ROM is 15.0 or above and the window is not full screen;
        // vCustomDefaultIndent overrides it in every case.
        if (ResponsiveState.isIndentSupported(responsiveState.context) && AppUtils.getRomVersion(viewContext) >= 15.0f && !responsiveState.isFullScreen()) {
            responsiveState.defaultIndent = JsonParser.dp2px(viewContext, responsiveState.cardStyle ? 20.0f : 24.0f);
        }
        responsiveState.defaultIndent = stateArray.getDimensionPixelSize(com.torviria.widget.responsive.R.styleable.GridLayout_vCustomDefaultIndent, responsiveState.defaultIndent);
        responsiveState.indentType = stateArray.getInt(com.torviria.widget.responsive.R.styleable.GridLayout_vIndentType, 0);
        responsiveState.indentStyle = stateArray.getInt(com.torviria.widget.responsive.R.styleable.GridLayout_vIntentStyle, 0);
        // splitScreen defaults to the live split-screen state. If it is still false after the
        // attribute, vIsLeftSplitScreen decides it, so left split implies split.
        responsiveState.splitScreen = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vIsSplitScreen, SplitScreenUtils.isInSplitScreen(viewContext));
        responsiveState.indentOffset = stateArray.getDimensionPixelSize(com.torviria.widget.responsive.R.styleable.GridLayout_vGridIndentOffset, 0);
        responsiveState.leftSplitScreen = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vIsLeftSplitScreen, false);
        responsiveState.foldPageMargin = stateArray.getInt(com.torviria.widget.responsive.R.styleable.GridLayout_vFoldPageMargin, 0);
        responsiveState.useFullColumn = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vUseFullColumn, false);
        responsiveState.useDisplayCutout = stateArray.getBoolean(com.torviria.widget.responsive.R.styleable.GridLayout_vUseDisplayCutout, true);
        if (!responsiveState.splitScreen) {
            responsiveState.splitScreen = responsiveState.leftSplitScreen;
        }
        stateArray.recycle();
        // The attach listener is kept in responsiveState and registered on the view.
        AttachStateListener attachListener = responsiveState.attachListener = new AttachStateListener(1, responsiveState);
        responsiveState.view.addOnAttachStateChangeListener(attachListener);
        // Window insets are watched only on fold devices or when the display info reports type 4;
        // a null display info skips the second test.
        DisplayInfo displayInfo = AppUtils.getDisplayInfo(ContextUtils.unwrap(responsiveState.view.getContext()));
        if (AppUtils.isFoldDevice() || displayInfo != null && displayInfo.type == 4) {
            responsiveState.view.setOnApplyWindowInsetsListener(new GridWindowInsetsListener(responsiveState));
        }
        // cache.stateManager is a single slot on the singleton, so each registering view
        // overwrites it; the lines below read it back at once.
        cache.stateManager = responsiveState;
        // A ViewGridUpdater for this view joins the rule's listeners unless an equal one is
        // already there.
        ViewGridUpdater updater = new ViewGridUpdater(v);
        ArrayList listeners = rule.listeners;
        if (!listeners.contains(updater)) {
            listeners.add(updater);
        }
        GridConfig stateConfig = ((ResponsiveState) cache.stateManager).config;
        stateConfig.rule = rule;
        // rule.type picks the policy: indent gives GridPolicy(11, false), permut gives
        // GridDelegate(11), and spring or any other value gives GridPolicy(12, false).
        String type = rule.type;
        switch (type) {
            case "indent":
                policyIndex = 0;
                break;
            case "permut":
                policyIndex = 1;
                break;
            case "spring":
                policyIndex = 2;
                break;
            default:
                break;
        }
        switch (policyIndex) {
            case 0:
                stateConfig.policy = new GridPolicy(11, false);
                break;
            case 1:
                stateConfig.policy = new GridDelegate(11);
                break;
            case 2:
                stateConfig.policy = new GridPolicy(12, false);
                break;
            default:
                stateConfig.policy = new GridPolicy(12, false);
                break;
        }
        ((ArrayList) cache.managers).add((ResponsiveState) cache.stateManager);
        ((Map) cache.rules).put(v, rule);
        // One ActivityCacheObserver serves the whole cache. The first caller with a context
        // creates it under the cache lock and registers it with the Activity found from that
        // context; every call, first or later, adds its view to the observer's views list.
        Context lifecycleContext = v.getContext();
        synchronized (cache) {
            if (cache.lifecycleCallbacks == null && lifecycleContext != null) {
                Activity activity;
                if (lifecycleContext instanceof Activity) {
                    activity = (Activity) lifecycleContext;
                } else if (lifecycleContext instanceof ContextWrapper) {
                    // A wrapped context is passed to RequestCache.findActivity to reach the
                    // Activity.
                    activity = (Activity) RequestCache.findActivity((ContextWrapper) lifecycleContext, new HashSet<>(), new GridDelegate(12));
                } else {
                    activity = null;
                }
                // The observer is stored even when no Activity was found, so later views skip
                // registration and only join its list; registration errors are logged.
                ActivityCacheObserver observer = new ActivityCacheObserver(cache);
                cache.lifecycleCallbacks = observer;
                if (activity != null) {
                    try {
                        activity.registerActivityLifecycleCallbacks(observer);
                    } catch (Exception e) {
                        LogUtils.error("GridManager", "registerActivityLifecycleCallbacks error=", e);
                    }
                }
            }
        }
        ((ActivityCacheObserver) cache.lifecycleCallbacks).views.add(v);
    }

    /**
     * Applies the size to the title and mirrors it into state.textSize. SP values are converted
     * with sp2px; other units are stored as given. For example 14sp at a scaled density of 3 is
     * stored as 42.
     */
    public final void setTextSizeWithUnit(int unit, float size) {
        getButtonTextView().setTextSize(unit, size);
        if (state != null) {
            if (unit == TypedValue.COMPLEX_UNIT_SP) {
                state.textSize = JsonParser.sp2px(state.context, size);
            } else {
                state.textSize = size;
            }
        }
    }

    public int getAnimType() {
        return state.style;
    }

    public ImageView getButtonIconView() {
        return state.iconView;
    }

    public TextView getButtonSubTextView() {
        return state.subTextView;
    }

    public TextView getButtonTextView() {
        return state.textView;
    }

    /**
     * currentTextColor is the colour onDraw gives the title unless a ColorStateList was set.
     */
    public int getCurrentTextColor() {
        return state.currentTextColor;
    }

    public int getDefaultTextColor() {
        return state.textColorCache;
    }

    /**
     * Returns the list stored by setTextColor(ColorStateList), or whatever the helper holds if
     * none was set.
     */
    public ColorStateList getDefaultTextColorList() {
        return state.selectedStateColor;
    }

    public int getDrawType() {
        return state.buttonLevel;
    }

    public int getFillColor() {
        return state.fillColor;
    }

    /**
     * Returns the uniform radius last set by XML or setFillet, or -1 if state is not yet assigned.
     */
    public int getFillet() {
        if (state != null) {
            return state.radius;
        }
        return -1;
    }

    public boolean getFollowColor() {
        return state.followColor;
    }

    /**
     * Looks up the rule that applyGridAttributes stored in the RequestCache map under this view; a
     * view without grid attributes has no entry.
     */
    @Override
    public GridRule getGridRule() {
        RequestCache cache = RequestCache.getInstance();
        View v = this.getView();
        return (GridRule) ((Map) cache.rules).get(v);
    }

    public boolean getSelectedMultipleAccess() {
        return state.measured;
    }

    /**
     * True when the current fill equals the selected fill colour, not when state.selected is set;
     * the selected fill defaults to 0.
     */
    public boolean getStateDefaultSelected() {
        return state.fillColor == state.selectedFillColor;
    }

    public int getStrokeColor() {
        return state.strokeColor;
    }

    /**
     * Returns fillAlpha, the stroke width set from XML or setStrokeWidth.
     */
    public float getStrokeWidth() {
        return state.fillAlpha;
    }

    public View getView() {
        return this;
    }

    /**
     * Returns the width saved by the last onMeasure, or 0 when state is missing; it is also the
     * full length of the download track.
     */
    public int getViewWidth() {
        if (state == null) {
            return 0;
        }
        return state.paddingHint;
    }

    /**
     * Registers the window attach listener each time the view is attached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (LogUtils.DEBUG) {
            LogUtils.debug("vbutton_6.0.0.5_VButton", "onAttachedToWindow addOnWindowAttachListener");
        }
        getViewTreeObserver().addOnWindowAttachListener(windowAttachListener);
    }

    /**
     * Reloads colours for the new configuration when shouldAutoUpdateColor is set, then refreshes
     * the theme either way.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (LogUtils.DEBUG) {
            LogUtils.debug("vbutton_6.0.0.5_VButton", "onConfigurationChanged shouldAutoUpdateColor:" + shouldAutoUpdateColor);
        }
        if (shouldAutoUpdateColor) {
            LogUtils.debug("vbutton_6.0.0.5", state.textView.getText() + "refreshNightModeColor");
            // The old buttonMainColor is captured first because several branches below overwrite
            // the field. Comparing against this copy decides whether text, stroke and fill still
            // followed the main colour.
            int buttonMainColor = state.buttonMainColor;
            int toolFillColor;
            if (AppUtils.isStaticColorStyle()) {
                toolFillColor = state.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
            } else {
                toolFillColor = SelectionColorUtils.getSystemPrimaryColor(state.context);
            }
            // A text colour given as a resource (subTextSize holds its id) is reloaded from
            // resources, which picks the variant for the new configuration.
            if (state.subTextSize != 0) {
                state.textColorCache = state.currentTextColor = state.context.getResources().getColor(state.subTextSize);
                if (LogUtils.DEBUG) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(state.textView.getText());
                    builder.append(" mDefaultTextColorResourceId=");
                    builder.append(state.textColorCache).append(",=");
                    LogUtils.debug("vbutton_6.0.0.5", builder.append(state.context.getResources().getResourceName(state.subTextSize)).append(" text:")
                            .append(state.textView.getText()).append("  mDefaultTextColor:")
                            .append(Integer.toHexString(state.textColorCache)).toString());
                }
                state.setTextColor(state.textColorCache);
            } else if (buttonMainColor == state.currentTextColor) {
                state.buttonMainColor = toolFillColor;
                int mDefaultTextColor = toolFillColor;
                if (!state.subTextVisible) {
                    mDefaultTextColor = state.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0);
                }
                state.textColorCache = mDefaultTextColor;
                state.currentTextColor = mDefaultTextColor;
                if (LogUtils.DEBUG) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(state.textView.getText());
                    builder.append(" mTextColor=");
                    builder.append(state.currentTextColor).append(",mButtonMainColor=");
                    builder.append(state.buttonMainColor).append(",isDialogButton=");
                    LogUtils.debug("vbutton_6.0.0.5", builder.append(state.subTextVisible).append(" text:").append(state.textView.getText()).toString());
                }
                state.setTextColor(state.textColorCache);
            }
            // Stroke: a resource id is reloaded; otherwise a stroke that matched the old main
            // colour takes the new one, and a custom literal stroke is left alone.
            if (state.leftTopFillet != 0) {
                state.fillColorCache = state.strokeColor = state.context.getResources().getColor(state.leftTopFillet);
            } else if (buttonMainColor == state.fillColorCache) {
                state.buttonMainColor = toolFillColor;
                state.strokeColor = toolFillColor;
                state.fillColorCache = toolFillColor;
            }
            // The icon resource is set again so its drawable resolves for the new configuration.
            if (state.fillet != 0) {
                state.setIconResource(state.fillet);
            }
            // Fill: reloaded from its resource id if it had one, else moved to the new main colour
            // only if it equalled the old one.
            if (state.iconRes != 0) {
                state.setDefaultColor(state.context.getResources().getColor(state.iconRes));
            } else if (buttonMainColor == state.fillColor) {
                state.buttonMainColor = toolFillColor;
                state.setDefaultColor(toolFillColor);
            }
            // The state-button colours are applied and a redraw requested only after every colour
            // field is updated.
            state.updateStateButton();
            invalidate();
        }
        // refreshTheme runs on every configuration change, whatever shouldAutoUpdateColor is.
        state.refreshTheme();
    }

    /**
     * Removes the listener added in onAttachedToWindow and clears every pending message and
     * callback on the helper's handler, so none of them runs while the view is detached.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (LogUtils.DEBUG) {
            LogUtils.debug("vbutton_6.0.0.5_VButton", "onDetachedFromWindow removeOnWindowAttachListener");
        }
        getViewTreeObserver().removeOnWindowAttachListener(windowAttachListener);
        if (state != null && state.handler != null) {
            state.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Paints the background shape chosen by buttonLevel under the children and sets the title
     * colour again on each pass.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        isEnabled();
        // While followFillet is false, the disabled alpha fillScale tracks night mode on every
        // draw, 0.4 at night and 0.3 by day; setEnabled reads it on its next call.
        if (!state.followFillet) {
            state.fillScale = AppUtils.isNightMode(state.context) ? 0.4f : 0.3f;
        }
        // Half the stroke width is the inset that keeps the outline inside the view; for a 3px
        // stroke the rectangle runs from 1.5 to width - 1.5.
        float strokeWidth = state.fillAlpha / 2.0f;
        int buttonLevel = state.buttonLevel;
        // Drawing mirrors on layoutRtl, which is separate from the rtl flag that moved the icon.
        boolean rtl = state.layoutRtl;
        Path path = state.fillPath;
        Paint paint = state.fillPaint;
        // Type 3 fills the whole view with fillColor using the four corner radii.
        if (buttonLevel == 3) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0.0f);
            int color = state.fillColor;
            if (state.rootView instanceof Button && state.currentTextColor == Color.parseColor("#ffffff")) {
                // For an opaque-white title on a Button root, the fill alpha is scaled by
                // fillAlphaFactor and the RGB kept. For example alpha 255 with a factor of 0.5
                // gives 127, so the colour becomes (127 << 24) | rgb.
                color = (((int) (Color.alpha(color) * state.fillAlphaFactor)) << 24) | (color & 0x00ffffff);
            }
            // A ColorStateList set through setTextColor(ColorStateList) takes priority over
            // currentTextColor.
            if (state.selectedStrokeColor != null) {
                VButtonStyleHelper.setTextColorStateList(state.textView, state.selectedStrokeColor);
            } else {
                VButtonStyleHelper.setTextColorCompat(state.textView, state.currentTextColor);
            }
            paint.setColor(color);
            path.reset();
            // Corner pairs are listed left-top, right-top, right-bottom, left-bottom, as in the
            // other branches. In RTL each left radius swaps with its right partner so the shape
            // mirrors; for example left-top 0 and right-top 24 become 24 and 0.
            float[] radiusArr = new float[]{rtl ? state.rightTopRadius : state.leftTopRadius, rtl ? state.rightTopRadius : state.leftTopRadius, rtl ? state.leftTopRadius : state.rightTopRadius, rtl ? state.leftTopRadius : state.rightTopRadius, rtl ? state.leftBottomRadius : state.rightBottomRadius, rtl ? state.leftBottomRadius : state.rightBottomRadius, rtl ? state.rightBottomRadius : state.leftBottomRadius, rtl ? state.rightBottomRadius : state.leftBottomRadius};
            RoundRectUtils.drawRoundRect(canvas, 0.0f, 0.0f, width, height, radiusArr, paint);
        }
        // Type 2 draws only an outline in strokeColor and, outside the static colour style, also
        // gives the title that colour.
        if (state.buttonLevel == 2) {
            int strokeColorTemp = state.strokeColor;
            if (!AppUtils.isStaticColorStyle()) {
                VButtonStyleHelper.setTextColorCompat(state.textView, strokeColorTemp);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(state.fontScaleFactor);
            paint.setColor(strokeColorTemp);
            path.reset();
            // Each corner radius is reduced by state.strokeWidth so the inset outline keeps its
            // curve; for example a 24 radius with a strokeWidth of 2 is drawn at 22.
            float leftTopRadius = (float) (state.leftTopRadius - state.strokeWidth);
            float rightTopRadius = (float) (state.rightTopRadius - state.strokeWidth);
            float rightBottomRadius = (float) (state.rightBottomRadius - state.strokeWidth);
            float leftBottomRadius = (float) (state.leftBottomRadius - state.strokeWidth);
            float[] getRadius = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
            RoundRectUtils.drawRoundRect(canvas, strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth, getRadius, paint);
        }
        // Type 1 draws no shape; only the title colour is set.
        if (state.buttonLevel == 1) {
            if (state.selectedStrokeColor != null) {
                VButtonStyleHelper.setTextColorStateList(state.textView, state.selectedStrokeColor);
            } else {
                VButtonStyleHelper.setTextColorCompat(state.textView, state.currentTextColor);
            }
        }
        /*DownLoad Animate */
        if (state.buttonLevel == 4) {
            // Type 4 first fills the whole view with downloadBackgroundColor as the track, then
            // draws the progress part in the fill colour, alpha-scaled as in type 3.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.0f);
            int disabledColor = state.fillColor;
            if (state.rootView instanceof Button && state.currentTextColor == Color.parseColor("#ffffff")) {
                disabledColor = (int) (Color.alpha(disabledColor) * state.fillAlphaFactor) << 24 | (disabledColor & 0x00ffffff);
            }
            if (state.selectedStrokeColor != null) {
                VButtonStyleHelper.setTextColorStateList(state.textView, state.selectedStrokeColor);
            } else {
                VButtonStyleHelper.setTextColorCompat(state.textView, state.currentTextColor);
            }
            paint.setColor(state.downloadBackgroundColor);
            path.reset();
            float[] fArr = new float[]{state.leftTopRadius, state.leftTopRadius, state.rightTopRadius, state.rightTopRadius, state.rightBottomRadius, state.rightBottomRadius, state.leftBottomRadius, state.leftBottomRadius};
            RoundRectUtils.drawRoundRect(canvas, 0f, 0f, width, height, fArr, paint);
            paint.setColor(disabledColor);
            path.reset();
            // The progress is a rectangle as wide as the button, shifted so that only textScale of
            // it overlaps, then intersected with the full track shape. With width 200 and progress
            // 0.25, fWidth is 50: left to right the rectangle spans -150 to 50, leaving 0 to 50
            // visible; in RTL it spans 150 to 350, leaving 150 to 200. Moving the whole rounded
            // rectangle keeps its rounded leading edge.
            float fWidth = state.paddingHint * state.textScale;
            state.strokePath = RoundRectUtils.buildRoundRectPath(null, 0, 0, state.paddingHint, height,
                    state.radius, state.leftTopRadius != 0, state.rightTopRadius != 0, state.rightBottomRadius != 0, state.leftBottomRadius != 0);
            float fLeft = rtl ? state.paddingHint - fWidth : -(state.paddingHint - fWidth);
            float fTop = 0;
            float fRight = rtl ? (2 * state.paddingHint) - fWidth : fWidth;
            float fBottom = height;
            Path path1 = RoundRectUtils.buildRoundRectPath(null, fLeft, fTop, fRight, fBottom,
                    state.radius, state.leftTopRadius != 0, state.rightTopRadius != 0, state.rightBottomRadius != 0, state.leftBottomRadius != 0);
            Path progressPath = state.progressPath;
            // INTERSECT clips the shifted rectangle to the track outline in strokePath, so the
            // progress stays within the button's corners.
            progressPath.op(state.strokePath, path1, Path.Op.INTERSECT);
            canvas.drawPath(progressPath, paint);
            if (LogUtils.DEBUG) {
                LogUtils.debug("vbutton_6.0.0.5", "mDownloadPathBg bgLeft:0,bgRight:" + state.paddingHint + ",mDownloadPathProgress progressLeft:" + fLeft + ",progressRight:" + fRight + " progress:" + state.textScale);
            }
        }
        // super.onDraw runs after the shape, and child views draw later in dispatch, so they
        // appear on top.
        super.onDraw(canvas);
    }

    /**
     * Caps the width at pressedFactor, lets the helper adjust multiline layout, measures normally,
     * then re-measures the title against the width actually left, and saves the result for
     * drawing.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A set maximum width only turns a non-exact width spec into AT_MOST that value; an
        // EXACTLY spec is kept. For example a maximum of 250 with an UNSPECIFIED spec becomes
        // AT_MOST 250.
        if (state != null && state.pressedFactor != -1.0f && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) state.pressedFactor, MeasureSpec.AT_MOST);
        }
        // Only dialog-style buttons with auto multi-line adjust their line and row layout before
        // the normal measure.
        if (state != null && state.multiLine && state.subTextVisible) {
            state.measureMultiLine();
            state.measureRow();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass the title is re-measured with the width left after padding and a
        // visible icon plus iconGap, with unbounded height. For example a 300px width with 24px
        // padding on each side and a 24px icon with an 8px gap leaves AT_MOST 220.
        if (state != null && state.textView != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int mMaxWidthIcon = 0;
            if (getButtonIconView().getVisibility() == View.VISIBLE) {
                measureChild(getButtonIconView(), widthMeasureSpec, heightMeasureSpec);
                mMaxWidthIcon = getButtonIconView().getMeasuredWidth() + state.iconGap;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingStart() - getPaddingEnd() - mMaxWidthIcon, MeasureSpec.AT_MOST);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            state.textView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // paddingHint keeps the measured width for onDraw's download track and for getViewWidth.
        state.paddingHint = getMeasuredWidth();
    }

    /**
     * Runs the press and release animations when the view is enabled and clickable and hasIcon
     * (enableAnim) is set. The event is passed to super in all cases, so clicks still work.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (isEnabled() && state.hasIcon && isClickable()) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Animation type 5 skips the press animation.
                    if (state.style != 5) {
                        if (state.alphaAnimator == null) {
                            // The press animator is made once and reused: 200ms with the press
                            // interpolator and its update and end listeners.
                            state.alphaAnimator = new ValueAnimator();
                            state.alphaAnimator.setDuration(200L);
                            state.alphaAnimator.setInterpolator(VButtonStyleHelper.PRESS_INTERPOLATOR);
                            state.alphaAnimator.addUpdateListener(new ButtonUpdateListener(state, 1));
                            state.alphaAnimator.addListener(new ButtonAnimatorAdapter(0, state));
                        }
                        float strokeWidth = state.fillAlpha;
                        float alphaValue = 1.0f;
                        float scaleXValue = 1.0f;
                        float scaleYValue = 1.0f;
                        int shadowValue = 16777215;
                        // If the release animation is still running, its current values become the
                        // starting point and it is cancelled, so a quick re-press continues from
                        // where the button is instead of jumping.
                        if (state.fillAnimator != null && state.fillAnimator.isRunning()) {
                            scaleXValue = (float) state.fillAnimator.getAnimatedValue("scaleX");
                            scaleYValue = (float) state.fillAnimator.getAnimatedValue("scaleY");
                            strokeWidth = (float) state.fillAnimator.getAnimatedValue("strokeWidth");
                            alphaValue = (float) state.fillAnimator.getAnimatedValue("alpha");
                            shadowValue = (int) state.fillAnimator.getAnimatedValue("shadow");
                            state.fillAnimator.cancel();
                        }
                        // Press targets: scale to pressedScale and disabledScale, stroke width to
                        // strokeAlpha, alpha to 0.3, and the shadow between two fixed colours
                        // through ArgbEvaluator, so each channel is blended separately.
                        float pressScaleValue = state.pressedScale;
                        PropertyValuesHolder[] values = new PropertyValuesHolder[5];
                        values[0] = PropertyValuesHolder.ofFloat("scaleX", scaleXValue, pressScaleValue);
                        values[1] = PropertyValuesHolder.ofFloat("scaleY", scaleYValue, state.disabledScale);
                        values[2] = PropertyValuesHolder.ofFloat("strokeWidth", strokeWidth, state.strokeAlpha);
                        values[3] = PropertyValuesHolder.ofFloat("alpha", alphaValue, 0.3f);
                        values[4] = PropertyValuesHolder.ofInt("shadow", shadowValue, 11711154);
                        values[4].setEvaluator(new ArgbEvaluator());
                        state.alphaAnimator.setValues(values);
                        state.alphaAnimator.start();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // Up, cancel and outside all start the 250ms release animation back to scale
                    // 1, alpha 1 and stroke width fillAlpha, starting from a running press
                    // animation's current values when there is one.
                    if (state.style != 5) {
                        if (state.fillAnimator == null) {
                            state.fillAnimator = new ValueAnimator();
                            state.fillAnimator.setDuration(250L);
                            state.fillAnimator.setInterpolator(VButtonStyleHelper.RELEASE_INTERPOLATOR);
                            state.fillAnimator.addUpdateListener(new ButtonUpdateListener(state, 0));
                            state.fillAnimator.addListener(new ButtonAnimatorAdapter(1, state));
                        }
                        float pressScaleX = state.pressedScale;
                        float pressScaleY = state.disabledScale;
                        float defaultStrokeWidth = state.strokeAlpha;
                        float alphaValue = 0.3f;
                        int shadowValue = 11711154;
                        if (state.alphaAnimator != null && state.alphaAnimator.isRunning()) {
                            pressScaleX = (float) state.alphaAnimator.getAnimatedValue("scaleX");
                            pressScaleY = (float) state.alphaAnimator.getAnimatedValue("scaleY");
                            defaultStrokeWidth = (float) state.alphaAnimator.getAnimatedValue("strokeWidth");
                            alphaValue = (float) state.alphaAnimator.getAnimatedValue("alpha");
                            shadowValue = (int) state.alphaAnimator.getAnimatedValue("shadow");
                            state.alphaAnimator.cancel();
                        }
                        PropertyValuesHolder[] values = new PropertyValuesHolder[5];
                        values[0] = PropertyValuesHolder.ofFloat("scaleX", pressScaleX, 1.0f);
                        values[1] = PropertyValuesHolder.ofFloat("scaleY", pressScaleY, 1.0f);
                        values[2] = PropertyValuesHolder.ofFloat("strokeWidth", defaultStrokeWidth, state.fillAlpha);
                        values[3] = PropertyValuesHolder.ofFloat("alpha", alphaValue, 1.0f);
                        values[4] = PropertyValuesHolder.ofInt("shadow", shadowValue, 16777215);
                        values[4].setEvaluator(new ArgbEvaluator());
                        state.fillAnimator.setValues(values);
                        state.fillAnimator.start();
                    }
                    break;
            }
        }
        // The touch handling above only animates; the return value comes from LinearLayout's own
        // handling.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * refreshTheme runs each time the view becomes VISIBLE, not when it is hidden.
     */
    @Override
    public final void onVisibilityChanged(@NonNull View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (LogUtils.DEBUG) {
            LogUtils.debug("vbutton_6.0.0.5_VButton", "onVisibilityChanged visibility:" + (visibility == View.VISIBLE));
        }
        if (visibility == VISIBLE) {
            state.refreshTheme();
        }
    }

    /**
     * animDuration is only stored here.
     */
    public void setAccessAnnInterval(long time) {
        state.animDuration = time;
    }

    /**
     * The new type takes effect on the next touch, because onTouchEvent reads state.style each
     * time; no redraw is requested.
     */
    public void setAnimType(int animType) {
        if (state != null) {
            state.style = animType;
        }
    }

    /**
     * Enabling re-sets the current title so that setButtonText handles it again with the flag on.
     * Disabling restores the base textSize on the title and the standard subtitle size from
     * resources, then updates the layout.
     */
    public void setAutoAdjustMultiLine(boolean autoAdjustMultiLine) {
        if (state != null) {
            state.multiLine = autoAdjustMultiLine;
            if (state.multiLine) {
                if (state.textView != null) {
                    state.setButtonText(state.textView.getText().toString());
                }
            } else {
                if (state.textView != null) {
                    state.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.textSize);
                    state.updateLayout();
                }
                if (state.subTextView != null) {
                    state.subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.context.getResources().getDimensionPixelSize(R.dimen.torviria_button_sub_text_size_rom15_0));
                }
            }
        }
    }

    /**
     * Row adjustment is applied only while multi-line adjustment is on; otherwise the flag is just
     * stored.
     */
    public void setAutoAdjustRow(boolean isRow) {
        if (state != null) {
            state.rowLayout = isRow;
            if (state.multiLine) {
                if (state.textView != null) {
                    state.setButtonText(state.textView.getText().toString());
                }
            }
        }
    }

    /**
     * Any value above 0 also turns on colour reloads in onConfigurationChanged.
     */
    public void setAutoNightMode(int preNightMode) {
        AppUtils.setNightMode(this, preNightMode);
        shouldAutoUpdateColor = preNightMode > 0;
    }

    public void setButtonAnimationListener(ButtonAnimationListener listener) {
    }

    /**
     * The new gap is laid out at once through updateLayout and is used by onMeasure when sizing
     * the title.
     */
    public void setButtonIconMargin(int margin) {
        state.iconGap = margin;
        state.updateLayout();
    }

    public void setClickNightMode(int preNightMode) {
    }

    public void setCustomIconView(View icon) {
        if (state != null) {
            state.setCustomIconView(icon);
        }
    }

    /**
     * Stored only; it is applied as the enabled alpha on the next setEnabled call.
     */
    public void setDefaultAlpha(float alpha) {
        if (state != null) {
            state.disabledAlpha = alpha;
        }
    }

    /**
     * labelText is only stored here.
     */
    public void setDownLoadAccessName(String labelText) {
        if (state != null) {
            state.labelText = labelText;
        }
    }

    /**
     * stateLabel is announced by setProgress when progress reaches 1 and touch exploration is on;
     * if it is empty, the default completion string is announced.
     */
    public void setDownLoadFinishAccessName(String stateLabel) {
        if (state != null) {
            state.stateLabel = stateLabel;
        }
    }

    /**
     * Redraws only when the type actually changes.
     */
    public void setDrawType(int drawType) {
        if (state.buttonLevel != drawType) {
            state.buttonLevel = drawType;
            state.rootView.invalidate();
        }
    }

    /**
     * Turning this off stops onTouchEvent from starting press animations.
     */
    public void setEnableAnim(boolean enable) {
        state.hasIcon = enable;
    }

    /**
     * Sets the disabled alpha and sets followFillet, so onDraw no longer overwrites it with the
     * night or day value.
     */
    public void setEnableColor(float enableColor) {
        state.fillScale = enableColor;
        state.followFillet = true;
    }

    /**
     * Refreshes the theme and sets the alpha to disabledAlpha when enabled or fillScale when
     * disabled.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if (LogUtils.DEBUG) {
            LogUtils.debug("vbutton_6.0.0.5_VButton", "vButton setEnabled:" + enabled);
        }
        if (state != null) {
            /*设置enable或者disable还需要按照设置的颜色主题进行刷新*/
            state.refreshTheme();
            // For example, with disabledAlpha at its default 1.0 and fillScale at 0.3 after a
            // daytime draw, disabling shows the button at 30% opacity.
            state.rootView.setAlpha(enabled ? state.disabledAlpha : state.fillScale);
            state.rootView.invalidate();
        }
    }

    public void setFillColor(int fillColor) {
        state.setDefaultColor(fillColor);
    }

    /**
     * All four corners, the default size and the fillet1 to fillet4 copies get the same value, and
     * a redraw follows. Nothing changes if radius already equals the value, even when single
     * corners differ.
     */
    public void setFillet(int fillet) {
        if (state.radius != fillet) {
            state.radius = fillet;
            state.leftTopRadius = fillet;
            state.rightTopRadius = fillet;
            state.rightBottomRadius = fillet;
            state.leftBottomRadius = fillet;
            state.defaultFilletSize = fillet;
            state.fillet1 = fillet;
            state.fillet2 = fillet;
            state.fillet3 = fillet;
            state.fillet4 = fillet;
            state.rootView.invalidate();
        }
    }

    public void setFollowColor(boolean followColor) {
        setFollowSystemColor(followColor);
    }

    public void setFollowFillet(boolean b) {
        setFollowSystemFillet(b);
    }

    public void setFollowNightSystemColor(boolean isFollowNightSystemColor) {
        state.followNightSystemColor = isFollowNightSystemColor;
    }

    /**
     * refreshTheme runs only when the flag actually changes.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (state.followColor != followSystemColor) {
            state.followColor = followSystemColor;
            state.refreshTheme();
        }
    }

    /**
     * As with the colour flag, refreshTheme runs only when the value changes.
     */
    public void setFollowSystemFillet(boolean followFilletEnabled) {
        if (state.followFilletEnabled != followFilletEnabled) {
            state.followFilletEnabled = followFilletEnabled;
            state.refreshTheme();
        }
    }

    public void setFontWeight(int weight) {
        AtomizationUtil.setFontWeight(state.textView, weight);
    }

    public void setIconSize(int size) {
        state.fixedSize = size;
        state.updateLayout();
    }

    public void setIsInterceptStateColorComp(boolean isInterceptStateColorComp) {
    }

    /**
     * A fontLevel of -1 is stored without calling applyLimitFontSize, so the size already on the
     * title stays.
     */
    public void setLimitFontSize(int fontLevel) {
        state.fontLevel = fontLevel;
        if (fontLevel != -1) {
            state.applyLimitFontSize();
        }
    }

    public void setLoadingBtn(boolean loadingBtn) {
        if (state != null) {
            state.loadingBtn = loadingBtn;
        }
    }

    /**
     * Stores the flag and applies it again at once.
     */
    public void setMarqueeIsCoverCN(boolean subTextAutoSize) {
        state.subTextAutoSize = subTextAutoSize;
        state.applyMarqueeCoverCN(subTextAutoSize);
    }

    @Deprecated
    public void setMaxHeight(int maxHeight) {
        if (state.textView != null) {
            state.textView.setMaxHeight(maxHeight);
        }
    }

    public void setMaxLines(int maxLines) {
        if (state.textView != null) {
            state.textView.setMaxLines(maxLines);
        }
    }

    /**
     * Sets the View minimum height of this button.
     */
    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }

    public void setMinWidth(int px) {
        setMinimumWidth(px);
    }

    /**
     * Any failure from the base setNightMode is logged, and the auto-update flag is still set from
     * the value.
     */
    public void setNightMode(int preNightMode) {
        try {
            super.setNightMode(preNightMode);
        } catch (Throwable e) {
            LogUtils.warn("vbutton_6.0.0.5_VButton", "setNightMode error:" + e);
        }
        shouldAutoUpdateColor = preNightMode > 0;
    }

    /**
     * 设置暂停状态
     */
    public void setPauseDownLoad(boolean pause) {
        // The animating flag is set directly here; setProgress clears it and sets it again only on
        // completion.
        if (state != null) {
            state.animating = pause;
        }
    }

    /**
     * Stores progress in textScale for onDraw's download branch and redraws; reaching 1 completes
     * the download.
     */
    public void setProgress(float progress) {
        if (state != null) {
            state.animating = false;
            state.textScale = progress;
            if (LogUtils.DEBUG) {
                LogUtils.debug("vbutton_6.0.0.5", state.textView.getText() + "----setProgress\uff1a" + state.textScale);
            }
            // Completion: values at or above 1 are clamped to 1, animating is set, the completion
            // label is announced to touch-exploration users and pending handler work is dropped.
            // For example 1.2 is drawn as a full track.
            if (state.textScale >= 1.0f) {
                state.animating = true;
                if (VButtonStyleHelper.isTouchExplorationEnabled(state.context)) {
                    if (TextUtils.isEmpty(state.stateLabel)) {
                        state.rootView.announceForAccessibility(JsonParser.getString(state.context, R.string.torviria_accessibility_download_complete));
                    } else {
                        state.rootView.announceForAccessibility(state.stateLabel);
                    }
                }
                state.textScale = 1.0f;
                if (state.handler != null) {
                    state.handler.removeCallbacksAndMessages(null);
                }
            }
            state.rootView.invalidate();
        }
    }

    public void setSelectedMultipleAccess(boolean multipleAccess) {
        state.measured = multipleAccess;
    }

    /**
     * A nightMode above 0 turns on colour reloads on configuration changes; 0 or below turns them
     * off.
     */
    public void setShouldAutoUpdateColor(int nightMode) {
        shouldAutoUpdateColor = nightMode > 0;
    }

    /**
     * updateStateButton applies the selected or normal state-button colours after the flag
     * changes.
     */
    public void setStateDefaultSelected(boolean selected) {
        state.selected = selected;
        state.updateStateButton();
    }

    /**
     * fillColorCache follows the new stroke colour, so a later configuration change compares this
     * colour, not the XML one, with the main colour.
     */
    public void setStrokeColor(int color) {
        if (state.strokeColor != color) {
            state.strokeColor = color;
            state.fillColorCache = color;
            state.rootView.invalidate();
        }
    }

    /**
     * fillAlpha (inset and release target) and fontScaleFactor (paint width) are updated together,
     * so the outline and its inset stay in step.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (state.fillAlpha != strokeWidth) {
            state.fillAlpha = strokeWidth;
            state.fontScaleFactor = strokeWidth;
            state.rootView.invalidate();
        }
    }

    /**
     * ensureSubTextView runs first so the weight can be applied even before any subtitle text is
     * set.
     */
    public void setSubFontWeight(int weight) {
        state.ensureSubTextView();
        if (state.subTextView != null) {
            AtomizationUtil.setFontWeight(state.subTextView, weight);
        }
    }

    public void setSubText(CharSequence text) {
        state.setSubTitle(text);
    }

    /**
     * The colour is kept in subTextColor as well as applied to the subtitle view.
     */
    public void setSubTextColor(int color) {
        state.ensureSubTextView();
        state.subTextColor = color;
        if (state.subTextView != null) {
            state.subTextView.setTextColor(color);
        }
    }

    public void setText(CharSequence text) {
        state.setButtonText(text);
    }

    public void setTextMaxHeight(int height) {
        if (state.textView != null) {
            state.textView.setMaxHeight(height);
        }
    }

    /**
     * Writes the same pressedFactor field as setMaxWidth; it takes effect at the next measure,
     * since no layout is requested here.
     */
    public void setTextMaxWidth(int pixels) {
        state.pressedFactor = pixels;
    }

    /**
     * textSize is stored in pixels through sp2px.
     */
    public void setTextSize(float size) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
        if (state != null) {
            state.textSize = JsonParser.sp2px(state.context, size);
        }
    }

    public void setIcon(int drawableId) {
        state.setIconResource(drawableId);
    }

    public void setIcon(Drawable drawable) {
        state.setIconDrawable(drawable);
    }

    @Deprecated
    public void setMaxWidth(int maxWidth) {
        state.pressedFactor = maxWidth;
    }

    /**
     * Only stores the cap; onMeasure applies it on the next layout pass.
     */
    public void setMaxWidth(float maxWidth) {
        state.pressedFactor = maxWidth;
    }

    public void setTextColor(int color) {
        state.setTextColor(color);
    }

    /**
     * The list is kept in two fields: selectedStateColor for getDefaultTextColorList, and
     * selectedStrokeColor, which onDraw applies ahead of currentTextColor for draw types 1, 3 and
     * 4.
     */
    public void setTextColor(ColorStateList colorList) {
        state.selectedStateColor = colorList;
        state.selectedStrokeColor = colorList;
        VButtonStyleHelper.setTextColorStateList(state.textView, colorList);
    }
}
