/*
 * Holds a button's styling state and applies it to the view. It picks the fill, stroke and text
 * colors for state buttons, sizes the main text and the subtitle, sets corner radii from a system
 * fillet level, and manages an optional icon, custom view and subtitle inside a LinearLayout root.
 * Callers must first assign context, rootView and textView, plus iconView and container for icon
 * and subtitle work, because many methods use those fields without null checks. setDefaultColor
 * writes filletBase, which the text color resolvers read as a gate. updateFillet and
 * setSingleFillet share the corner radius fields. The icon, custom view and text setters all
 * finish by recomputing the icon margins.
 */
package app.vbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji2.text.m_2;

import com.torviria.core.utils.k_2;
import com.torviria.core.utils.l_2;
import com.torviria.widget.button.NoTouchLinearLayout;
import com.torviria.widget.button.R$color;
import com.torviria.widget.button.R$dimen;
import com.torviria.widget.button.R$id;
import com.torviria.widget.button.VBaseButton;

import seckey.MessageHandler;
import support.AppUtils;
import util.JsonParser;

import java.lang.reflect.Method;
import java.util.Locale;

public final class VButtonStyleHelper {

    /**
     * Cubic-bezier easing with control points (0.25, 0.45) and (0.3, 1.0); secondaryInterpolator
     * is a separate instance of the same curve, so changing one does not affect the other.
     */
    public static final PathInterpolator defaultInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);

    public static final PathInterpolator secondaryInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);

    static {
        new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    }

    public Context context;
    public View rootView;
    public final MessageHandler handler;
    public String textKey;
    public String stateLabel;
    /**
     * Size tier for text and radius: updateButtonTextSize uses the m/l/xl minimum text size only
     * for 2, 3 and 4, and the romFillet branch of updateFillet overrides radius only for 1, 3 and
     * 4; the constructor's -1 therefore takes the small text path and gets no radius override.
     */
    public int level;

    /**
     * Sets the defaults the other methods rely on: disabled alpha 0.3, fill alpha and scales at 1,
     * a 2000 ms animation duration and fixedFillet, which corner sizes are later compared against;
     * the radius fields stay 0 until updateFillet or setSingleFillet writes them.
     */
    public VButtonStyleHelper() {
        new Path();
        this.clipPath = new Path();
        new RectF();
        this.disabledAlpha = 0.3F;
        this.fontScaleFactor = 1.0F;
        boolean colorFlag = l_2.a;
        this.followColor = true;
        this.measured = false;
        this.subTextVisible = false;
        this.fontScale = 1.0F;
        this.fillAlpha = 1.0F;
        this.fillScale = 1.0F;
        this.animDuration = 2000L;
        this.animating = false;
        this.pressed = false;
        this.fixedFillet = JsonParser.q(30.0F);
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so layoutRtl is taken from the default
        // locale once here and is not refreshed on a locale change.
        this.layoutRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
        this.level = -1;
        this.handler = new MessageHandler(this, Looper.getMainLooper(), 1);
        this.multiLine = false;
        this.rowLayout = false;
    }

    /**
     * Only style 5 buttons that have a text view are set up: the text is limited to one line with
     * an end ellipsis and a focus listener is attached. The touch listener is attached when the
     * caller asks for it, and is also forced for a LinearLayout root whenever the configuration
     * locale's country is not CN; for example, a US locale with a LinearLayout root gets the
     * listener even with forceTouch false.
     */
    public final void initTouchListener(boolean forceTouch) {
        if(style == 5) {
            TextView textView = this.textView;
            if (textView != null) {
                textView.setMaxLines(1);
                this.textView.setEllipsize(TextUtils.TruncateAt.END);
                this.textView.setOnFocusChangeListener(new ButtonFocusChangeListener(this));
                if (!TextUtils.equals(this.context.getResources().getConfiguration().locale.getCountry(), "CN")) {
                    View view = this.rootView;
                    if (view instanceof LinearLayout) {
                        forceTouch = true;
                    }
                }
                if (forceTouch) {
                    this.rootView.setOnTouchListener(new ButtonTouchListener(this));
                }
            }
        }
    }

    /**
     * Applies the selected or normal colors of a style 5 state button: the fill goes to
     * defaultColor, and the text goes to currentTextColor and the text view. Unlike
     * setDefaultColor it leaves filletBase alone, so the text recoloring gate in the resolve
     * methods keeps its previous input.
     */
    public final void initStateButton() {
        // The debug log reads textView, so textView must be set before this runs while logging is
        // on.
        if (com.torviria.core.utils.i.a) {
            StringBuilder builder = new StringBuilder("initStateButton mIsDefaultSelected=");
            builder.append(this.selected);
            builder.append(",text=");
            builder.append(this.textView.getText());
            builder.append(" mStateButtonSelectedColor:");
            builder.append(this.selectedFillColor).append(" mStateButtonSelectedTextColor:");
            com.torviria.core.utils.i.b("vbutton_6.0.0.5", builder.append(Integer.toHexString(this.selectedTextColor)).toString());
        }
        if (this.style == 5) {
            int fillColor = this.selected ? this.selectedFillColor : this.normalFillColor;
            this.defaultColor = fillColor;
            this.currentTextColor = this.selected ? this.selectedTextColor : this.normalTextColor;
            setTextColorCompat(this.textView, this.currentTextColor);
            // postInvalidate rather than invalidate, so the redraw can be requested from a thread
            // other than the UI thread.
            this.rootView.postInvalidate();
        }
    }

    /**
     * Maps a configured state fill color to the color used, with colors a palette of at least 13
     * entries. Transparent input is returned as is. The gray, state-fill and translucent white
     * neutrals give colors[5] at 4% for style 5, otherwise colors[12]. Other translucent colors,
     * with alpha fill on, give colors[2] at 10%; opaque colors, the stroke neutral, or alpha fill
     * off give colors[2] itself. In both of these last cases a style 5 button whose colors[2]
     * equals -12304834 gets that color at 30%.
     */
    public final int resolveStateFillColor(int[] colors, int color) {
        int fallbackColor = colors[2];
        if (Color.alpha(color) != 0) {
            if (color != this.context.getResources().getColor(R$color.torviria_button_fill_gray_color_rom13_0) && color != this.context.getResources().getColor(R$color.torviria_button_state_fill_color_rom14_0) && color != Color.parseColor("#1FFFFFFF")) {
                // Example: 0x80FF0000 (alpha 128) on a style 2 button with enableAlphaFill true,
                // assuming it matches none of the neutrals, reaches this branch and returns
                // withAlpha(colors[2], 10).
                if (color != this.context.getResources().getColor(R$color.torviria_button_stroke_color_rom13_0) && Color.alpha(color) != 255 && this.enableAlphaFill) {
                    if (this.style == 5) {
                        int themeColor = colors[2];
                        if (themeColor == -12304834) {
                            return withAlpha(themeColor, 30);
                        }
                    }
                    color = withAlpha(colors[2], 10);
                } else {
                    if (this.style == 5) {
                        int themeColor = colors[2];
                        if (themeColor == -12304834) {
                            return withAlpha(themeColor, 30);
                        }
                    }
                    color = fallbackColor;
                }
            } else if (this.style == 5) {
                color = withAlpha(colors[5], 4);
            } else {
                color = colors[12];
            }
        }
        return color;
    }

    /**
     * Recolors text only past the gate below. Fill colors are compared by RGB only, so alpha is
     * ignored. A fill other than white, #333333 or black gets l_2.k of colors[2], which is also
     * applied to the text view. A white fill with a white compareColor gets colors[1] when l_2.h
     * accepts the palette. Every other case returns textColor and leaves the view untouched.
     */
    public final int resolveTextColorWithStroke(int fillColor, int textColor, int compareColor, int[] colors) {
        // Precedence groups this as (filletBase alpha nonzero AND buttonLevel not 1) OR textColor
        // differs from normalTextColor.
        if (Color.alpha(this.filletBase) != 0 && this.buttonLevel != 1 || textColor != this.normalTextColor) {
            // Example: a fill of 0x4D333333 has RGB #333333, so it counts as neutral despite its
            // alpha and drops to the white test.
            if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#333333")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#000000")) {
                textColor = l_2.k(colors[2]);
                setTextColorCompat(this.textView, textColor);
            } else if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) == Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(compareColor), Color.green(compareColor), Color.blue(compareColor)) == Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#000000")
                    && l_2.h(colors)) {
                textColor = colors[1];
                setTextColorCompat(this.textView, textColor);
            }
            return textColor;
        }
        return textColor;
    }

    /**
     * Stroke counterpart of resolveStateFillColor, falling back to colors[1]. Transparent input is
     * returned as is, and the three neutrals give colors[12] at 12%. A translucent color, with
     * alpha fill on, becomes colors[1] at 30% for style 5 or 20% otherwise when l_2.h accepts the
     * palette, else l_2.k of colors[2] at 20%. This does not apply to the stroke neutral, or to it
     * or #579CF8 passed through l_2.c. Other cases give colors[1], or colors[1] at 30% for style 5
     * with an accepted palette.
     */
    public final int resolveStateStrokeColor(int[] colors, int color) {
        int fallbackColor = colors[1];
        if (Color.alpha(color) != 0) {
            if (color != this.context.getResources().getColor(R$color.torviria_button_fill_gray_color_rom13_0) && color != this.context.getResources().getColor(R$color.torviria_button_state_fill_color_rom14_0) && color != Color.parseColor("#1FFFFFFF")) {
                if (color != this.context.getResources().getColor(R$color.torviria_button_stroke_color_rom13_0)
                        && color != l_2.c(this.context.getResources().getColor(R$color.torviria_button_stroke_color_rom13_0))
                        && color != l_2.c(Color.parseColor("#579CF8")) && Color.alpha(color) != 255 && this.enableAlphaFill) {
                    if (l_2.h(colors)) {
                        color = this.style == 5 ? withAlpha(colors[1], 30) : withAlpha(colors[1], 20);
                    } else {
                        color = l_2.k(withAlpha(colors[2], 20));
                    }
                } else if (this.style == 5 && l_2.h(colors)) {
                    color = withAlpha(colors[1], 30);
                } else {
                    color = fallbackColor;
                }
            } else {
                color = withAlpha(colors[12], 12);
            }
        }
        return color;
    }

    /**
     * Same gate and neutral test as resolveTextColorWithStroke, but it changes no view: a
     * non-neutral fill yields colors[2], anything else textColor. Example: filletBase 0xFF1E88E5,
     * buttonLevel 2 and fill #FF5722 return colors[2].
     */
    public final int resolveTextColorFromState(int fillColor, int textColor, int[] colors) {
        if (Color.alpha(this.filletBase) != 0 && this.buttonLevel != 1 || textColor != this.normalTextColor) {
            return Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#333333")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#000000") ? colors[2]
                    : textColor;
        }
        return textColor;
    }

    /**
     * Same gate as the other text resolvers. A non-neutral fill applies targetColor to the text
     * view and returns it. A white, #333333 or black fill returns textColor without touching the
     * view, so only the first case has already been applied when this returns.
     */
    public final int resolveTextColor(int targetColor, int fillColor, int textColor) {
        if (Color.alpha(this.filletBase) != 0 && this.buttonLevel != 1 || textColor != this.normalTextColor) {
            if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#333333")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#000000")) {
                setTextColorCompat(this.textView, targetColor);
            } else {
                targetColor = textColor;
            }
            return targetColor;
        }
        return textColor;
    }

    /**
     * Stores the incoming color in fillColorCache before any test, so the cache holds the last
     * requested color even when the fallback is returned. A transparent or gray state color
     * selects fallbackColor. A translucent state color other than the stroke neutral, with alpha
     * fill on, thins color to 10% of its alpha. Anything else returns color unchanged.
     */
    public final int resolveFillColor(int color, int stateColor, int fallbackColor) {
        this.fillColorCache = color;
        if (Color.alpha(stateColor) == 0 ||
                stateColor == this.context.getResources().getColor(R$color.torviria_button_fill_gray_color_rom13_0) ||
                stateColor == this.context.getResources().getColor(R$color.torviria_button_fill_gray_color_rom13_0)) {
            return fallbackColor;
        } else {
            if (stateColor != this.context.getResources().getColor(R$color.torviria_button_stroke_color_rom13_0) &&
                    Color.alpha(stateColor) != 255 && this.enableAlphaFill) {
                color = withAlpha(color, 10);
            }
            return color;
        }
    }

    /**
     * Scales the existing alpha by a percentage and keeps the RGB: the percentage is first rounded
     * to a 0–255 step, then multiplied by the current alpha over 255 and rounded again. Example:
     * 20 gives 51, so an opaque color ends at alpha 51 and alpha 128 ends at round(25.6) = 26.
     * Percentages over 100 give alpha above 255, which Color.argb packs without clamping.
     */
    public static int withAlpha(int color, int percent) {
        return Color.argb((int) Math.round((int) Math.round(percent * 2.55) / 255.0 * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Passes the text view a lower and upper size to AppUtils.g. The minimum comes from the m/l/xl
     * or s dimensions, row variant when rowLayout is set, and the maximum is textSize; both go
     * through JsonParser.V. Levels 2, 3 and 4 use m/l/xl; any other level, including the initial
     * -1, uses s. Does nothing without a text view.
     */
    public final void updateButtonTextSize() {
        if(this.textView == null) return;
        float textSize = JsonParser.V(this.context, this.textSize);
        float minSize;
        if (this.level != 2 && this.level != 3 && this.level != 4) {
            minSize = this.rowLayout ? JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_s_row_min_text_size_rom15_0)) :
                    JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_s_min_text_size_rom15_0));
        } else {
            minSize = this.rowLayout ? JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_m_l_xl_row_min_text_size_rom15_0))
                    : JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_m_l_xl_min_text_size_rom15_0));
        }
        boolean logFlag = com.torviria.core.utils.i.a;
        String tag = "vbutton_6.0.0.5";
        if (logFlag) {
            com.torviria.core.utils.i.b(tag, "buttonText----minSize\uff1a" + minSize + "-----maxSize\uff1a" + textSize + "-----text\uff1a" + this.textView.getText());
        }
        AppUtils.g(this.textView, minSize, textSize);
        if (logFlag) {
            float currentSize = JsonParser.V(this.context, this.textView.getTextSize());
            com.torviria.core.utils.i.b(tag, "buttonText----currentSize\uff1a" + currentSize + "-----text\uff1a" + this.textView.getText());
        }
    }

    /**
     * With fontLevel not -1 it caps font scaling. The cap is entry fontLevel - 1 of
     * JsonParser.E(), so fontLevel must be 1 or more and inside that array; the application font
     * scale is used instead when it does not exceed the cap. The size is set in pixels (unit 0).
     * Afterwards the density check below may end the method before the corner reset.
     */
    public final void adjustTextSizeForFont() {
        if(this.fontLevel != -1) {
            Configuration configuration = this.context.getResources().getConfiguration();
            this.context.getResources();
            this.fontScale = configuration.fontScale;
            float maxFontScale = JsonParser.E()[this.fontLevel - 1];
            if (!(this.context.getApplicationContext().getResources().getConfiguration().fontScale > maxFontScale)) {
                maxFontScale = this.context.getApplicationContext().getResources().getConfiguration().fontScale;
            }
            // Example: textSize 48, configuration and application font scale 1.3 and a cap of 1.15
            // give 48 / 1.3 * 1.15 ≈ 42.5 px.
            float scaledSize = this.textSize / configuration.fontScale * maxFontScale;
            this.textView.setTextSize(0, scaledSize);
        }
        // Within this class fontScale is written only by the constructor and the block above, so
        // with fontLevel -1 this check runs; a font scale other than 1 skips it and goes straight
        // to the corner reset.
        if (this.fontScale == 1.0F) {
            // Continue only when the current density is above the display's initial density.
            try {
                Class globalClass = Class.forName("android.view.WindowManagerGlobal");
                Method method = globalClass.getMethod("getWindowManagerService", new Class[0]);
                method.setAccessible(true);
                // getWindowManagerService is static, so invoke ignores the class object passed as
                // receiver.
                Object windowManagerService = method.invoke(globalClass, new Object[0]);
                Method densityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
                densityMethod.setAccessible(true);
                // Display 0 is the default display, the same one whose real metrics are read
                // below; any reflection failure logs and returns early.
                int intValue = (Integer) densityMethod.invoke(windowManagerService, 0);
                WindowManager systemService = (WindowManager) this.context.getSystemService("window");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                systemService.getDefaultDisplay().getRealMetrics(displayMetrics);
                int densityDpi = displayMetrics.densityDpi;
                if (com.torviria.core.utils.i.a) {
                    com.torviria.core.utils.i.b("vbutton_6.0.0.5", "currentDensity=" + densityDpi + ",defaultDensityDpi=" + intValue);
                }
                if(densityDpi <= intValue) return;
            } catch (Exception e) {
                com.torviria.core.utils.i.d("vbutton_6.0.0.5", "getDefaultDisplayDensity," + e);
                return;
            }
        }
        // The reset applies only when top-left equals bottom-right and bottom-left equals
        // fixedFillet; all five radius fields then take the same JsonParser.q(100) value.
        if (this.leftTopRadius == this.rightBottomRadius && this.leftBottomRadius == this.fixedFillet) {
            this.leftBottomRadius = this.leftTopRadius =
                    this.rightTopRadius = this.rightBottomRadius =
                            this.radius = JsonParser.q(100.0F);
        }
    }

    /**
     * Same range setup as updateButtonTextSize but for the subtitle, with fixed dimension bounds;
     * the log lines read the main text view, so textView must also be set while logging is on.
     */
    public final void updateSubTextSize() {
        if(this.subTextView == null) return;
        float textSize = JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_sub_text_size_rom15_0));
        float minSize = JsonParser.V(this.context, context.getResources().getDimensionPixelSize(R$dimen.torviria_button_min_sub_text_size_rom15_0));
        boolean logFlag = com.torviria.core.utils.i.a;
        String tag = "vbutton_6.0.0.5";
        if (logFlag) {
            com.torviria.core.utils.i.b(tag, "subText----minSize\uff1a" + minSize + "---maxSize\uff1a" + textSize + "-----text\uff1a" + this.textView.getText());
        }

        AppUtils.g(this.subTextView, minSize, textSize);
        if (logFlag) {
            float currentSize = JsonParser.V(this.context, this.subTextView.getTextSize());
            com.torviria.core.utils.i.b(tag, "subText----currentSize\uff1a" + currentSize + "-----text\uff1a" + this.textView.getText());
        }
    }

    /**
     * Creates the subtitle view once, only for a LinearLayout root with a non-empty subtitle, and
     * adds it to container rather than the root, so container must exist. It starts GONE (8),
     * centered (17), 12 sp, not focusable and hidden from accessibility (2); setSubTitle makes it
     * visible. Later calls with a view already present do nothing.
     */
    public final void initSubTitle() {
        if ((this.rootView instanceof LinearLayout) && this.subTextView == null && !TextUtils.isEmpty(this.subTitle)) {
            TextView textView = new TextView(((LinearLayout) this.rootView).getContext());
            this.subTextView = textView;
            // The line limit follows multiLine at creation time; changing multiLine later does not
            // update it.
            textView.setMaxLines(this.multiLine ? 2 : 1);
            this.subTextView.setEllipsize(TextUtils.TruncateAt.END);
            this.subTextView.setId(R$id.vbutton_sub_title);
            this.subTextView.setVisibility(8);
            this.subTextView.setGravity(17);
            this.subTextView.setTextSize(2, 12.0F);
            this.subTextView.setFocusableInTouchMode(false);
            this.subTextView.setFocusable(false);
            this.subTextView.setImportantForAccessibility(2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            this.container.addView(this.subTextView, layoutParams);
            // Level 4 buttons, when AppUtils.T() is false, get JsonParser.Y applied to both text
            // views and the same dimension for top and bottom padding, keeping start and end
            // padding.
            if (!AppUtils.T() && this.buttonLevel == 4) {
                JsonParser.Y(this.context, this.textView, 5);
                JsonParser.Y(context, this.subTextView, 4);
                int paddingTop = JsonParser.x(context, R$dimen.torviria_button_l_xl_down_padding_top_bottom);
                int paddingBottom = JsonParser.x(context, R$dimen.torviria_button_l_xl_down_padding_top_bottom);
                this.rootView.setPaddingRelative(rootView.getPaddingStart(), paddingTop, rootView.getPaddingEnd(), paddingBottom);
            }
            // A nonzero subTitleColorState is applied to container as a gravity value; 0 leaves
            // the container's gravity as it was.
            int gravity = this.subTitleColorState;
            if (gravity != 0) {
                this.container.setGravity(gravity);
            }
        }
    }

    /**
     * Reads the system fillet level through l_2. With followFillet on, each configured corner size
     * is mapped to a level-specific value through setSingleFillet, so only corners whose size
     * matches a listed key change. Levels 0, 2 and 3 have tables; other levels restore the
     * configured sizes. The romFillet branch may then override radius, and a GradientDrawable
     * background gets radius as one corner radius. The view is invalidated even with followFillet
     * off.
     */
    public final void updateFillet() {
        boolean logFlag = com.torviria.core.utils.i.a;
        if (logFlag) {
            boolean followColor = this.followColor;
            boolean colorFlag = l_2.a;
            com.torviria.core.utils.i.b("vbutton_6.0.0.5",
                    "mFollowColor=" + followColor + ",getFollowSystemColor=true,mFollowNightSystemColor=" + this.followNightSystemColor);
        }
        l_2.f();
        // This value is read before l_2.m runs and is handed to the m_2 callback created for that
        // call.
        int systemColorMode = l_2.b;
        l_2.f();
        l_2.m(this.context, this.followColor, new m_2(this, systemColorMode), this.followNightSystemColor ? 1 : 0);
        l_2.f();
        int filletLevel = l_2.i_2;

        if (logFlag) {
            com.torviria.core.utils.i.b("vbutton_6.0.0.5",
                    this.textView.getText() + " updateFillet mDefaultFillet=" + this.defaultFilletSize + ",dp2Px(mContext,30)=" + this.fixedFillet + ",level="
                    + filletLevel + ",mFollowFillet=" + this.followFillet);
        }
        if (this.followFillet) {
            // Example for level 0, style 2, density 2.75: a corner configured at 23 dp (63 px)
            // becomes 7 dp (19 px), one at 12 dp becomes 4 dp, and one at fixedFillet becomes 10
            // dp.
            switch (filletLevel) {
                case 2:
                    if (this.style != 5) {
                        setSingleFillet(this.fixedFillet, dp2Px2(this.context, 42.0F));
                        setSingleFillet(dp2Px2(this.context, 23.0F), dp2Px2(this.context, 32.0F));
                        setSingleFillet(dp2Px2(this.context, 12.0F), dp2Px2(this.context, 17.0F));
                        break;
                    } else {
                        // Style 5 tables list only the 18 dp and 8 dp keys, so corners of any
                        // other size keep the radius they already had.
                        setSingleFillet(dp2Px2(this.context, 18.0F), dp2Px2(this.context, 25.0F));
                        setSingleFillet(dp2Px2(this.context, 8.0F), dp2Px2(this.context, 11.0F));
                        break;
                    }
                case 0:
                    if (this.style == 5) {
                        setSingleFillet(dp2Px2(this.context, 18.0F), dp2Px2(this.context, 6.0F));
                        // With romFillet on and AppUtils.T() false, the 8 dp key maps to 3 dp
                        // instead of 4 dp.
                        if(!AppUtils.T() && this.romFillet)
                            setSingleFillet(dp2Px2(this.context, 8.0F), dp2Px2(this.context, 3.0F));
                        else setSingleFillet(dp2Px2(this.context, 8.0F), dp2Px2(this.context, 4.0F));
                    } else {
                        setSingleFillet(this.fixedFillet, dp2Px2(this.context, 10.0F));
                        setSingleFillet(dp2Px2(this.context, 23.0F), dp2Px2(this.context, 7.0F));
                        setSingleFillet(dp2Px2(this.context, 12.0F), dp2Px2(this.context, 4.0F));
                    }
                    break;
                case 3:
                    if (this.style != 5) {
                        setSingleFillet(this.fixedFillet, dp2Px2(this.context, 59.0F));
                        setSingleFillet(dp2Px2(this.context, 23.0F), dp2Px2(this.context, 45.0F));
                        setSingleFillet(dp2Px2(this.context, 12.0F), dp2Px2(this.context, 24.0F));
                        break;
                    } else {
                        setSingleFillet(dp2Px2(this.context, 18.0F), dp2Px2(this.context, 35.0F));
                        setSingleFillet(dp2Px2(this.context, 8.0F), dp2Px2(this.context, 16.0F));
                        break;
                    }
                // Every other level, including 1, copies the configured sizes into the radius
                // fields, undoing an earlier table mapping.
                default:
                    this.leftTopRadius = this.fillet1;
                    this.leftBottomRadius = this.fillet2;
                    this.rightTopRadius = this.fillet3;
                    this.rightBottomRadius = this.fillet4;
                    this.radius = this.defaultFilletSize;
                    if (logFlag) {
                        com.torviria.core.utils.i.b("vbutton_6.0.0.5",
                                this.textView.getText() + " updateFillet default mLeftTopRadius=" + this.leftTopRadius
                                + ",mLeftBottomRadius=" + this.leftBottomRadius + ",mRightTopRadius=" + this.rightTopRadius + ",mRightBottomRadius="
                                + this.rightBottomRadius);
                    }
                    break;
            }

            // This tests the helper's level field, not the system fillet level, and replaces only
            // radius, not the four corner fields; level 2 keeps its table value.
            if (!AppUtils.T() && this.romFillet) {
                com.torviria.core.utils.i.b("vbutton_6.0.0.5", "mIsRom15_0");
                if (this.level == 1) {
                    this.radius = l_2.d(this.context, 100, this.followFillet);
                }
                if (this.level == 3) {
                    this.radius = l_2.d(this.context, 102, this.followFillet);
                }
                if (this.level == 4) {
                    this.radius = l_2.d(this.context, 103, this.followFillet);
                }
            }
            // The root background is preferred; if only the text view has a gradient, the mutated
            // copy is set back on the text view.
            if (this.rootView != null && this.rootView.getBackground() instanceof GradientDrawable) {
                // mutate() gives this view its own drawable state, so the new corner radius does
                // not reach other views sharing the same background state.
                GradientDrawable gradientDrawable = (GradientDrawable) this.rootView.getBackground().mutate();
                if (gradientDrawable != null) {
                    gradientDrawable.setCornerRadius(this.radius);
                    this.rootView.setBackground(gradientDrawable);
                }
            } else if (this.textView != null && this.textView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) this.textView.getBackground().mutate();
                if (gradientDrawable != null) {
                    gradientDrawable.setCornerRadius(this.radius);
                    this.textView.setBackground(gradientDrawable);
                }
            }
        }
        this.rootView.invalidate();
    }

    /**
     * VBaseButton instances take the color through their own a method; any other TextView gets
     * plain setTextColor.
     */
    public static void setTextColorCompat(TextView textView, int color) {
        if (textView instanceof VBaseButton) {
            ((VBaseButton) textView).a(color);
        } else {
            textView.setTextColor(color);
        }
    }

    /**
     * Same dispatch as setTextColorCompat, for a ColorStateList through b.
     */
    public static void setTextColorStateList(TextView textView, ColorStateList colorStateList) {
        if (textView instanceof VBaseButton) {
            ((VBaseButton) textView).b(colorStateList);
        } else {
            textView.setTextColor(colorStateList);
        }
    }

    /**
     * Rounds density times dp to the nearest pixel: 8 dp at density 2.75 is 22 px, and 18 dp is
     * 49.5, rounded to 50.
     */
    public static int dp2Px2(Context context, float dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * True only when the accessibility service exists, is enabled and has touch exploration on; a
     * missing service yields false.
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Null hides the icon (GONE) without clearing its image, a drawable shows it, and the icon
     * margins are recomputed in both cases. Without an iconView nothing happens.
     */
    public final void setIconDrawable(Drawable drawable) {
        ImageView imageView = this.iconView;
        if (imageView != null) {
            if (drawable == null) {
                imageView.setVisibility(8);
            } else {
                imageView.setVisibility(0);
                this.iconView.setImageDrawable(drawable);
            }
            updateIconLayout();
        }
    }

    public final void setIconResource(int resId) {
        // Setting the same resource again only shows and reloads the image and skips the layout
        // and custom view handling.
        if (resId == this.iconRes) {
            ImageView imageView = this.iconView;
            if (imageView != null) {
                imageView.setVisibility(0);
                imageView.setImageResource(resId);
                return;
            }
            return;
        }
        ImageView icon = this.iconView;
        if (icon != null) {
            // -1 hides the icon but leaves iconRes as it was, so setting the previous id again
            // later takes the same-resource path and only shows it again.
            if (resId == -1) {
                icon.setVisibility(8);
            } else {
                this.iconRes = resId;
                icon.setVisibility(0);
                this.iconView.setImageResource(resId);
                // A layout resource is inflated without a parent and swapped in through
                // setCustomView, which removes the icon view from the root.
                if ("layout".equals(this.context.getResources().getResourceTypeName(this.iconRes))) {
                    setCustomView(LayoutInflater.from(this.context).inflate(this.iconRes, null, false));
                }
            }
            updateIconLayout();
        }
    }

    /**
     * Swaps the icon slot of a LinearLayout root between iconView and a custom view: the icon's
     * child index is kept in iconIndex, the icon is removed and the custom view is inserted at
     * that index. Passing null while a custom view is present removes it and clears customView
     * without re-adding the icon. Passing the current view again returns at once.
     */
    public final void setCustomView(View view) {
        if (this.customView == view) {
            return;
        }
        ImageView imageView = this.iconView;
        if (imageView != null && (this.rootView instanceof LinearLayout)) {
            int index = ((LinearLayout) this.rootView).indexOfChild(imageView);
            // After the first swap the icon is no longer a child and indexOfChild returns -1, so
            // iconIndex keeps the slot recorded earlier.
            if (index >= 0) {
                this.iconIndex = index;
            }
            ((LinearLayout) this.rootView).removeView(this.iconView);
            if (view == null) {
                View oldView = this.customView;
                if (oldView == null) {
                    this.customView = view;
                    ((LinearLayout) this.rootView).addView(this.customView, this.iconIndex);
                } else {
                    ((LinearLayout) this.rootView).removeView(oldView);
                    this.customView = null;
                }
            } else {
                this.customView = view;
                ((LinearLayout) this.rootView).addView(this.customView, this.iconIndex);
            }
        }
        updateIconLayout();
    }

    /**
     * When the icon, or the custom view if one is set, and the text are both visible, the gap goes
     * on margin start for rtl and margin end otherwise. A visible icon alone gets its end margin
     * cleared. A fixedSize other than -1 sets both width and height. A LinearLayout root needs
     * non-null iconView and textView here.
     */
    public final void updateIconLayout() {
        if (this.rootView instanceof LinearLayout) {
            boolean iconShown = this.iconView.getVisibility() == 0;
            boolean textShown = this.textView.getVisibility() == 0;
            // The custom view is given this same params object, so it shares the icon's margins
            // and size.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.iconView.getLayoutParams();
            if (this.customView != null) {
                iconShown = this.customView.getVisibility() == 0;
            }
            if (iconShown && textShown) {
                if (this.rtl) {
                    layoutParams.setMarginStart(this.iconGap);
                } else {
                    layoutParams.setMarginEnd(this.iconGap);
                }
            } else if (iconShown) {
                layoutParams.setMarginEnd(0);
            }
            if (this.fixedSize != -1) {
                layoutParams.height = this.fixedSize;
                layoutParams.width = this.fixedSize;
            }
            this.iconView.setLayoutParams(layoutParams);
            if (this.customView != null) {
                this.customView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Stores the subtitle and creates its view on first use. In a LinearLayout root, null hides
     * the view and returns. Otherwise it applies the text and subTextColor, refits the size for
     * multi-line buttons without subTextVisible, and passes subTitleGravity to k_2.h. With no
     * subtitle view, such as an empty first subtitle or a non-LinearLayout root, only subTitle is
     * stored.
     */
    public final void setSubTitle(CharSequence s) {
        this.subTitle = s;
        initSubTitle();
        if (this.rootView instanceof LinearLayout && this.subTextView != null) {
            this.subTextView.setVisibility(s == null ? 8 : 0);
            if (s == null) {
                return;
            }
        }
        if(this.subTextView != null) {
            subTextView.setText(s);
            subTextView.setTextColor(subTextColor);
            if (multiLine && !this.subTextVisible) {
                updateSubTextSize();
            }
            int subtitleGravity = this.subTitleGravity;
            initSubTitle();
            if (subTextView != null) {
                k_2.h(this.subTextView, subtitleGravity);
            }
        }
    }

    /**
     * In a LinearLayout root, null hides the text and returns before the margins are redone; with
     * other roots null goes to setText. The icon gap is recomputed last because it depends on text
     * visibility.
     */
    public final void setButtonText(CharSequence s) {
        if (this.rootView instanceof LinearLayout) {
            if (s == null) {
                this.textView.setVisibility(8);
                return;
            }
            this.textView.setVisibility(0);
        }
        this.textView.setText(s);
        if (this.multiLine && !this.subTextVisible) {
            updateButtonTextSize();
        }
        updateIconLayout();
    }

    /**
     * Also sets currentTextColor, which applyAnimatedAlpha compares against white.
     */
    public final void setTextColor(int color) {
        this.textColorCache = color;
        this.currentTextColor = color;
        setTextColorCompat(this.textView, color);
    }

    /**
     * Writes filletBase too, whose alpha gates the text resolvers; the view is invalidated only
     * when the color changes.
     */
    public final void setDefaultColor(int color) {
        if (this.defaultColor != color) {
            this.defaultColor = color;
            this.filletBase = color;
            this.rootView.invalidate();
        }
    }

    /**
     * The animator must carry a Float property named alpha; getAnimatedValue returns null
     * otherwise and the unboxing throws.
     */
    public final void applyAnimatedAlpha(ValueAnimator animator) {
        // A white-text Button at level 3 keeps the alpha for drawing instead of fading the whole view.
        if (this.rootView instanceof Button && this.buttonLevel == 3 && this.currentTextColor == Color.parseColor("#ffffff")) {
            this.fillAlpha = (Float) animator.getAnimatedValue("alpha");
        } else {
            this.rootView.setAlpha((Float) animator.getAnimatedValue("alpha"));
        }
    }

    /**
     * Assigns value to every radius field whose configured size equals filletKey:
     * defaultFilletSize drives radius, and fillet1 to fillet4 drive the four corners. Sizes are
     * compared with ==, so keys must use the same pixel rounding as the stored sizes; a key
     * matching nothing changes nothing. Example: fillet1 = fillet4 = 83, key 83 and value 28 set
     * leftTop and rightBottom to 28.
     */
    public final void setSingleFillet(int filletKey, int value) {
        if(this.defaultFilletSize == filletKey)
            this.radius = value;
        if (this.fillet1 == filletKey) {
            this.leftTopRadius = value;
        }
        if (this.fillet2 == filletKey) {
            this.leftBottomRadius = value;
        }
        if (this.fillet3 == filletKey)
            this.rightTopRadius = value;
        if (this.fillet4 == filletKey)
            this.rightBottomRadius = value;
        if(com.torviria.core.utils.i.a)
            com.torviria.core.utils.i.b("vbutton_6.0.0.5",
                    this.textView.getText() + " setSingleFillet mLeftTopRadius=" + this.leftTopRadius + ",mLeftBottomRadius=" + this.leftBottomRadius + ",mRightTopRadius=" + this.rightTopRadius + ",mRightBottomRadius=" + this.rightBottomRadius);
    }

    public TextView textView, subTextView;
    public View customView;
    public ImageView iconView;

    public boolean rtl;

    public NoTouchLinearLayout container;

    public CharSequence subTitle;
    public ColorStateList selectedStateColor, selectedStrokeColor;
    /**
     * enableAlphaFill lets translucent state colors be replaced by low-alpha palette colors in the
     * resolve methods; when false they get the plain palette color or stay unchanged.
     */
    public boolean selected, enableAlphaFill;
    public int selectedFillColor, normalFillColor, selectedTextColor, normalTextColor;
    public int gravity, iconRes, defaultColor, normalHeight, paddingHint;
    /**
     * Default 2. Level 1 turns off the filletBase half of the text recoloring gate, 3 lets
     * applyAnimatedAlpha keep alpha in fillAlpha, and 4 triggers the subtitle padding in
     * initSubTitle.
     */
    public int buttonLevel = 2;
    public final int strokeWidth = JsonParser.q(1.0F);
    public boolean subTextAutoSize, textAutoSize, strokeEnabled,
            hasIcon, roundedTouch, followColor, followNightSystemColor, followFillet, followFilletEnabled, romFillet,
            multiLine, rowLayout;
    public int leftTopRadius, rightTopRadius, leftBottomRadius, rightBottomRadius, radius, iconTint, iconSize, iconPadding , iconMargin;
    public float fillAlpha, strokeAlpha, pressedFactor, disabledAlpha;
    /**
     * defaultFilletSize is the configured size for radius, matched by setSingleFillet and restored
     * by updateFillet's default case; fillColorCache and textColorCache hold the last values
     * passed to resolveFillColor and setTextColor.
     */
    public int defaultFilletSize, fillColorCache, textColorCache, subTitleGravity;
    public float pressedAlphaRatio;

    /**
     * Upper bound for updateButtonTextSize; adjustTextSizeForFont treats it as pixels.
     */
    public float textSize;
    /**
     * fontLevel -1 turns off the font scale cap; any other value is a 1-based index into
     * JsonParser.E().
     */
    public int subTextSize, subTextColor, fontLevel;
    public boolean measured, subTextVisible;
    /**
     * iconIndex is the child slot the icon held when setCustomView swapped it out; fixedFillet is
     * the size compared with corner sizes in updateFillet and adjustTextSizeForFont.
     */
    public int subTitleColorState, iconIndex, iconGap, fixedFillet;
    public float pressedScale;
    public float disabledScale;
    public float fontScaleFactor, fontScale, textScale, fillScale;

    public String labelText;
    /**
     * filletBase follows setDefaultColor; fixedSize -1 leaves the icon's layout size alone;
     * fillet1 to fillet4 are the configured top-left, bottom-left, top-right and bottom-right
     * sizes.
     */
    public int currentTextColor, subTextPadding, style, fillet1, fillet2, fillet3, fillet4, filletBase, fixedSize, iconGravity, iconMarginStart, iconMarginEnd;
    public long animDuration;
    public ValueAnimator fillAnimator, alphaAnimator;

    /**
     * Flag value 3 combines Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG.
     */
    public final Paint fillPaint = new Paint(3);
    public final Path fillPath = new Path();
    public Path strokePath = new Path();
    public final Path clipPath;

    public boolean animating, pressed;

    /**
     * Set from the default locale in the constructor, unlike rtl, which updateIconLayout reads.
     */
    public final boolean layoutRtl;
}
