/*
 * A radio button that paints its own vector drawables and keeps their colors in step with system
 * theme colors, or falls back to a drawable from the ROM's resources. The constructor decides
 * once, through useSystemRadio, which path to take; when it picks the custom path it loads checked
 * and unchecked vectors and builds an AnimatedStateListDrawable through updateButtonDrawable. The
 * theme callbacks and color setters change the current colors and rebuild that drawable, while
 * setChecked adds transition animations lazily. onDraw and onMeasure place the button and text
 * themselves, and onDraw also draws the text.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VCompatUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.core.utils.SystemColorUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import styles.RadioStyleArrays;

import resources.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import compat.AppUtils;

/**
 * Implements the theme-color callbacks, which all write currentRadioBackgroundColor and
 * currentRadioFrameColor and then repaint through updateButtonDrawable. These are the only places
 * in the class that change those two fields after construction.
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Assigned in the static block at the end of the class; gates the debug logging in logColors,
     * loadAnimations and setChecked.
     */
    public static final boolean DEBUG;
    /**
     * Values for the radio_compat_type style attribute; COMPAT_UNSET is used when the attribute is
     * absent and sends the constructor to the version-limit check.
     */
    public static final int COMPAT_UNSET = -1;
    public static final int COMPAT_LATEST = 10;
    public static final int COMPAT_TO_ROM11 = 20;
    public final ContextBridge contextBridge;
    public boolean followSystemColor = true;
    /**
     * Set only when a custom background color attribute was resolved in the constructor; stays 0
     * otherwise.
     */
    public int backgroundResId;
    public int frameResId;
    /**
     * The vectors and the copies made from them go into the state list as enabled and disabled
     * variants; all four must be non-null for updateButtonDrawable to build anything.
     */
    public VectorDrawable checkedVector = null;
    public VectorDrawable uncheckedVector = null;
    public Drawable checkedDrawable = null;
    public Drawable uncheckedDrawable = null;
    /**
     * Loaded lazily by loadAnimations; both stay null until the first setChecked call made while
     * enabled and window-focused.
     */
    public AnimatedVectorDrawable toCheckedAnim = null;
    public AnimatedVectorDrawable toUncheckedAnim = null;
    public int styleRes = 0;
    /**
     * The default colors are the baseline restored by setViewDefaultColor; the current colors are
     * the ones actually painted into the drawables.
     */
    public int defaultRadioBackgroundColor;
    public int defaultRadioFrameColor;
    public int currentRadioBackgroundColor;
    public int currentRadioFrameColor;
    public RadioStyleArrays styleConfig;

    /**
     * The drawable last installed by this class, read by onMeasure to shrink an empty,
     * background-less button to the drawable's size.
     */
    public Drawable appliedDrawable;
    /**
     * lastText and textLayout cache the StaticLayout built in onDraw; the layout is rebuilt only
     * when the text no longer equals lastText.
     */
    public CharSequence lastText;
    public StaticLayout textLayout;
    /**
     * Reused by each onDraw call as the output of getLineBounds so no Rect is allocated while
     * drawing.
     */
    public final Rect textBounds;

    public int compatType = COMPAT_UNSET;
    /**
     * Chosen once in the constructor; when true every color method returns early and the ROM
     * drawable stays installed.
     */
    public boolean useSystemRadio = false;

    /**
     * Set by setVButtonDrawable and setVBackgroundDrawable; a non-null custom drawable stops
     * measure shrinking, and a custom button also stops system colors being reapplied.
     */
    public boolean hasCustomButtonDrawable;
    public boolean hasCustomBackground;

    public VRadioButton(Context context) {
        // The two-argument style form passes a null attribute set, so styled values come only from
        // the default style.
        super(context, null, 0, R.style.VRadioButton_Default);
        boolean defaultFollowSystemColor = SelectionColorUtils.followSystemColorDefault;
        this.textBounds = new Rect();
        // Resources, colors and dimensions are all read through this bridge rather than the raw
        // Context.
        contextBridge = ResMapManager.byRomVer(context);

        compatType = COMPAT_UNSET;
        TypedArray typedArray = ResMapManager.obtainTypedArray(contextBridge, null, R.styleable.VRadioButton_Style,
                0, R.style.VRadioButton_Default);

        styleRes = R.style.VRadioButton_Default;
        if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            compatType = typedArray.getInt(R.styleable.VRadioButton_Style_radio_compat_type, COMPAT_UNSET);
        }

        // Decision tree for useSystemRadio: a global theme flag forces the ROM drawable;
        // COMPAT_LATEST forces the custom one; COMPAT_TO_ROM11 uses the ROM drawable only below
        // ROM 13; otherwise the app's version limit decides. Example: compat type unset and a
        // version limit of 12.0 gives the ROM drawable, while 13.0 gives the custom one.
        if (!AppUtils.isCompatCheckDisabled()) {
            if (GlobalThemeUtils.isGlobalThemeSet(contextBridge)) {
                LogUtils.logInfo("vcheckbox_6.0.0.5", "user has set GlobalTheme flag");
                useSystemRadio = true;
            } else if (COMPAT_TO_ROM11 == compatType || compatType == COMPAT_LATEST) {
                if (COMPAT_LATEST == compatType) {
                    LogUtils.logInfo("vcheckbox_6.0.0.5", "user set COMPAT_LATEST");
                    useSystemRadio = false;
                } else if (AppUtils.getRomVersion()
                        < 13.0f) {
                    LogUtils.logInfo("vcheckbox_6.0.0.5", "user set COMPAT_TO_ROM11");
                    useSystemRadio = true;
                } else {
                    useSystemRadio = false;
                }
            } else if (AppUtils.getVersionLimit(contextBridge)
                    < 13.0f) {
                LogUtils.logInfo("vcheckbox_6.0.0.5", "user set torviria.version.limit");
                useSystemRadio = true;
            } else {
                useSystemRadio = false;
            }
        } else {
            useSystemRadio = false;
        }

        // The typed array is recycled on both branches before its values would be needed again, so
        // every attribute read must happen above each recycle call.
        if (useSystemRadio) {
            LogUtils.logInfo("vcheckbox_6.0.0.5", "show SysRadioButton_vcheckbox_6.0.0.5");
            typedArray.recycle();
            // Tint and background are cleared even when no ROM drawable was found, in which case
            // the inherited button drawable is kept.
            Drawable systemDrawable = getSysRadioDrawable();
            if (systemDrawable != null) {
                setButtonDrawable(systemDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            appliedDrawable = systemDrawable;

        } else {
            LogUtils.logInfo("vcheckbox_6.0.0.5", "show VRadioButton_vcheckbox_6.0.0.5");
            styleConfig = new RadioStyleArrays();

            // Without the attribute, followSystemColor keeps its field default of true.
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                followSystemColor = typedArray.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color,
                        followSystemColor);
            }

            // The resolved value is compared with the library's own default color: a match is
            // replaced by SelectionColorUtils' default background, anything else is treated as a
            // caller's custom color and its resource id is recorded.
            final int DEFAULT_RADIO_BACKGROUND_COLOR = JsonParser.getColor(contextBridge,
                    R.color.torviria_selection_radio_background_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                defaultRadioBackgroundColor = typedArray.getColor(
                        R.styleable.VRadioButton_Style_VRadioButton_Background,
                        DEFAULT_RADIO_BACKGROUND_COLOR);
            }
            if (defaultRadioBackgroundColor == DEFAULT_RADIO_BACKGROUND_COLOR) {
                defaultRadioBackgroundColor = SelectionColorUtils.getDefaultBackgroundColor(contextBridge);
            } else {
                backgroundResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }
            currentRadioBackgroundColor = defaultRadioBackgroundColor;

            final int DEFAULT_RADIO_FRAME_COLOR = JsonParser.getColor(contextBridge,
                    R.color.torviria_selection_radio_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                defaultRadioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame,
                        DEFAULT_RADIO_FRAME_COLOR);
            }
            if (defaultRadioFrameColor == DEFAULT_RADIO_FRAME_COLOR) {
                defaultRadioFrameColor = DEFAULT_RADIO_FRAME_COLOR;
            } else {
                frameResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }

            // An explicit paddingStart attribute wins; otherwise text gets a start gap from a
            // tablet or phone dimension.
            boolean hasStartPadding = typedArray.hasValue(R.styleable.VRadioButton_Style_android_paddingStart);
            if (!hasStartPadding && !TextUtils.isEmpty(getText())) {
                int dimenId = AppUtils.isDeviceType("tablet")
                        ? R.dimen.torviria_vcheckbox_pad_text_padding_start_rom13_0
                        : R.dimen.torviria_vcheckbox_text_padding_start_rom13_0;
                int paddingStart = JsonParser.getDimensionPixelSize(contextBridge, dimenId);
                setPaddingRelative(paddingStart, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            }
            currentRadioFrameColor = defaultRadioFrameColor;
            typedArray.recycle();
            // Row 0 of radioInitial holds resource ids: indices 0 and 1 are the checked and
            // unchecked vectors, and indices 2 and 3 are the animations read later in
            // loadAnimations.
            final int[] radioInitial = RadioStyleArrays.radioInitial[0];

            checkedVector = AppUtils.loadVectorDrawable(contextBridge, styleRes, radioInitial[0]);
            // Each vector is paired with a copy so the state list can use distinct objects for
            // enabled and disabled states; both are tinted alike by updateButtonDrawable.
            checkedDrawable = AppUtils.copyDrawable(checkedVector);

            uncheckedVector = AppUtils.loadVectorDrawable(contextBridge, styleRes, radioInitial[1]);
            uncheckedDrawable = AppUtils.copyDrawable(uncheckedVector);
            // Builds and installs the state-list drawable from the current colors before the
            // system-color pass can change them.
            updateButtonDrawable();
            SelectionColorUtils.applySystemColor(contextBridge, followSystemColor, this, 0);
            lastText = getText();
            logColors("initOrFillRadioBtnDrawable");
        }
        AppUtils.setupView(this, 0);
        VCompatUtils.markWidgetVersion(this, true, "6.0.0.5");
    }

    // Looks up the system's own radio drawable, if the ROM provides one.
    private Drawable getSysRadioDrawable() {
        ContextBridge contextBridge = this.contextBridge;
        int resId = contextBridge.getResources().getIdentifier(
                "vigour_btn_radio_light",
                "drawable",
                "vivo");
        if (resId == 0)
            resId = contextBridge.getResources().getIdentifier("btn_radio",
                    "drawable",
                    "vivo");
        if (resId > 0) {
            return contextBridge.getDrawable(resId);
        }
        return null;
    }

    /**
     * Positions the drawable and draws it; the bottom edge is the top plus the third argument, and
     * outside exact CENTER gravity the fourth argument sets the horizontal extent. A negative top
     * is clamped to 0.
     */
    public final void drawButton(Canvas canvas, Drawable drawable, int width, int height, int top) {
        int l = 0;
        int top_ = Math.max(top, 0);
        int b = top_ + width;

        // Only an exact CENTER gravity centers the button and text as one group. Example: view
        // width 200, drawable width 24 and text width 96 give left (200-24-96)/2 = 40 and right
        // 64.
        if (getGravity() == Gravity.CENTER) {
            l = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint()
                    .measureText(getText().toString()))
                    / 2;
            int r = l + drawable.getIntrinsicWidth();
            drawable.setBounds(l, top_, r, b);
        } else {
            // In RTL the button sits against the right edge, spanning from getWidth() minus the
            // fourth argument to getWidth(); in LTR it spans from 0 to the fourth argument.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                l = getWidth() - height;
            }

            int r;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                r = getWidth();
            } else {
                r = height;
            }
            drawable.setBounds(l, top_, r, b);
        }
        drawable.draw(canvas);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies system colors after a configuration change such as a night-mode switch, but
        // not over a caller's own button drawable.
        if (!useSystemRadio && followSystemColor && !hasCustomButtonDrawable) {
            SelectionColorUtils.applySystemColor(contextBridge, true, this, 0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draws text itself only for vertically centered gravity with non-empty text; the other
        // gravities defer to the superclass when there is text and draw the bare button when there
        // is none.
        AppUtils.setupCanvas(canvas);
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable == null)
            return;

        final int gravityVertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        float textStartTop;

        int height = buttonDrawable.getIntrinsicHeight();
        int width = buttonDrawable.getIntrinsicWidth();
        float buttonTop;

        switch (gravityVertical) {
            case Gravity.CENTER_VERTICAL:
                if (!TextUtils.isEmpty(getText())) {
                    final TextPaint mPaint = getPaint();
                    // The layout width is the view width minus both paddings and the button width,
                    // clamped at 0 so a narrow view cannot produce a negative width.
                    if (textLayout == null || !getText().equals(lastText)) {

                        final int textAvailableWidth = getWidth() - getPaddingStart() - getPaddingEnd() - width;
                        textLayout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), mPaint,
                                        Math.max(textAvailableWidth, 0))
                                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                                .setIncludePad(getIncludeFontPadding())
                                .setUseLineSpacingFromFallbacks(isFallbackLineSpacing())
                                .setBreakStrategy(getBreakStrategy())
                                .setHyphenationFrequency(getHyphenationFrequency())
                                .setJustificationMode(getJustificationMode())
                                .setMaxLines(getMaxLines())
                                .build();
                        lastText = getText();
                    }

                    // Aligns the button with the first text line and draws the text beside it.
                    getLineBounds(0, textBounds);
                    Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                    float textHeightHalfDiff = ((fontMetrics.descent + fontMetrics.ascent) / 2.0f) - fontMetrics.top;
                    // A single line centers the button in the view and aligns the text middle with
                    // the button middle. Example: height 60 and button height 24 give buttonTop 18
                    // and textStartTop 18 + 12 - 20 = 10.
                    if (getLineCount() <= 1) {
                        buttonTop = (getHeight() - height) / 2.0f;
                        textStartTop = buttonTop + height / 2.0f - textHeightHalfDiff;
                    } else {
                        // With several lines the button follows the first line: if the text's
                        // mid-offset reaches past the top padding plus half the button, the button
                        // is centered on that line and text starts at 0; otherwise the button sits
                        // at the top padding and the text shifts down to meet it.
                        if (textHeightHalfDiff >= getPaddingTop() + height / 2.0f) {

                            buttonTop = textHeightHalfDiff - height / 2.0f;
                            textStartTop = 0.0f;
                        } else {
                            buttonTop = getPaddingTop();
                            textStartTop = buttonTop + height / 2.0f - textHeightHalfDiff;
                        }
                    }
                    int l = Math.round(buttonTop);
                    Locale locale = contextBridge.getResources().getConfiguration().locale;
                    String language = locale.getLanguage();
                    int paddingTopOrigin;
                    // For Chinese text, when AppUtils asks for it, the text moves up by a
                    // fourteenth of the text size; for example a 42px text size lifts it 3px.
                    if (AppUtils.isTextOffsetNeeded() && TextUtils.equals(language, "zh")) {
                        paddingTopOrigin = Math.round((textStartTop - getTextSize() / 14.0f));
                    } else {
                        paddingTopOrigin = Math.round(textStartTop);
                    }
                    // Here the drawable's intrinsic height is passed third and its width fourth,
                    // so the bottom edge is top plus height and the width sets the horizontal
                    // extent.
                    drawButton(canvas, buttonDrawable, height, width, l);

                    if (textLayout != null) {
                        // Color and size are reset on the shared TextPaint before drawing, because
                        // it is the same paint the TextView uses.
                        mPaint.setColor(getCurrentTextColor());
                        mPaint.setTextSize(getTextSize());
                        // In LTR the text starts after the button and start padding; in RTL it
                        // starts at the end padding with the button on the right.
                        int paddingStart1 = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? getPaddingEnd()
                                : width + getPaddingStart();
                        canvas.save();
                        canvas.translate(paddingStart1, paddingTopOrigin);
                        textLayout.draw(canvas);
                        canvas.restore();
                    }
                    // Returns so the superclass does not draw the text a second time.
                    return;
                }
                buttonTop = (getHeight() - height) / 2.0f;
                break;
            case Gravity.BOTTOM:
                buttonTop = getHeight() - height;
                break;
            default:
                buttonTop = 0.0f;
                break;
        }
        // buttonTop from the switch is used only when there is no text; with text, the superclass
        // draws button and text together.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
        } else {
            drawButton(canvas, buttonDrawable, height, width, Math.round(buttonTop));
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // A checked, enabled radio is reported as neither clickable nor checkable and loses its
        // click and select actions, so accessibility services offer no action that would not
        // change its state.
        if (accessibilityNodeInfo.isEnabled() && accessibilityNodeInfo.isChecked()) {
            accessibilityNodeInfo.setClickable(false);
            accessibilityNodeInfo.setCheckable(false);
            accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
            accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any exact dimension or custom drawable keeps the superclass measurement unchanged.
        if (MeasureSpec.EXACTLY == heightMeasureSpecMode || widthMeasureSpecMode == MeasureSpec.EXACTLY
                || hasCustomBackground || hasCustomButtonDrawable) {
            return;
        }

        if (appliedDrawable != null) {
            int drawableHeight = appliedDrawable.getIntrinsicHeight();
            // Without text or background, a measured height taller than the drawable is shrunk to
            // the drawable's intrinsic width and height.
            if (TextUtils.isEmpty(getText()) && getBackground() == null
                    && getMeasuredHeight() > drawableHeight) {
                setMeasuredDimension(appliedDrawable.getIntrinsicWidth(), appliedDrawable.getIntrinsicHeight());
            }
        }

    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logColors("onVisibilityChanged");
        // Colors are refreshed each time the view becomes visible, because theme colors may have
        // changed while it was hidden.
        if (!useSystemRadio && visibility == VISIBLE) {
            if (followSystemColor && !hasCustomButtonDrawable) {
                SelectionColorUtils.applySystemColor(contextBridge, true, this, 0);
            }
        }
    }

    /**
     * Adds the check and uncheck transitions to the installed state list only once; the null check
     * on toCheckedAnim stops repeat loading. Transition ids 1 and 2 match the enabled checked and
     * unchecked states registered in buildStateDrawable.
     */
    public final void loadAnimations() {
        if (useSystemRadio)
            return;

        if (getButtonDrawable() instanceof AnimatedStateListDrawable) {
            final AnimatedStateListDrawable stateListDrawable = (AnimatedStateListDrawable) getButtonDrawable();

            if (toCheckedAnim == null) {
                final int[] radioInitial = RadioStyleArrays.radioInitial[0];
                toCheckedAnim = AppUtils.loadAnimatedVectorDrawable(contextBridge, styleRes,
                        radioInitial[2]);
                toUncheckedAnim = AppUtils.loadAnimatedVectorDrawable(contextBridge, styleRes,
                        radioInitial[3]);
                // Tints the animations before they are attached, using the same flag arrays as
                // updateButtonDrawable.
                applyAnimColors(RadioStyleArrays.animBackgroundColor[0], RadioStyleArrays.animFrameColor[0],
                        RadioStyleArrays.animPathBackgroundColor[0],
                        RadioStyleArrays.animPathFrameColor[0]);

                stateListDrawable.addTransition(2, 1, toCheckedAnim, false);
                stateListDrawable.addTransition(1, 2, toUncheckedAnim, false);
            }
        }
        if (DEBUG) {
            LogUtils.logDebug("vcheckbox_6.0.0.5", "loadAnimRes radio end");
        }
    }

    /**
     * Writes the current and default colors, follow flag, text and instance hash, only when DEBUG
     * is set.
     */
    public final void logColors(String methodName) {
        if (DEBUG) {
            LogUtils.logDebug("vcheckbox_6.0.0.5",
                    methodName + " mCurrentRadioBackgroundColor:" + currentRadioBackgroundColor
                            + " mDefaultRadioBackgroundColor:" + defaultRadioBackgroundColor + " mCurrentRadioFrameColor:"
                            + currentRadioFrameColor + " mDefaultRadioFrameColor:" + defaultRadioFrameColor
                            + " mFollowSystemColor:" + followSystemColor + " text:" + getText()
                            + " hash:" + hashCode());
        }
    }

    /**
     * Each flag array is applied only when both it and its target animation exist; the first two
     * arrays go to the checked animation and the last two to the unchecked one.
     */
    public final void applyAnimColors(boolean[] animBackgroundColor,
                                      boolean[] animFrameColor,
                                      boolean[] animPathBackgroundColor,
                                      boolean[] animPathFrameColor) {
        if (animBackgroundColor != null && toCheckedAnim != null) {
            applySingleColor(toCheckedAnim, animBackgroundColor);
        }

        if (animFrameColor != null && toCheckedAnim != null) {
            applyColorPairs(toCheckedAnim, animFrameColor);
        }

        if (animPathBackgroundColor != null && toUncheckedAnim != null) {
            applySingleColor(toUncheckedAnim, animPathBackgroundColor);
        }

        if (animPathFrameColor != null && toUncheckedAnim != null) {
            applyColorPairs(toUncheckedAnim, animPathFrameColor);
        }
    }

    /**
     * Flag 0 requests the background color and flag 1 the frame color for the paths with those
     * names; the array needs at least two entries.
     */
    public final void applySingleColor(Drawable drawable, boolean[] colorFlags) {
        if (colorFlags == null)
            return;
        HashMap<String, Integer> colorMap = new HashMap<>();
        if (colorFlags[0])
            colorMap.put("RADIO_BOX_BACKGROUND", currentRadioBackgroundColor);
        if (colorFlags[1])
            colorMap.put("RADIO_BOX_FRAME", currentRadioFrameColor);
        AppUtils.tintAnimatedPaths(drawable, colorMap);
        colorMap.clear();
    }

    /**
     * Maps each path name to a pair of the two current colors, with the order reversed for the
     * frame path; the array needs at least two entries.
     */
    public final void applyColorPairs(Drawable drawable, boolean[] colorFlags) {
        HashMap<String, Pair<Integer, Integer>> colorPairMap = new HashMap<>();
        if (colorFlags[0])
            colorPairMap.put("RADIO_BOX_BACKGROUND",
                    new Pair<>(currentRadioBackgroundColor, currentRadioFrameColor));
        if (colorFlags[1])
            colorPairMap.put("RADIO_BOX_FRAME",
                    new Pair<>(currentRadioFrameColor, currentRadioBackgroundColor));
        AppUtils.tintAnimatedPathPairs(drawable, colorPairMap);
        colorPairMap.clear();
    }

    /**
     * Same flag layout as applySingleColor but tints a static vector rather than an animation;
     * this method has no null check on the flags.
     */
    public final void applyColors(Drawable drawable, boolean[] colorFlags) {
        HashMap<String, Integer> colorMap = new HashMap<>();
        if (colorFlags[0])
            colorMap.put("RADIO_BOX_BACKGROUND", currentRadioBackgroundColor);
        if (colorFlags[1])
            colorMap.put("RADIO_BOX_FRAME", currentRadioFrameColor);
        AppUtils.tintVectorPaths(drawable, colorMap);
        colorMap.clear();
    }

    /**
     * Rebuilds the whole button drawable from the current colors, so every color change goes
     * through here. A new AnimatedStateListDrawable is installed each time rather than retinting
     * the old one.
     */
    public final void updateButtonDrawable() {
        if (useSystemRadio) {
            return;
        }
        // Row 0 of the style arrays holds the flags for this widget's default style.
        final boolean[] selectedColor = RadioStyleArrays.selectedColor[0];
        final boolean[] unselectedColor = RadioStyleArrays.unselectedColor[0];

        if (selectedColor != null && checkedVector != null) {
            applyColors(checkedVector, selectedColor);
            applyColors(checkedDrawable, selectedColor);
        }

        if (unselectedColor != null && uncheckedVector != null) {
            applyColors(uncheckedVector, unselectedColor);
            applyColors(uncheckedDrawable, unselectedColor);
        }

        applyAnimColors(RadioStyleArrays.animBackgroundColor[0], RadioStyleArrays.animFrameColor[0],
                RadioStyleArrays.animPathBackgroundColor[0],
                RadioStyleArrays.animPathFrameColor[0]);

        Drawable builtDrawable = null;
        ArrayList<Drawable> vectors = new ArrayList<>();
        ArrayList<AnimatedVectorDrawable> anims = new ArrayList<>();

        // Animations join the build only as a pair, unchecked first, matching the order
        // buildStateDrawable reads them in.
        if (toUncheckedAnim != null && toCheckedAnim != null) {
            anims.add(toUncheckedAnim);
            anims.add(toCheckedAnim);
        }

        // The list order is fixed: enabled checked, enabled unchecked, disabled checked, disabled
        // unchecked; buildStateDrawable relies on it.
        if (checkedVector != null && uncheckedVector != null && checkedDrawable != null
                && uncheckedDrawable != null) {
            vectors.add(checkedVector);
            vectors.add(uncheckedVector);
            vectors.add(checkedDrawable);
            vectors.add(uncheckedDrawable);

            if (anims.isEmpty()) {
                builtDrawable = buildStateDrawable(vectors, null);
            } else {
                builtDrawable = buildStateDrawable(vectors, anims);
            }
        }

        if (builtDrawable != null) {
            setButtonDrawable(builtDrawable);
            // Tint is cleared so it does not override the colors painted into the paths; the
            // background is removed unless the caller set one.
            setButtonTintList(null);
            if (!hasCustomBackground) {
                setBackground(null);
            }
            appliedDrawable = builtDrawable;
        }
        vectors.clear();
        anims.clear();
    }

    /**
     * States are matched in the order they are added, so enabled states come first with ids 1 and
     * 2 for transitions, followed by several disabled variants that all reuse the two copies. An
     * empty vector list gives a state list with no states.
     */
    public static AnimatedStateListDrawable buildStateDrawable(ArrayList<Drawable> vectors,
                                                               ArrayList<AnimatedVectorDrawable> anims) {
        final AnimatedStateListDrawable animStateList = new AnimatedStateListDrawable();
        if (!vectors.isEmpty()) {
            animStateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
                    vectors.get(0), 1);
            animStateList.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
                    vectors.get(1), 2);

            animStateList.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked,
                    -android.R.attr.state_window_focused }, vectors.get(2));
            animStateList.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked,
                    -android.R.attr.state_window_focused }, vectors.get(3));

            animStateList.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked,
                    android.R.attr.state_focused }, vectors.get(2));

            animStateList.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked,
                    android.R.attr.state_focused }, vectors.get(3));

            animStateList.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },
                    vectors.get(3));
            animStateList.addState(new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
                    vectors.get(2));
        }
        if (anims != null && !anims.isEmpty()) {
            // Transition 1 to 2 (checked to unchecked) plays the first animation, and 2 to 1 plays
            // the second.
            animStateList.addTransition(1, 2, anims.get(0), false);
            animStateList.addTransition(2, 1, anims.get(1), false);
        }
        return animStateList;
    }

    @Override
    public void setChecked(boolean checked) {
        // contextBridge is final and assigned in this constructor, so it is still null when the
        // superclass constructor calls setChecked; this check skips animation loading in that
        // case.
        if (contextBridge != null && styleRes != 0) {
            // Animations are only loaded for an enabled view whose window has focus.
            if (isEnabled() && super.hasWindowFocus()) {
                loadAnimations();
            }
        }
        if (DEBUG) {
            LogUtils.logDebug("vcheckbox_6.0.0.5",
                    "setChecked:" + checked + " text:" + getText() + " hasWindowFocus():" + super.hasWindowFocus()
                            + " hash: " + hashCode() + " windowVisible:" + getWindowVisibility() + " visbile:"
                            + getVisibility() + " mAllowLoadAnimWithoutFocus:" + false);
        }

        super.setChecked(checked);
    }

    /**
     * Has no effect on the ROM drawable path; otherwise it stores the flag and reruns the
     * system-color pass with it.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!useSystemRadio) {
            this.followSystemColor = followSystemColor;
            SelectionColorUtils.applySystemColor(contextBridge, followSystemColor, this, 0);
        }
    }

    @Override
    public final void setMyDynamicColor() {
        boolean defaultFollowSystemColor = SelectionColorUtils.followSystemColorDefault;
        // Dynamic color clears the background to 0 and uses the theme color as the frame; the
        // drawable is rebuilt only when either value changes.
        final int rank = SystemColorUtils.getThemeColor();
        if (currentRadioBackgroundColor != 0 || currentRadioFrameColor != rank) {
            currentRadioBackgroundColor = 0;
            currentRadioFrameColor = rank;
            updateButtonDrawable();
        }
        logColors("setMyDynamicColor");
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        boolean defaultFollowSystemColor = SelectionColorUtils.followSystemColorDefault;
        final int rank = SystemColorUtils.getThemeColor();
        if (currentRadioBackgroundColor != 0 || currentRadioFrameColor != rank) {
            currentRadioBackgroundColor = 0;
            currentRadioFrameColor = rank;
            updateButtonDrawable();
        }
        logColors("setMyDynamicColorNightMode");
    }

    /**
     * Only the default is stored here. The painted colors change only when a callback such as
     * setViewDefaultColor copies new values into the current fields.
     */
    public void setRadioBackgroundColor(int radioBackgroundColor) {
        logColors("setRadioBackgroundColor");
        if (!useSystemRadio) {
            this.defaultRadioBackgroundColor = radioBackgroundColor;
            SelectionColorUtils.applySystemColor(contextBridge, followSystemColor, this, 0);
        }
    }

    public void setRadioFrameColor(int radioFrameColor) {
        if (!useSystemRadio) {
            this.defaultRadioFrameColor = radioFrameColor;
            SelectionColorUtils.applySystemColor(contextBridge, followSystemColor, this, 0);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // Reads index 2 of the day palette, so the array needs at least three entries; only the
        // background changes.
        final int backgroundColor = colors[2];
        logColors("setSystemColorByDayModeRom14");
        if (currentRadioBackgroundColor != backgroundColor) {
            currentRadioBackgroundColor = backgroundColor;
            updateButtonDrawable();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // The night palette uses index 1 for the background, so this array needs at least two
        // entries.
        final int backgroundColor = colors[1];
        if (currentRadioBackgroundColor != backgroundColor) {
            currentRadioBackgroundColor = backgroundColor;
            updateButtonDrawable();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float factor) {
        // Refreshes the cached system colors before reading the primary color, which becomes the
        // background while the frame returns to its default.
        SelectionColorUtils.updateSystemColors();
        int systemBackgroundColor = SelectionColorUtils.systemPrimaryColor;
        logColors("setSystemColorRom13AndLess");
        if (currentRadioBackgroundColor != systemBackgroundColor || currentRadioFrameColor != defaultRadioFrameColor) {
            currentRadioBackgroundColor = systemBackgroundColor;
            currentRadioFrameColor = defaultRadioFrameColor;
            updateButtonDrawable();
        }
    }

    /**
     * These wrappers record whether a caller's own drawable is in use; passing null clears the
     * flag again.
     */
    public void setVBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        hasCustomBackground = drawable != null;
    }

    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        hasCustomButtonDrawable = drawable != null;
    }

    @Override
    public final void setViewDefaultColor() {
        logColors("setViewDefaultColor");
        // Restores both default colors, rebuilding only when one of them differs from the current
        // value.
        if (currentRadioBackgroundColor != defaultRadioBackgroundColor
                || currentRadioFrameColor != defaultRadioFrameColor) {
            currentRadioBackgroundColor = defaultRadioBackgroundColor;
            currentRadioFrameColor = defaultRadioFrameColor;
            updateButtonDrawable();
        }
    }

    static {
        // Read once when the class loads, so changing LogUtils.debugEnabled later has no effect on
        // this class.
        DEBUG = LogUtils.debugEnabled;
    }
}
