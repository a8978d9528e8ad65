/*
 * A two-layer LayerDrawable that paints a translucent highlight rectangle over its own bounds,
 * driven by the state set its host passes in. onStateChange turns the state ids into flags and
 * calls setSelectorActive. That either starts a fade-in on fadeState or hands fadeState to the
 * states array and animates it back to zero. Animation frames reach OpacityProperty, which stores
 * a state's opacity and invalidates this drawable; draw then drops states marked finished and
 * fills the bounds with the press color once per live state at its opacity. setPressColor must run
 * for fade-ins to reach a visible alpha, since pressAlpha starts at zero.
 */
package app.selector;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.torviria.core.utils.i;
import com.torviria.core.utils.j_2;
import com.torviria.core.utils.l_2;
import com.torviria.widget.vclickdrawable.R$color;
import com.torviria.widget.vclickdrawable.R$styleable;

import app.domain.ConfigManager;
import app.json.JsonParser;
import app.rom.AppUtils;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ClickSelectorDrawable extends LayerDrawable {
    public static final boolean DEBUG;
    /**
     * Static, so all instances share it and each isVos6 call overwrites it; onStateChange reads it
     * without recomputing, getting what the latest call on any instance found, or false if none
     * ran.
     */
    public static Boolean vos6;
    /**
     * Alpha of the press color for the pressed state, set only by setPressColor; fade-ins animate
     * up to it and fade-outs start from it.
     */
    public int pressAlpha;
    /**
     * State of the current fade-in or held highlight; null while inactive, after a fade-out has
     * taken it over, or after hiding.
     */
    public PressOpacityState fadeState;
    public Paint paint;
    public Bitmap bitmap;
    public final Context context;
    public final boolean clickable;
    public final boolean checkStateChange;
    public final boolean focusEnabled;
    public final boolean hoverEnabled;
    /**
     * Last value applied by setSelectorActive; repeating the same value starts no new animation.
     */
    public boolean selectorActive;
    public final ColorStateList rippleColor;
    /**
     * Press color; draw resolves it against the current state on every frame, and inflate may
     * replace it.
     */
    public ColorStateList color;
    public ColorStateList backgroundColor;
    public final int noIndex;
    public int stateCount;
    /**
     * Fading-out states; only the first stateCount slots are valid. Allocated with 10 slots on the
     * first fade-out, and startFadeIn refuses at 10, so a later hand-off cannot overflow.
     */
    public SelectorState[] states;
    /**
     * Static, so it holds the ripple made by the most recent instance that needed one;
     * setPressColor on any instance recolors that shared ripple.
     */
    public static RippleDrawable sharedRipple;

    /**
     * Chooses the default color: supported ROMs below version 15.0 use the rom13_5 color and
     * others the rom15_0 one; unsupported ROMs use the vos6 or vos5 color as isVos6 decides, which
     * also sets the static vos6 flag.
     */
    public ClickSelectorDrawable(Context context) {
        this(context, JsonParser.resolveColor(context,
                    isRomSupported(context) ?
                        AppUtils.getRomVersion(context) < 15.0F ?
                                R$color.torviria_vclickdrawable_background_rom13_5 :
                                R$color.torviria_vclickdrawable_background_rom15_0 :
                                isVos6(context) ?
                                    R$color.torviria_vclickdrawable_background_vos6 :
                                    R$color.torviria_vclickdrawable_background_vos5));
    }

    /**
     * Layer 0 comes from createBaseDrawable and layer 1 is a j_2 built from (0, 0);
     * setBackgroundColor later replaces both layers.
     */
    public ClickSelectorDrawable(Context context, int selectorColor) {
        super(new Drawable[] {createBaseDrawable(context, selectorColor), 
            new j_2(0, 0)});
        
        clickable = true;
        selectorActive = false;
        color = ColorStateList.valueOf(-855310);
        backgroundColor = ColorStateList.valueOf(0);
        noIndex = -1;
        stateCount = 0;
        // the flag is read but not used
        boolean ignoredFlag = l_2.a;
        
        checkStateChange = true;
        focusEnabled = true;
        hoverEnabled = true;
        // created but not kept
        new j_2(0, 0);
        new Handler(Looper.getMainLooper());

        this.context = context;
        ColorStateList colorStateList = ColorStateList.valueOf(selectorColor);
        if (colorStateList == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }
        rippleColor = colorStateList;
        l_2.m(context, true, new ConfigManager(this, 2, context), 0);
        i.b("vclickdrawable_6.0.0.4", "vclickdrawable_6.0.0.4"); 
    }

    /**
     * Only an unsupported ROM where isVos6 is false gets a RippleDrawable, which is also stored in
     * sharedRipple; every other case returns a plain ColorDrawable.
     */
    private static Drawable createBaseDrawable(Context context, int selectorColor) {
        ColorStateList colorStateList = ColorStateList.valueOf(selectorColor);
        Drawable drawable = new ColorDrawable();
        if (!isRomSupported(context)) {
            if (isVos6(context)) {
                i.b("vclickdrawable_6.0.0.4", "isVos6"); 
            } else {
                i.b("vclickdrawable_6.0.0.4", " not isVos6"); 
                drawable = sharedRipple = new RippleDrawable(colorStateList, null, new ColorDrawable(-1));
            } 
                
        } 
        return drawable;
    } 

    /**
     * Samples the pixel at the rounded center: a 5 by 3 bitmap gives round(2.5)=3 and
     * round(1.5)=2, so (3, 2). A 1-pixel-wide bitmap rounds 0.5 up to 1, outside the bitmap, so
     * getPixel fails and that is rethrown as a RuntimeException with a fixed message.
     */
    public static int centralPixelColor(ClickSelectorDrawable centralColor, Bitmap bitmap) {
        int centerX = Math.round((float)bitmap.getWidth() / 2.0f);
        int centerY = Math.round((float)bitmap.getHeight() / 2.0f);
        int pixel;
        try {
            pixel = bitmap.getPixel(centerX, centerY);
        } catch (Exception unused) {
            throw new RuntimeException("Failed to read pixel color from bitmap");
        }
        i.g("vclickdrawable_6.0.0.4", "getCentralPixelColorFromBitmap title pixelValue:" + Integer.toHexString(pixel)); 
        return pixel;
    } 

    /**
     * True on any device that is not a ROM device, and on a ROM device only when its version is
     * above 6.0.
     */
    public static boolean isRomSupported(Context context) {
        return !AppUtils.isRomDevice() || AppUtils.isRomDevice() && AppUtils.getRomVersion(context) > 6.0F;
    } 

    /**
     * True only for a version above 5.0 with a system name matching the literal ignoring case; a
     * null name gives false because equalsIgnoreCase is called on the literal.
     */
    public static boolean isVos6(Context context) {
        float romVersion = AppUtils.getRomVersion(context);
        String systemName = AppUtils.getSystemName();
        vos6 = romVersion > 5.0F && "vos".equalsIgnoreCase(systemName);
        return vos6;
    } 

    /**
     * Ends every fading-out state's animators, nulls their slots so they can be collected, resets
     * the count and redraws. When states was never allocated, stateCount is 0, so the loop never
     * touches the null array.
     */
    public final void clearStates() {
        int resetState = stateCount;
        SelectorState[] resetSelectorState = states;
        for (int i = 0; i < resetState; i++) 
            resetSelectorState[i].finish(); 
        if (resetSelectorState != null) 
            Arrays.fill(resetSelectorState, 0, resetState, null); 
        stateCount = 0;
        invalidateSelf();
    }

    public final void invalidateLayers() {
        super.invalidateSelf();
    }

    public final void draw(Canvas canvas) {
        super.draw(canvas);
        SelectorState[] resetSelectorState = states;
        int activeStateCount = stateCount;
        int activeCount = 0;
        // Compacts the array in place, keeping unfinished states in order: [A finished, B, C
        // finished] becomes [B, null, null] with stateCount 1.
        for (int removedCount = 0; removedCount < activeStateCount; removedCount++) {
            SelectorState state = resetSelectorState[removedCount];
            if (!state.finished) 
                resetSelectorState[activeCount++] = state;
        }
        for (int shiftIndex = activeCount; shiftIndex < activeStateCount; shiftIndex++) 
            resetSelectorState[shiftIndex] = null;
        stateCount = activeCount;
        // Nothing to paint, so the paint is not created yet.
        if (fadeState == null && activeCount <= 0) 
            return;
        Paint paintInternal = this.paint;
        if (paintInternal == null) {
            paintInternal = new Paint();
            paintInternal.setAntiAlias(true);
            paintInternal.setStyle(Paint.Style.FILL);
            this.paint = paintInternal;
        } 
        int resolvedColor = this.color.getColorForState(this.getState(), -855310);
        Paint activePaint = this.paint;
        activePaint.setColor(resolvedColor);
        if (activeCount > 0) {
            SelectorState[] activeStates = this.states;
            for (int renderIndex = 0; renderIndex < activeCount; ++renderIndex) {
                PressOpacityState pressStateRef = (PressOpacityState)activeStates[renderIndex];
                pressStateRef.pruneFinishedAnimators();
                // setColor above also set the color's alpha; this overrides it with the state's
                // animated opacity, so the press color's own alpha never shows.
                activePaint.setAlpha(pressStateRef.opacity);
                canvas.drawRect(pressStateRef.owner.getBounds(), activePaint);
            } 
        } 
        // The live fade-in is painted last, on top of any fading-out rectangles.
        PressOpacityState fadeRef = this.fadeState;
        if (fadeRef != null) {
            fadeRef.pruneFinishedAnimators();
            activePaint.setAlpha(fadeRef.opacity);
            canvas.drawRect(fadeRef.owner.getBounds(), activePaint);
        } 
    } 

    /**
     * A nonzero default color makes layer 0 a j_2 carrying that color, reusing layer 0 when it
     * already is one and building one otherwise; a zero default leaves layer 0 null. Either way
     * the drawable from createBaseDrawable stops being a layer. Layer 1 always ends as a j_2 tied
     * to color 0. Only the list's default color is used.
     */
    public final void setBackgroundColor(ColorStateList bgColorList) {
        Drawable bgLayerDrawable;
        j_2 bgTintDrawableReused;
        this.backgroundColor = bgColorList;
        int defaultBgColor = bgColorList.getDefaultColor();
        if (defaultBgColor != 0) {
            bgLayerDrawable = this.getDrawable(0);
            j_2 bgTintDrawableTemp = null;
            if (bgLayerDrawable instanceof j_2)
                bgTintDrawableTemp = (j_2)bgLayerDrawable;
            j_2 bgTintDrawable = bgTintDrawableTemp;
            if (bgTintDrawable == null) {
                bgTintDrawable = new j_2(0, this.backgroundColor.getDefaultColor());
                bgTintDrawable.b = false;
                bgTintDrawable.c = false;
                bgTintDrawable.d = false;
                bgTintDrawable.e = false;
                bgTintDrawable.invalidateSelf();
                bgTintDrawableReused = bgTintDrawable;
            } else {
                bgTintDrawable.a = 0;
                bgTintDrawable.invalidateSelf();
                bgTintDrawable.f = ColorStateList.valueOf(this.backgroundColor.getDefaultColor());
                bgTintDrawable.b();
                bgTintDrawable.invalidateSelf();
                bgTintDrawable.b = false;
                bgTintDrawable.c = false;
                bgTintDrawable.d = false;
                bgTintDrawable.e = false;
                bgTintDrawable.invalidateSelf();
                bgTintDrawableReused = bgTintDrawable;
            } 
        } else {
            bgTintDrawableReused = null;
        } 
        this.setDrawable(0, bgTintDrawableReused);
        Drawable bgRippleLayerDrawable = this.getDrawable(1);
        j_2 bgTintDrawableRippleTemp = null;
        if (bgRippleLayerDrawable instanceof j_2)
            bgTintDrawableRippleTemp = (j_2)bgRippleLayerDrawable;
        j_2 rippleTintDrawableTemp = bgTintDrawableRippleTemp;
        if (rippleTintDrawableTemp == null) {
            rippleTintDrawableTemp = new j_2(0, 0);
            rippleTintDrawableTemp.b = false;
            rippleTintDrawableTemp.c = false;
            rippleTintDrawableTemp.d = false;
            rippleTintDrawableTemp.e = false;
            rippleTintDrawableTemp.invalidateSelf();
        } else {
            rippleTintDrawableTemp.a = 0;
            rippleTintDrawableTemp.invalidateSelf();
            rippleTintDrawableTemp.f = ColorStateList.valueOf(0);
            rippleTintDrawableTemp.b();
            rippleTintDrawableTemp.invalidateSelf();
            rippleTintDrawableTemp.b = false;
            rippleTintDrawableTemp.c = false;
            rippleTintDrawableTemp.d = false;
            rippleTintDrawableTemp.e = false;
            rippleTintDrawableTemp.invalidateSelf();
        } 
        this.setDrawable(1, rippleTintDrawableTemp);
        super.invalidateSelf();
    } 

    /**
     * Rejects null before touching any field. pressAlpha is the alpha of the color resolved for
     * state id 16842919, the id onStateChange maps to pressedFlag, falling back to the default;
     * for 0x80FFFFFF it is 128.
     */
    public final void setPressColor(ColorStateList pressColor) {
        if (pressColor == null) 
            throw new IllegalArgumentException("color cannot be null");
        this.color = pressColor;
        int pressedColor = pressColor.getColorForState(new int[]{16842919}, pressColor.getDefaultColor());
        this.pressAlpha = Color.alpha(pressedColor);
        if (DEBUG) {
            StringBuilder stringBuilder = new StringBuilder("pressColor:");
            stringBuilder.append(pressedColor).append("  mPressAlpha:");
            stringBuilder.append(this.pressAlpha).append(" this:").append(this);
            i.b("vclickdrawable_6.0.0.4", stringBuilder.toString());
        } 
        // sharedRipple is static, so this recolors whichever instance's ripple was made last.
        Drawable drawable2 = sharedRipple;
        if (drawable2 != null) {
            drawable2.setAlpha(this.pressAlpha);
            sharedRipple.setColor(pressColor);
        } 
        super.invalidateSelf();
    } 

    public final int getOpacity() {
        return -3;
    }

    /**
     * The outline follows the bounds, with getAlpha scaled from 0 to 255 down to 0 to 1, so 255
     * gives 1.0.
     */
    public final void getOutline(Outline outline) {
        outline.setRect(this.getBounds());
        outline.setAlpha((float)this.getAlpha() / 255.0f);
    } 

    /**
     * Acts only on a change. Activating starts a fade-in; deactivating moves fadeState into states
     * and animates it from pressAlpha to 0. If startFadeIn had refused, fadeState is null and
     * deactivating only flips the flag.
     */
    public final void setSelectorActive(boolean active) {
        if (i.a) 
            i.b("vclickdrawable_6.0.0.4", this + " setSelectorActive active=" + active + ",mSelectorActive=" + this.selectorActive);
        if (this.selectorActive != active) {
            this.selectorActive = active;
            if (active) {
                this.startFadeIn();
            } else {
                PressOpacityState fadeRef = this.fadeState;
                if (fadeRef != null) {
                    if (this.states == null) 
                        this.states = new SelectorState[10];
                    this.states[this.stateCount++] = fadeRef;
                    int[] pressOpacityRangeInt = new int[]{fadeRef.owner.pressAlpha, 0};
                    ObjectAnimator pressAnimatorRef = ObjectAnimator.ofInt(fadeRef, PressOpacityState.opacityProperty, pressOpacityRangeInt);
                    PressOpacityState.configureAnimator(pressAnimatorRef, false);
                    pressAnimatorRef.addListener(fadeRef.endAction);
                    // keep the fade-in visible for at least 100 ms before fading out
                    long diffTime = AnimationUtils.currentAnimationTimeMillis() - fadeRef.startTime;
                    // With the fade-in started 40 ms ago the fade-out waits 60 ms; at 100 ms or
                    // more, or a non-positive difference, it starts at once.
                    pressAnimatorRef.setStartDelay(0 < diffTime && diffTime < 100 ? (long)(100 - diffTime) : 0L);
                    pressAnimatorRef.start();
                    // The fade-in animator is not cancelled, so both may sit in the list; draw
                    // prunes those that stopped running, and finish ends all of them.
                    fadeRef.animators.add(pressAnimatorRef);
                    // Cleared so the next activation builds a fresh state instead of reviving the
                    // one now fading out.
                    this.fadeState = null;
                } 
            } 
        } 
    } 

    /**
     * Reuses fadeState when one exists. It restarts the clock used by the delay in
     * setSelectorActive, cancels the state's animators and animates opacity from 0 up to
     * pressAlpha, so a restart always begins from transparent.
     */
    public final void startFadeIn() {
        if (this.stateCount >= 10) 
            return;
        if (this.fadeState == null) 
            this.fadeState = new PressOpacityState(this);
        PressOpacityState stateReference = this.fadeState;
        stateReference.owner.invalidateLayers();
        PressOpacityState fadeRef = this.fadeState;
        fadeRef.startTime = AnimationUtils.currentAnimationTimeMillis();
        int i = 0;
        while (i < fadeRef.animators.size()) {
            Animator animatorRef = (Animator)fadeRef.animators.get(i);
            animatorRef.cancel();
            ++i;
        } 
        fadeRef.animators.clear();
        int[] pressOpacityRangeInt = new int[]{0, fadeRef.owner.pressAlpha};
        ObjectAnimator pressAnimatorRef = ObjectAnimator.ofInt(fadeRef, PressOpacityState.opacityProperty, pressOpacityRangeInt);
        PressOpacityState.configureAnimator(pressAnimatorRef, true);
        pressAnimatorRef.start();
        fadeRef.animators.add(pressAnimatorRef);
    } 

    /**
     * Attributes are read before super.inflate advances the parser, themed when a theme is given.
     * click_color, when present, is assigned directly, so pressAlpha and sharedRipple keep the
     * values from the last setPressColor.
     */
    public final void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        TypedArray colorTypedArray;
        int[] rawValues = R$styleable.ColorDrawable;
        if (theme == null) {
            colorTypedArray = resources.obtainAttributes(attrs, rawValues);
        } else {
            colorTypedArray = theme.obtainStyledAttributes(attrs, rawValues, 0, 0);
        } 
        TypedArray typedArray = colorTypedArray;
        super.setPaddingMode(1);
        super.inflate(resources, parser, attrs, theme);
        ColorStateList colorStateList = typedArray.getColorStateList(R$styleable.ColorDrawable_click_color);
        if (colorStateList != null) 
            this.color = colorStateList;
        typedArray.recycle();
    } 

    public final boolean isStateful() {
        return true;
    }

    /**
     * Ending the fade-in animators jumps the held highlight straight to pressAlpha; fadeState
     * itself is kept, while all fading-out states are ended and dropped.
     */
    public final void jumpToCurrentState() {
        super.jumpToCurrentState();
        PressOpacityState pressStateRef = this.fadeState;
        if (pressStateRef != null) 
            pressStateRef.finish();
        this.clearStates();
    } 

    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        PressOpacityState pressStateRef = this.fadeState;
        if (pressStateRef != null) 
            pressStateRef.owner.invalidateLayers();
        int activeStateCount = this.stateCount; 
        if (activeStateCount > 0) {
            SelectorState[] activeStates = this.states;
            for (int i = 0; i < activeStateCount; ++i) {
                SelectorState state = activeStates[i];
                ((PressOpacityState)state).owner.invalidateLayers();
            } 
        } 
        super.invalidateSelf();
    } 

    /**
     * Each recognised id sets one flag; the hover id counts only when hoverEnabled, and two ids
     * both set modeActiveFlag. Every path to activation needs the enabled flag, and modeActiveFlag
     * or activatedFlag also need clickable.
     */
    public final boolean onStateChange(int[] stateArray) {
        int stateValue;
        boolean pressedFlag = false;
        boolean activatedFlag = false;
        boolean focusedFlag = false;
        boolean hoveredFlag = false;
        boolean modeActiveFlag = false;
        boolean modeActivatedFlag = false;
        boolean enabledFlag = false;
        for (int i : stateArray) {
            stateValue = i;
            if (stateValue == 16842910) {
                enabledFlag = true;
            } else if (stateValue == 16842908) {
                focusedFlag = true;
            } else if (stateValue == 16842919) {
                pressedFlag = true;
            } else if (stateValue == 16843623) {
                hoveredFlag = hoverEnabled;
            } else if (stateValue == 16842913 || stateValue == 16842914) {
                modeActiveFlag = true;
            } else if (stateValue == 16843518) {
                activatedFlag = true;
            } 
        } 
        if (DEBUG) 
            i.b("vclickdrawable_6.0.0.4", "enabled:" + enabledFlag + " focused:" + focusedFlag + " pressed:" + pressedFlag + " hovered:" + hoveredFlag + " selected:" + modeActiveFlag + " activated:" + activatedFlag + " color:" + Integer.toHexString(this.color.getColorForState(this.getState(), -855310)));
        if (this.checkStateChange) {
            // On an unsupported ROM with the static vos6 false, the pressed flag alone does not
            // activate: {enabled, pressed} gives false here but true in the other branch.
            if (!isRomSupported(this.context) && !vos6) {
                if (enabledFlag && hoveredFlag) {
                    modeActivatedFlag = true;
                } else {
                    if (enabledFlag && modeActiveFlag && this.clickable) {
                        modeActivatedFlag = true;
                    } else {
                        modeActivatedFlag = enabledFlag && activatedFlag && this.clickable;
                    } 
                } 
                this.setSelectorActive(modeActivatedFlag);
            } else {
                if (enabledFlag && pressedFlag) {
                    modeActivatedFlag = true;
                } else {
                    if (enabledFlag && hoveredFlag) {
                        modeActivatedFlag = true;
                    } else {
                        if (enabledFlag && modeActiveFlag && this.clickable) {
                            modeActivatedFlag = true;
                        } else {
                            modeActivatedFlag = enabledFlag && activatedFlag && this.clickable;
                        } 
                    } 
                } 
                this.setSelectorActive(modeActivatedFlag);
            } 
        } 
        // Returns super's result, not whether the highlight changed.
        return super.onStateChange(stateArray);
    } 

    public final void setAlpha(int alpha) {
        
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        // paint is normally created during the first draw that has a highlight, so it is created
        // here when that has not happened yet.
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
        }
        // draw reuses this paint and resets only its color and alpha, so the filter applies to
        // every highlight.
        this.paint.setColorFilter(colorFilter);
        super.invalidateSelf();
    } 

    /**
     * Hiding ends and discards the fade-in and clears fading-out states, so nothing is left
     * mid-animation. Showing again with selectorActive still set restarts the fade-in, and then
     * jumpToCurrentState ends it, so the highlight reappears at full pressAlpha without animating.
     */
    public final boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            PressOpacityState pressStateRef = this.fadeState;
            if (pressStateRef != null) {
                pressStateRef.finish();
                this.fadeState = null;
                this.selectorActive = false;
            } 
            this.clearStates();
        } else if (changed) {
            if (this.selectorActive) 
                this.startFadeIn();
            this.jumpToCurrentState();
        } 
        return changed;
    } 

    static {
        // the list is built but not kept
        Arrays.asList("window_animation_scale", "transition_animation_scale", "animator_duration_scale");
        // DEBUG copies i.a once at class load, while setSelectorActive reads i.a directly each
        // time.
        DEBUG = i.a; 
        vos6 = false;
    } 
}
