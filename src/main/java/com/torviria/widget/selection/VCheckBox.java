/*
 * Shows a check box whose button is either a state list built from tinted vector drawables chosen
 * by typeId, or a drawable looked up among system resources. The constructor reads style
 * attributes and decides once, through useSystemCheckBox, which of the two modes to use; most
 * later methods do nothing in the system mode. In the vector mode the current* colors are what
 * updateButtonDrawable paints into the static and animated vectors, and the color callbacks of
 * VThemeIconUtils.ISystemColorRom14 change them and rebuild the button. The default* colors hold
 * styled or setter values that setViewDefaultColor restores. Check animations are loaded lazily on
 * the first focused setChecked, and onDraw and onMeasure place the button and text themselves.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import com.torviria.core.utils.VCompatUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.core.utils.SystemColorUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import checkbox.DefaultRepo;
import checkbox.LegacyStyleRepo;
import checkbox.LocateResponseListener;
import checkbox.MultiStatusChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

import resources.JsonParser;
import support.AppUtils;

/**
 * Receives system color callbacks through ISystemColorRom14; each callback edits the current*
 * colors and calls updateButtonDrawable only when a value actually changes.
 */
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Gates the string building in logState and setChecked, so release builds skip that work.
     */
    public static final boolean DEBUG = LogUtils.DEBUG;
    // 默认跟随系统版本控件样式
    public static final int DEFAULT_COMPAT_TYPE = -1;
    // 使用当前版本组件样式
    public static final int COMPAT_LATEST = 10;
    // 向下兼容到ROM11版本样式
    public static final int COMPAT_TO_ROM11 = 20;

    /**
     * Decided once in the constructor; when true the button is a system drawable and the tinting,
     * system-color and animation paths return early.
     */
    public boolean useSystemCheckBox = false;

    // ====== 兼容性控制 ========
    public int compatType = DEFAULT_COMPAT_TYPE; // 兼容类型（使用常量）
    /**
     * True only when the style does not disable the global theme and a global theme is applied; in
     * the constructor it selects the system mode unless the latest style is forced.
     */
    public boolean globalThemeFlag = false;
    // ============

    public DefaultRepo styleConfig;

    /**
     * Styled or setter-supplied colors; setViewDefaultColor copies them back into the current*
     * fields, and the ROM callbacks reset the frame color from here.
     */
    public int defaultCheckBackgroundColor;
    public int defaultCheckFrameColor;
    public int defaultCheckTickColor;
    /**
     * Colors actually written into the drawables by applyFrameTints, applyTintColors and
     * applyTintPairs; changed only by the constructor and the color callbacks.
     */
    public int currentCheckBackgroundColor;
    public int currentCheckFrameColor;
    public int currentCheckTickColor;
    /**
     * Passed to SelectionColorUtils.applySystemColor; when false, configuration and visibility
     * changes do not reapply system color.
     */
    public boolean followSystemColor = true;
    /**
     * Set by setVButtonDrawable; while true, system color is not reapplied on configuration or
     * visibility changes and onMeasure does not shrink the view.
     */
    public boolean customButtonDrawable;
    /**
     * Set by setVBackgroundDrawable; while true updateButtonDrawable keeps the background instead
     * of clearing it.
     */
    public boolean customBackground;
    /**
     * Once set, toggle() no longer changes the checked state.
     */
    public boolean hasMultiStatusListener;
    // 多选状态，固定为未选中(30)
    public final int multiStatus = 30;
    /**
     * Cached layout for the centered-text path of onDraw; rebuilt only when it is null or the text
     * differs from lastText.
     */
    public StaticLayout textLayout;
    public CharSequence lastText;
    /**
     * Reused by getLineBounds on every draw so onDraw allocates no Rect.
     */
    public final Rect textBounds = new Rect();
    /**
     * The last button drawable installed by this class; onMeasure reads its intrinsic size.
     */
    public Drawable lastButtonDrawable;

    // 样式类型：默认普通样式
    public int typeId = 0;
    // 默认样式 VCheckBox_Default
    public final int defaultStyle;


    /**
     * Filled in the constructor only when the styled color differs from the library default color;
     * otherwise left at 0.
     */
    public int backgroundResId;
    public int frameResId;
    public int tickResId;

    /**
     * Resolves resources for the running ROM version; every resource, color and string lookup in
     * this class goes through it.
     */
    public final ContextBridge resBridge;
    /**
     * Null until loadAnimRes runs, so state drawables built before that have no transitions.
     */
    public AnimatedVectorDrawable checkAnimDrawable, uncheckAnimDrawable;
    /**
     * Enabled-state check and uncheck vectors loaded for typeId in the constructor.
     */
    public VectorDrawable onVectorDrawable, offVectorDrawable;
    /**
     * Disabled-state versions derived from the vectors above; they receive the same tint flags as
     * their enabled versions.
     */
    public Drawable onDrawable, offDrawable;

    /**
     * Order matters: the bridge must exist before the typed array is read, the mode must be
     * decided before drawables load, and the button must be built before system color is applied.
     */
    public VCheckBox(Context context) {
        // Passing the default style as defStyleRes lets the default look apply even though no
        // attribute set is given.
        super(context, null, 0, R.style.VCheckBox_Default);

        // 1. 初始化资源桥接层
        resBridge = ResMapManager.byRomVer(context);
        // 取值：设置默认 默认跟随系统版本
        compatType = DEFAULT_COMPAT_TYPE;
        // Attributes are resolved with a null AttributeSet, so values come only from the default
        // style through the bridge; the array is recycled on both branches below.
        TypedArray typedArray = ResMapManager.obtainTypedArray(resBridge, null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        defaultStyle = R.style.VCheckBox_Default;
        // 2. 初始化默认值
        AppUtils.isCustomFontRom();
        typeId = 0; // 默认普通选择框

        // 3. 获取样式
        if (typedArray.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            // Keeps DEFAULT_COMPAT_TYPE when the attribute is absent.
            compatType = typedArray.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, compatType);
        }
        // 取值：全局主题标志
        globalThemeFlag = (typedArray.hasValue(R.styleable.VCheckBox_Style_checkbox_disable_global_theme) ? !typedArray.getBoolean(R.styleable.VCheckBox_Style_checkbox_disable_global_theme, false) : true) && GlobalThemeUtils.isGlobalThemeApplied(resBridge);

        // 2. 初始化系统样式
        boolean shouldUseSystemStyle = false;
        // Decision order: a forced latest style always keeps vector mode; otherwise the global
        // theme selects system mode, COMPAT_LATEST keeps vector mode, COMPAT_TO_ROM11 selects
        // system mode only below ROM 13, and the default compat type selects system mode when the
        // merged ROM version is below 13. For example, compatType -1 with merged version 12 gives
        // the system check box.
        if (!AppUtils.isForceLatestStyle()) {
            if(globalThemeFlag == true) {
                LogUtils.info("vcheckbox_6.0.0.5","user has set GlobalTheme flag");
                shouldUseSystemStyle = true;
            } else if (compatType == COMPAT_TO_ROM11 || compatType == COMPAT_LATEST) {
                if(compatType == COMPAT_LATEST) {
                    LogUtils.info("vcheckbox_6.0.0.5","user set COMPAT_LATEST");
                } else if(AppUtils.getRomVersion()< 13) {
                    LogUtils.info("vcheckbox_6.0.0.5","user set COMPAT_TO_ROM11");
                    shouldUseSystemStyle = true;
                }
            } else if (AppUtils.getMergedRomVersion(resBridge) < 13) {
                LogUtils.info("vcheckbox_6.0.0.5","compat to mergedRom");
                shouldUseSystemStyle = true;
            }
        }
        useSystemCheckBox = shouldUseSystemStyle;


        if (!useSystemCheckBox) {
            LogUtils.info("vcheckbox_6.0.0.5", "show VCheckBox_vcheckbox_6.0.0.5");
            // The repository supplies per-typeId rows of resource ids and tint flags; merged
            // version 14 or later, or COMPAT_LATEST, picks LocateResponseListener, anything else
            // picks LegacyStyleRepo.
            styleConfig = AppUtils.getMergedRomVersion(resBridge) >= 14 ||
                    compatType == COMPAT_LATEST ?
                    new LocateResponseListener() : new LegacyStyleRepo();
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                followSystemColor = typedArray.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, followSystemColor);
            }
            // VCheckBox_Background
            int defaultBackgroundColor = JsonParser.getColor(resBridge, R.color.torviria_selection_checkbox_background_color_rom13_5);
            // Without this attribute defaultCheckBackgroundColor keeps its field value before the
            // comparison below.
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                defaultCheckBackgroundColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, defaultBackgroundColor);
            }
            // 判断是背景色还是drawable
            if (defaultCheckBackgroundColor == defaultBackgroundColor) {
                // A styled color equal to the library default is replaced by the theme color; a
                // differing one keeps its color and its resource id is recorded.
                defaultCheckBackgroundColor = SelectionColorUtils.getThemeColor(resBridge);
            } else {
                backgroundResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }

            // VCheckBox_Frame
            currentCheckBackgroundColor = defaultCheckBackgroundColor;
            int defaultFrameColor = JsonParser.getColor(resBridge, R.color.torviria_selection_checkbox_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                defaultCheckFrameColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, defaultFrameColor);
            }
            // 判断是背景色还是drawable
            if (defaultCheckFrameColor != defaultFrameColor) {
                frameResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
            }
            currentCheckFrameColor = defaultCheckFrameColor;
            // VCheckBox_Tick
            int defaultTickColor = JsonParser.getColor(resBridge, R.color.torviria_selection_checkbox_tick_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                defaultCheckTickColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, defaultTickColor);
            }
            // 判断是背景色还是drawable
            if (defaultCheckTickColor != defaultTickColor) {
                tickResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
            }
            currentCheckTickColor = defaultCheckTickColor;
            // Adds start padding only when the style gives none and there is text to separate from
            // the button; tablets read a separate dimension.
            if (!typedArray.hasValue(R.styleable.VCheckBox_Style_android_paddingStart) && !TextUtils.isEmpty(getText())) {
                boolean isTablet = AppUtils.isDeviceType("tablet");
                int pad = isTablet ? R.dimen.torviria_vcheckbox_pad_text_padding_start_rom13_0 : R.dimen.torviria_vcheckbox_text_padding_start_rom13_0;
                int paddingStart = JsonParser.getDimensionPixelSize(resBridge, pad);
                setPaddingRelative(paddingStart, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            }
            // Recycled here because nothing below reads attributes; the system branch recycles its
            // own copy at the top.
            typedArray.recycle();

            // Each row is indexed as 0 checked vector, 1 unchecked vector, 2 check animation, 3
            // uncheck animation; loadAnimRes reads indexes 2 and 3.
            int[] resIds = styleConfig.getResIds()[typeId];
            onVectorDrawable = AppUtils.getVectorDrawable(resBridge, defaultStyle, resIds[0]);
            // Disabled variants are created before the first tint pass so updateButtonDrawable
            // tints them together with the enabled vectors.
            onDrawable = AppUtils.createDisabledDrawable(onVectorDrawable);
            offVectorDrawable = AppUtils.getVectorDrawable(resBridge, defaultStyle, resIds[1]);
            offDrawable = AppUtils.createDisabledDrawable(offVectorDrawable);
            // Builds the state list with current colors and no transitions, since the animations
            // are not loaded yet.
            updateButtonDrawable();
            SelectionColorUtils.applySystemColor(resBridge, followSystemColor, this, 0);
            // Seeds the cache key that onDraw compares before rebuilding textLayout.
            lastText = getText();

            logState("after initOrFillCheckBoxDrawable");
        } else {
            // 直接使用系统样式的checkbox
            LogUtils.info("vcheckbox_6.0.0.5", "ShowSysCheckBox_vcheckbox_6.0.0.5");
            typedArray.recycle();
            // When no system drawable is found the check box keeps whatever button drawable the
            // base class set up.
            Drawable sysCheckDrawable = getSysCheckDrawable();
            if (sysCheckDrawable != null) {
                setButtonDrawable(sysCheckDrawable);
            }
            // Tint and background are cleared so the system drawable draws with its own colors.
            setButtonTintList(null);
            setBackground(null);
            // Recorded so onMeasure can size an empty-text check box to this drawable.
            lastButtonDrawable = sysCheckDrawable;
        }
        // Runs for both modes after the button drawable is settled.
        AppUtils.applyViewStyle(this, 0);
        VCompatUtils.setComponentVersion(this, true, "6.0.0.5");
    }

    /**
     * Expects, when non-empty, at least four drawables in the order enabled checked, enabled
     * unchecked, disabled checked, disabled unchecked; fewer throws IndexOutOfBoundsException. The
     * enabled states get ids 1 and 2 so transitions can refer to them, and the disabled rows with
     * window-focus and focus conditions come before the plain disabled rows because a state list
     * uses the first match.
     */
    public static AnimatedStateListDrawable createCheckStateDrawable(ArrayList<Drawable> resIdDrawables, ArrayList<AnimatedVectorDrawable> animDrawables) {
        AnimatedStateListDrawable stateDrawable = new AnimatedStateListDrawable();
        if (!resIdDrawables.isEmpty()) {
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, resIdDrawables.get(0), 1);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, resIdDrawables.get(1), 2);
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused}, resIdDrawables.get(2));
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused}, resIdDrawables.get(3));
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused}, resIdDrawables.get(2));
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused}, resIdDrawables.get(3));
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, resIdDrawables.get(3));
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, resIdDrawables.get(2));
        }
        if (animDrawables != null && !animDrawables.isEmpty()) {
            // animDrawables[0] plays from checked (1) to unchecked (2) and [1] from unchecked to
            // checked; updateButtonDrawable passes uncheck then check to match. Neither transition
            // is reversible.
            stateDrawable.addTransition(1, 2, animDrawables.get(0), false);
            stateDrawable.addTransition(2, 1, animDrawables.get(1), false);
        }
        return stateDrawable;
    }

    /**
     * Picks a drawable name by typeId and falls back to the plain check drawable, then to a
     * generic check drawable; a typeId outside 0 to 6 goes straight to the fallbacks. Returns null
     * when no lookup finds an id.
     */
    private Drawable getSysCheckDrawable() {
        int resId = 0;
        switch (typeId) {
            case 0:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
                break;
            case 1:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_part_all_light", "drawable", "vivo");
                break;
            case 2:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_part_none_light", "drawable", "vivo");
                break;
            case 3:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_all_none_picture_light", "drawable", "vivo");
                break;
            case 4:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_part_all_picture_light", "drawable", "vivo");
                break;
            case 5:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_part_none_picture_light", "drawable", "vivo");
                break;
            case 6:
                resId = resBridge.getResources().getIdentifier("vigour_btn_check_dialog_light", "drawable", "vivo");
                // With a global theme and no dialog drawable, a bitmap state list is built
                // instead; any exception, such as a missing bitmap, is logged and the fallback
                // lookups below run.
                if (globalThemeFlag && typeId == 6 && resId == 0) {
                    try {
                        return createBitmapCheckDrawable();
                    } catch (Exception e) {
                        LogUtils.error("vcheckbox_6.0.0.5", "getSysCheckDrawable error = " + e.toString());
                    }
                }
                break;
        }
        if (resId == 0) {
            resId = resBridge.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
        }
        if (resId == 0) {
            resId = resBridge.getResources().getIdentifier("btn_check", "drawable", "vivo");
        }
        if (resId > 0) {
            return resBridge.getDrawable(resId);
        }
        return null;
    }

    /**
     * Loads the four bitmaps in the order createCheckStateDrawable expects and passes no
     * animations, so state changes switch images without a transition.
     */
    public final AnimatedStateListDrawable createBitmapCheckDrawable() {
        Drawable onDrawable = loadScaledBitmapDrawable(GlobalThemeUtils.getIdentifier(resBridge, "vigour_btn_check_on_normal_light", "drawable", "vivo"));
        Drawable offDrawable = loadScaledBitmapDrawable(GlobalThemeUtils.getIdentifier(resBridge, "vigour_btn_check_off_normal_light", "drawable", "vivo"));
        Drawable onDisableDrawable = loadScaledBitmapDrawable(GlobalThemeUtils.getIdentifier(resBridge, "vigour_btn_check_on_disable_light", "drawable", "vivo"));
        Drawable offDisableDrawable = loadScaledBitmapDrawable(GlobalThemeUtils.getIdentifier(resBridge, "vigour_btn_check_off_disable_light", "drawable", "vivo"));
        ArrayList<Drawable> resIdDrawables = new ArrayList<>();
        resIdDrawables.add(onDrawable);
        resIdDrawables.add(offDrawable);
        resIdDrawables.add(onDisableDrawable);
        resIdDrawables.add(offDisableDrawable);
        return createCheckStateDrawable(resIdDrawables, null);
    }

    /**
     * The bottom edge is the clamped top plus the height, so a negative top moves the whole
     * drawable down to 0. With center gravity the drawable and text are centered together: width
     * 300, drawable 60 and text 120 give start 60 and end 120; otherwise the drawable sits at the
     * start edge, 0 to drawableWidth in LTR and width minus drawableWidth to width in RTL,
     * ignoring padding.
     */
    public final void drawCheckDrawable(Canvas canvas, Drawable checkDrawable, int drawableHeight, int drawableWidth, int top) {
        int top2;
        top2 = Math.max(top, 0) + drawableHeight;
        int layoutDirection;
        int start;
        int end;
        if (getGravity() == Gravity.CENTER) {
            Paint textPaint = getPaint();
            start = (int) (getWidth() - checkDrawable.getIntrinsicWidth() - textPaint.measureText(getText().toString())) / 2;
            end = start + checkDrawable.getIntrinsicWidth();
        } else {
            layoutDirection = getLayoutDirection();
            int paddingStart = 0;
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                paddingStart = getWidth() - drawableWidth;
            }
            start = paddingStart;
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                end = getWidth();
            } else {
                end = drawableWidth;
            }
        }
        checkDrawable.setBounds(start, Math.max(top, 0), end, top2);
        checkDrawable.draw(canvas);
    }

    /**
     * Scales each axis to a 24dp square independently, so aspect ratio is not kept: a 48 by 36
     * bitmap with a 72 px target gets factors 1.5 and 2.0. A failed decode gives a null bitmap and
     * a NullPointerException, which getSysCheckDrawable catches.
     */
    public final BitmapDrawable loadScaledBitmapDrawable(int resId) {
        int size = JsonParser.dp2Px(24.0f);
        Bitmap bitmap = BitmapFactory.decodeResource(resBridge.getResources(), resId);
        Matrix matrix = new Matrix();
        float targetSize = (float) size * 1.0F;
        matrix.postScale(targetSize / (float) bitmap.getWidth(), targetSize / (float) bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(resBridge.getResources(), bitmap);
    }

    /**
     * Runs only in vector mode and only when the current button is an AnimatedStateListDrawable;
     * the null check on checkAnimDrawable makes loading happen once per instance.
     */
    public final void loadAnimRes() {
        if (!useSystemCheckBox) {
            if (getButtonDrawable() instanceof AnimatedStateListDrawable) {
                AnimatedStateListDrawable stateListDrawable = (AnimatedStateListDrawable) getButtonDrawable();
                if (checkAnimDrawable == null) {
                    // 首次需要时才加载动画资源
                    int[] animRes = styleConfig.getResIds()[typeId];
                    checkAnimDrawable = AppUtils.getAnimatedVectorDrawable(resBridge, defaultStyle, animRes[2]);
                    uncheckAnimDrawable = AppUtils.getAnimatedVectorDrawable(resBridge, defaultStyle, animRes[3]);
                    // Tints are applied before the transitions are added so the first animation
                    // already uses the current colors.
                    applyAnimTints(styleConfig.getCheckAnimTintFlags()[typeId], styleConfig.getCheckAnimPairTintFlags()[typeId], styleConfig.getUncheckAnimTintFlags()[typeId], styleConfig.getUncheckAnimPairTintFlags()[typeId]);

                    // Adds the transitions to the drawable already installed; later rebuilds by
                    // updateButtonDrawable include them from the fields.
                    stateListDrawable.addTransition(2, 1, checkAnimDrawable, false);
                    stateListDrawable.addTransition(1, 2, uncheckAnimDrawable, false);
                }
            }
            if (DEBUG) {
                LogUtils.debug("vcheckbox_6.0.0.5", "loadAnimRes end type id:" + typeId);
            }
        }
    }

    public final void logState(String from) {
        if (DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(from);
            stringBuilder.append(" mCurrentCheckBackgroundColor:");
            stringBuilder.append(Integer.toHexString(currentCheckBackgroundColor));
            stringBuilder.append(" mDefaultCheckBackgroundColor:");
            stringBuilder.append(Integer.toHexString(defaultCheckBackgroundColor));
            stringBuilder.append(" mCurrentCheckFrameColor:");
            stringBuilder.append(Integer.toHexString(currentCheckFrameColor));
            stringBuilder.append(" mDefaultCheckFrameColor:");
            stringBuilder.append(Integer.toHexString(defaultCheckFrameColor));
            stringBuilder.append(" mCurrentCheckTickColor:");
            stringBuilder.append(Integer.toHexString(currentCheckTickColor));
            stringBuilder.append(" mDefaultCheckTickColor:");
            stringBuilder.append(Integer.toHexString(defaultCheckTickColor));
            stringBuilder.append(" mFollowSystemColor:");
            stringBuilder.append(followSystemColor);
            stringBuilder.append(" text:");
            stringBuilder.append(getText());
            stringBuilder.append(" hash:");
            stringBuilder.append(hashCode());
            stringBuilder.append(" typeId:");
            stringBuilder.append(typeId);
            LogUtils.debug("vcheckbox_6.0.0.5", stringBuilder.toString());
        }
    }

    /**
     * The four flag arrays come from the repository row for typeId; a null array or an unloaded
     * animation skips that pass, so this is harmless before loadAnimRes.
     */
    public final void applyAnimTints(boolean[] onResIds, boolean[] onResIdDs, boolean[] offResIds, boolean[] offResIdDs) {
        // 为勾选/取消勾选动画着色
        if (onResIds != null && checkAnimDrawable != null) {
            applyTintColors(checkAnimDrawable, onResIds);
        }
        if (onResIdDs != null && checkAnimDrawable != null) {
            applyTintPairs(checkAnimDrawable, onResIdDs);
        }
        if (offResIds != null && uncheckAnimDrawable != null) {
            applyTintColors(uncheckAnimDrawable, offResIds);
        }
        if (offResIdDs != null && uncheckAnimDrawable != null) {
            applyTintPairs(uncheckAnimDrawable, offResIdDs);
        }
    }

    public int getCurrentCheckMultiStatus() {
        return multiStatus;
    }

    public int getCurrentTypeId() {
        return useSystemCheckBox ? -1 : typeId;
    }

    /**
     * Flag indexes are 0 background, 1 frame, 2 tick and 3 an extra tick layer whose key depends
     * on the tick fill style; the array needs at least four entries. For example
     * {true,false,true,false} tints only the background and tick names.
     */
    public final void applyTintColors(Drawable drawable, boolean[] values) {
        if (values == null) {
            return;
        }
        HashMap<String, Object> tints = new HashMap<>();
        if (values[0]) {
            tints.put("CHECK_BOX_BACKGROUND", currentCheckBackgroundColor);
        }
        if (values[1]) {
            tints.put("CHECK_BOX_FRAME", currentCheckFrameColor);
        }
        if (values[2]) {
            tints.put("CHECK_BOX_TICK", currentCheckTickColor);
        }
        if (!AppUtils.isTickFillStyle(resBridge)) {
            if (values[3]) {
                tints.put("CHECK_BOX_TICK_STROKE", currentCheckTickColor);
            }
        } else {
            if (values[3]) {
                tints.put("CHECK_BOX_TICK_1", currentCheckTickColor);
            }
        }

        AppUtils.setAnimatedVectorColors(drawable, tints);
        tints.clear();
    }

    /**
     * Sets start and end colors for animated color changes: the background animates from
     * background to frame color, the frame the reverse, and the tick keeps one color. Only the
     * first three flags are read, and values must not be null since callers check it.
     */
    public final void applyTintPairs(Drawable drawable, boolean[] values) {
        HashMap<String, Object> tints = new HashMap<>();
        if (values[0]) {
            tints.put("CHECK_BOX_BACKGROUND", new Pair<>(currentCheckBackgroundColor, currentCheckFrameColor));
        }
        if (values[1]) {
            tints.put("CHECK_BOX_FRAME", new Pair<>(currentCheckFrameColor, currentCheckBackgroundColor));
        }
        if (values[2]) {
            tints.put("CHECK_BOX_TICK", new Pair<>(currentCheckTickColor, currentCheckTickColor));
        }
        AppUtils.setAnimatedVectorColorPairs(drawable, tints);
        tints.clear();
    }

    /**
     * Same flag layout as applyTintColors but for static vectors; in the stroke style index 3
     * tints the frame stroke with the frame color rather than a tick stroke.
     */
    public final void applyFrameTints(Drawable drawable, boolean[] values) {
        HashMap<String, Object> tints = new HashMap<>();
        if (values[0]) {
            tints.put("CHECK_BOX_BACKGROUND", currentCheckBackgroundColor);
        }
        if (values[1]) {
            tints.put("CHECK_BOX_FRAME", currentCheckFrameColor);
        }
        if (values[2]) {
            tints.put("CHECK_BOX_TICK", currentCheckTickColor);
        }
        if (!AppUtils.isTickFillStyle(resBridge)) {
            if (values[3]) {
                tints.put("CHECK_BOX_FRAME_STROKE", currentCheckFrameColor);
            }
        } else {
            if (values[3]) {
                tints.put("CHECK_BOX_TICK_1", currentCheckTickColor);
            }
        }
        AppUtils.setVectorColors(drawable, tints);
        tints.clear();
    }

    /**
     * Tints all drawables with the current colors, then replaces the button with a new state list;
     * in system mode it does nothing.
     */
    public final void updateButtonDrawable() {

        if (!useSystemCheckBox) {
            // 以下矢量drawable修改
            AnimatedStateListDrawable animStateDrawable;
            boolean[] selectResIds = styleConfig.getCheckedTintFlags()[typeId];
            boolean[] unSelectResIds = styleConfig.getUncheckedTintFlags()[typeId];
            if (selectResIds != null && onVectorDrawable != null) {
                applyFrameTints(onVectorDrawable, selectResIds);
                // The disabled drawable is tinted with the same flags so enabled and disabled
                // states stay in the same colors.
                applyFrameTints(onDrawable, selectResIds);
            }
            if (unSelectResIds != null && offVectorDrawable != null) {
                applyFrameTints(offVectorDrawable, unSelectResIds);
                applyFrameTints(offDrawable, unSelectResIds);
            }
            // 动画资源着色
            applyAnimTints(styleConfig.getCheckAnimTintFlags()[typeId], styleConfig.getCheckAnimPairTintFlags()[typeId], styleConfig.getUncheckAnimTintFlags()[typeId], styleConfig.getUncheckAnimPairTintFlags()[typeId]);
            VectorDrawable onVector = onVectorDrawable;
            VectorDrawable offVector = offVectorDrawable;
            Drawable onDrawable = this.onDrawable;
            Drawable offDrawable = this.offDrawable;
            AnimatedVectorDrawable animDrawable1 = uncheckAnimDrawable;
            AnimatedVectorDrawable animDrawable2 = checkAnimDrawable;
            ArrayList<Drawable> resIdDrawables = new ArrayList<>();
            ArrayList<AnimatedVectorDrawable> animDrawables = new ArrayList<>();
            // Transitions are added only when both animations are loaded, so the pair is never
            // half-filled.
            if (animDrawable1 != null && animDrawable2 != null) {
                animDrawables.add(animDrawable1);
                animDrawables.add(animDrawable2);
            }
            // All four static drawables are required; otherwise no new state list is made and the
            // installed button is kept.
            if (onVector != null && offVector != null && onDrawable != null && offDrawable != null) {
                resIdDrawables.add(onVector);
                resIdDrawables.add(offVector);
                resIdDrawables.add(onDrawable);
                resIdDrawables.add(offDrawable);
                if (animDrawables.isEmpty()) {
                    animStateDrawable = createCheckStateDrawable(resIdDrawables, null);
                } else {
                    animStateDrawable = createCheckStateDrawable(resIdDrawables, animDrawables);
                }
            } else {
                animStateDrawable = null;
            }

            if (animStateDrawable != null) {
                setButtonDrawable(animStateDrawable);
                setButtonTintList(null);
                // A background set through setVBackgroundDrawable survives rebuilds; any other
                // background is removed.
                if (!customBackground) {
                    setBackground(null);
                }
                lastButtonDrawable = animStateDrawable;
            }
            // Clearing the lists does not affect the state list, which keeps its own references to
            // the drawables.
            resIdDrawables.clear();
            animDrawables.clear();
        }
    }

    /**
     * Reapplies system color after a configuration change in vector mode, unless a custom button
     * drawable is set or following system color is off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!useSystemCheckBox) {
            if (followSystemColor) {
                if (!customButtonDrawable) {
                    SelectionColorUtils.applySystemColor(resBridge, true, this, 0);
                }
            }
        }
    }

    /**
     * Two drawing paths: with center-vertical gravity and text, this method draws both the button
     * and a cached StaticLayout itself and returns; in any other case with text it defers to the
     * base class, and without text it draws only the button.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        AppUtils.setupCanvas(canvas);
        Drawable checkDrawable = getButtonDrawable();
        if (checkDrawable != null) {
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = checkDrawable.getIntrinsicHeight();
            final int drawableWidth = checkDrawable.getIntrinsicWidth();

            float top = 0;
            // Top gravity keeps top at 0 and bottom gravity puts the drawable on the bottom edge.
            if (verticalGravity != Gravity.CENTER_VERTICAL) {
                if (verticalGravity == Gravity.BOTTOM) {
                    top = getHeight() - drawableHeight;
                }
            } else {
                if (!TextUtils.isEmpty(getText())) {
                    TextPaint textPaint = getPaint();
                    // Rebuilt only when missing or when the text changed since the last build.
                    if (textLayout == null || !getText().equals(lastText)) {
                        // Text width is the view width minus paddings and the drawable, clamped so
                        // narrow views do not pass a negative width.
                        int textWidth = getWidth() - getPaddingStart() - getPaddingEnd() - drawableWidth;
                        textWidth = Math.max(textWidth, 0);
                        textLayout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), textPaint, textWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier()).setIncludePad(getIncludeFontPadding()).setUseLineSpacingFromFallbacks(isFallbackLineSpacing()).setBreakStrategy(getBreakStrategy()).setHyphenationFrequency(getHyphenationFrequency()).setJustificationMode(getJustificationMode()).setMaxLines(getMaxLines()).build();
                        lastText = getText();
                    }
                    getLineBounds(0, textBounds);
                    Paint.FontMetrics metrics = textPaint.getFontMetrics();
                    // basePos is the distance from the font's top line to the vertical middle of
                    // the glyphs, used to line up the text middle with the drawable middle.
                    float basePos = (metrics.descent + metrics.ascent) / 2.0f - metrics.top;
                    // 1行时勾选框在控件中垂直居中；多行时根据顶部内边距与首行文字计算勾选框位置，top为文字的纵向偏移
                    float drawableTop;
                    // One line: the drawable is centered and the text is shifted so their middles
                    // meet; height 100, drawable 40 and basePos 12 give drawableTop 30 and top 38.
                    // Several lines: the drawable centers on the first line when that fits below
                    // the top padding, else it sits at the padding and the text moves; padding 10,
                    // drawable 40 and basePos 12 give drawableTop 10 and top 18.
                    if (getLineCount() <= 1) {
                        drawableTop = (getHeight() - drawableHeight) / 2.0f;
                        top = drawableHeight / 2.0f + drawableTop - basePos;
                    } else {
                        float halfHeight = drawableHeight / 2.0f;
                        if (basePos >= getPaddingTop() + halfHeight) {
                            drawableTop = basePos - halfHeight;
                        } else {
                            drawableTop = getPaddingTop();
                            top = halfHeight + drawableTop - basePos;
                        }
                    }

                    int drawTop = Math.round(drawableTop);
                    String lang=resBridge.getResources().getConfiguration().locale.getLanguage();
                    //此处进行兼容，部分中文字体在垂直方向不是居中的，所以需要向上偏移一点
                    int baselineY = AppUtils.isCustomFontRom() && TextUtils.equals(lang, "zh") ? Math.round(top - getTextSize() / 14.0f) : Math.round(top);
                    drawCheckDrawable(canvas, checkDrawable, drawableHeight, drawableWidth, drawTop);
                    if (textLayout != null) {
                        textPaint.setColor(getCurrentTextColor());
                        textPaint.setTextSize(getTextSize());
                        int textStart;
                        int left;
                        // In RTL the text starts at the end padding measured from the left; in LTR
                        // it starts after the drawable plus the start padding.
                        if (getLayoutDirection() != View.LAYOUT_DIRECTION_LTR) {
                            textStart = getPaddingEnd();
                        } else {
                            left = drawableWidth;
                            textStart = left + getPaddingStart();
                        }
                        canvas.save();
                        canvas.translate(textStart, baselineY);
                        textLayout.draw(canvas);
                        canvas.restore();
                    }
                    // Returning here keeps the base class from drawing the text a second time.
                    return;
                }
                // Center-vertical gravity with no text centers the drawable alone.
                top = (getHeight() - drawableHeight) / 2.0f;
            }
            if (!TextUtils.isEmpty(getText())) {
                super.onDraw(canvas);
                return;
            }
            int drawTop = Math.round(top);
            drawCheckDrawable(canvas, checkDrawable, drawableHeight, drawableWidth, drawTop);
        }
    }

    /**
     * A multiStatus of 20 adds a labelled click action and 10 adds an all-selected state
     * description on API 30 and above.
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        final ContextBridge resources = resBridge;
        if (multiStatus == 20) {
            final int resId = JsonParser.getStringIdentifier(resources, "selectAll");
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, JsonParser.getString(resources, resId)));
        } else if (multiStatus == 10 && Build.VERSION.SDK_INT >= 30) {
            info.setStateDescription(JsonParser.getString(resources, R.string.torviria_checkbox_accessibility_all_selected_rom13_0));
        }
    }

    /**
     * Shrinks the view to the drawable's intrinsic size only when neither dimension is exact,
     * there is no custom background or button, no text and no background, and the measured height
     * exceeds the drawable height: a 48 by 48 measure with a 24 by 24 drawable becomes 24 by 24.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            if (widthMode != MeasureSpec.EXACTLY) {
                if (!customBackground && !customButtonDrawable) {
                    if (this.lastButtonDrawable != null) {
                        int drawableHeight = this.lastButtonDrawable.getIntrinsicHeight();
                        if (TextUtils.isEmpty(this.getText())) {
                            if (this.getBackground() == null) {
                                if (this.getMeasuredHeight() > drawableHeight) {
                                    this.setMeasuredDimension(this.lastButtonDrawable.getIntrinsicWidth(), this.lastButtonDrawable.getIntrinsicHeight());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Becoming visible reapplies system color under the same conditions as a configuration change.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logState("onVisibilityChanged visibility:" + visibility);
        if (!useSystemCheckBox) {
            if (visibility == VISIBLE) {
                if (followSystemColor) {
                    if (!customButtonDrawable) {
                        SelectionColorUtils.applySystemColor(resBridge, true, this, 0);
                    }
                }
            }
        }
    }

    /**
     * Changes only the default color; applySystemColor decides which color the current field and
     * drawables end up with.
     */
    public void setCheckBackgroundColor(int backgroundColor) {
        logState("setCheckBackgroundColor");
        if (!useSystemCheckBox) {
            defaultCheckBackgroundColor = backgroundColor;
            SelectionColorUtils.applySystemColor(resBridge, followSystemColor, this, 0);
        }
    }

    public void setCheckFrameColor(int frameColor) {
        if (!useSystemCheckBox) {
            defaultCheckFrameColor = frameColor;
            SelectionColorUtils.applySystemColor(resBridge, followSystemColor, this, 0);
        }
    }

    /**
     * Only the fact that a listener was supplied is recorded, and it turns toggle() into a no-op.
     */
    public void setCheckMultiStatusChangeListener(MultiStatusChangeListener multiStatusListener) {
        hasMultiStatusListener = true;
    }

    public void setCheckTickColor(int tickColor) {
        if (!useSystemCheckBox) {
            defaultCheckTickColor = tickColor;
            SelectionColorUtils.applySystemColor(resBridge, followSystemColor, this, 0);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Animations load only when the view is enabled and its window has focus, so a check made
        // before focus switches state without an animation.
        if (null != resBridge && defaultStyle != 0 && this.isEnabled()) {
            boolean isFocused = super.hasWindowFocus();
            if (isFocused) {
                loadAnimRes();
            }
        }
        // Local status: typeIds 0, 3 and 6 map checked to 10 and unchecked to 30; 1 and 4 map to
        // 10 and 20; 2 and 5 map to 20 and 30. For example typeId 1 unchecked gives 20; an unknown
        // typeId stays 30.
        int multiStatus = 30;
        switch (typeId) {
            case 0:
            case 3:
            case 6:
                if (checked) {
                    multiStatus = 10;
                } else {
                    multiStatus = 30;
                }
                break;
            case 1:
            case 4:
                if (checked) {
                    multiStatus = 10;
                } else {
                    multiStatus = 20;
                }
                break;
            case 2:
            case 5:
                if (checked) {
                    multiStatus = 20;
                } else {
                    multiStatus = 30;
                }
                break;
        }

        // State descriptions need API 30; 10 and 30 look their strings up by name, 20 uses a
        // string of this library.
        if (Build.VERSION.SDK_INT >= 30 && resBridge != null) {
            int resId = -1;
            if (multiStatus == 10) {
                final int id = JsonParser.getStringIdentifier(resBridge, "checked");
                resId = id;
            } else if (multiStatus == 20) {
                resId = R.string.torviria_checkbox_accessibility_part_rom13_0;
            } else if (multiStatus == 30) {
                final int id = JsonParser.getStringIdentifier(resBridge, "not_checked");
                resId = id;
            }
            // The resource lookup is skipped when a name lookup returned 0.
            if(resId > 0) {
                setStateDescription(resBridge.getResources().getString(resId));
            }
        }

        if (DEBUG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setChecked:");
            stringBuilder.append(checked);
            stringBuilder.append(" type:");
            stringBuilder.append(typeId);
            stringBuilder.append(" text:");
            stringBuilder.append(getText());
            stringBuilder.append(" hasWindowFocus():");
            boolean isFocused = super.hasWindowFocus();
            stringBuilder.append(isFocused);
            stringBuilder.append(" hash: ");
            stringBuilder.append(hashCode());
            stringBuilder.append(" windowVisible:");
            stringBuilder.append(getWindowVisibility());
            stringBuilder.append(" visbile:");
            stringBuilder.append(getVisibility());
            stringBuilder.append(" mAllowLoadAnimWithoutFocus:");
            stringBuilder.append(false);
            stringBuilder.append(" mCurrentCheckFrameColor:");
            stringBuilder.append(Integer.toHexString(currentCheckFrameColor));
            stringBuilder.append("  mDefaultCheckFrameColor:");
            stringBuilder.append(Integer.toHexString(defaultCheckFrameColor));
            LogUtils.debug("vcheckbox_6.0.0.5", stringBuilder.toString());
        }

        // Called last so transitions loaded above are in the drawable when the checked state
        // changes.
        super.setChecked(checked);
    }

    /**
     * Stores the flag and applies it at once; in system mode the flag is left unchanged.
     */
    public void setFollowSystemColor(boolean flag) {
        logState("setFollowSystemColor");
        if (!useSystemCheckBox) {
            followSystemColor = flag;
            SelectionColorUtils.applySystemColor(resBridge, flag, this, 0);
        }
    }

    /**
     * Dynamic color mode sets background and tick to 0 and the frame to the system frame color,
     * rebuilding the drawables only when the condition reports a difference.
     */
    @Override
    public final void setMyDynamicColor() {
        int frameColor = SystemColorUtils.getFrameColor();
        if (currentCheckBackgroundColor != 0 || currentCheckFrameColor != frameColor || defaultCheckTickColor != 0) {
            currentCheckBackgroundColor = 0;
            currentCheckFrameColor = frameColor;
            currentCheckTickColor = 0;
            updateButtonDrawable();
        }
        logState("setMyDynamicColor");
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        int frameColor = SystemColorUtils.getFrameColor();
        if (currentCheckBackgroundColor != 0 || currentCheckFrameColor != frameColor || defaultCheckTickColor != 0) {
            currentCheckBackgroundColor = 0;
            currentCheckFrameColor = frameColor;
            currentCheckTickColor = 0;
            updateButtonDrawable();
        }
        logState("setMyDynamicColorNightMode");
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColorValues) {
        // Index 2 of the array becomes the background; the frame returns to its default and the
        // tick color is left unchanged.
        int systemColor = systemColorValues[2];
        if (currentCheckBackgroundColor != systemColor) {
            currentCheckBackgroundColor = systemColor;
            currentCheckFrameColor = defaultCheckFrameColor;
            updateButtonDrawable();
        }
        logState("setSystemColorByDayModeRom14:");
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColorValues) {
        // Same as the day callback, but the background is passed through
        // SelectionColorUtils.toNightModeColor first.
        int systemColor = SelectionColorUtils.toNightModeColor(systemColorValues[2]);
        if (currentCheckBackgroundColor != systemColor) {
            currentCheckBackgroundColor = systemColor;
            currentCheckFrameColor = defaultCheckFrameColor;
            updateButtonDrawable();
        }
        logState("setSystemColorNightModeRom14");
    }

    @Override
    public void setSystemColorRom13AndLess(float value) {
        // Initialization must precede the read, since rom13Color is a static field filled by
        // initRom13Color.
        SelectionColorUtils.initRom13Color();
        int systemColor = SelectionColorUtils.rom13Color;
        if (currentCheckBackgroundColor != systemColor) {
            currentCheckBackgroundColor = systemColor;
            currentCheckFrameColor = defaultCheckFrameColor;
            updateButtonDrawable();
        }
        logState("setSystemColorRom13AndLess");
    }

    /**
     * Passing null clears the flag, so rebuilds clear the background again and onMeasure may
     * shrink the view.
     */
    public void setVBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        customBackground = (drawable != null);
    }

    /**
     * Passing null clears the flag, so system color and onMeasure shrinking resume.
     */
    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        customButtonDrawable = (drawable != null);

    }

    @Override
    public final void setViewDefaultColor() {
        if (currentCheckBackgroundColor != this.defaultCheckBackgroundColor || currentCheckFrameColor != defaultCheckFrameColor || currentCheckTickColor != defaultCheckTickColor) {
            currentCheckBackgroundColor = defaultCheckBackgroundColor;
            currentCheckFrameColor = defaultCheckFrameColor;
            currentCheckTickColor = defaultCheckTickColor;
            updateButtonDrawable();
        }
        logState("setViewDefaultColor");
    }

    @Override
    public final void toggle() {
        if (!hasMultiStatusListener) {
            super.toggle();
        }
    }
}
