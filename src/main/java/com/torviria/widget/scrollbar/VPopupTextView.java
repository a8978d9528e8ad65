/*
 * Single-line popup label whose background is refreshed on every visibility change. The style
 * passed to the constructor chooses the path: style 1 only requests selection colors through a
 * PopupTextColorUpdater, style 2 also paints a SolidColorDrawable that is created once and then
 * recolored in place, and any other style leaves the background as it is.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.scroll.PopupTextColorUpdater;

import com.torviria.core.utils.AtomizationUtil;
import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.core.utils.SolidColorDrawable;

import app.display.util.AppUtils;

public class VPopupTextView extends TextView {
    public final Context context;
    public int popupColor;
    public final int style;
    public SolidColorDrawable background;

    public VPopupTextView(Context context, int style) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setIncludeFontPadding(false);
        setSingleLine(true);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is used without
        // further scaling.
        setTextSize(0, context.getResources().getDimensionPixelSize(R$dimen.vfastscroll_popupview_text_size_rom13_5));
        AtomizationUtil.applyStyle(this, 70);
        AppUtils.applyMode(this, 0);
        // Stored after the setup calls, which read the parameter rather than this field.
        this.context = context;
        this.style = style;
    }

    public final void updateBackground() {
        Context context = this.context;
        int i9 = this.style;
        if (i9 == 1) {
            SelectionColorUtils.requestColors(context, true, new PopupTextColorUpdater(this, 1), 0);
        } else if (i9 == 2) {
            SelectionColorUtils.requestColors(context, true, new PopupTextColorUpdater(this, 0), 0);
            int alpha = SelectionColorUtils.getColor(context, 100, true);
            // After the first call the drawable is reused: only its color changes and
            // invalidateSelf requests a redraw, and popupColor is read only when the drawable is
            // first built.
            if (background != null) {
                this.background.color = alpha;
                this.background.invalidateSelf();
            } else {
                this.background = new SolidColorDrawable(alpha, this.popupColor);
            }
            setBackground(this.background);
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs for any visibility value, hidden included, so each change requests the colors
        // again.
        updateBackground();
    }
}
