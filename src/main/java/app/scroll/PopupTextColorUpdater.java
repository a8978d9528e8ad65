/*
 * Applies system theme colors to a scrollbar popup text view for each theme callback. Mode 0
 * stores the chosen color in the view's popupColor field, while any other mode changes the view's
 * text color instead; every callback branches on mode only. Colors come from the passed system
 * color arrays, from resource colors, or from the system color loaded by SelectionColorUtils.
 */
package app.scroll;

import android.graphics.Color;

import com.torviria.core.utils.SelectionColorUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.scrollbar.R$color;
import com.torviria.widget.scrollbar.VPopupTextView;

import app.display.util.AppUtils;

public final class PopupTextColorUpdater implements VThemeIconUtils.ISystemColorRom14 {

    /**
     * 0 targets popupColor; every other value targets the text color.
     */
    public final int mode;

    public final VPopupTextView textView;

    public PopupTextColorUpdater(VPopupTextView view, int mode) {
        this.mode = mode;
        textView = view;
    }

    @Override
    public final void setSystemColorByDayModeRom14(int[] systemColorList) {
        switch (mode) {
            case 0:
                // Day mode takes index 2, so the array needs at least three entries.
                int colorOf6No5 = systemColorList[2];
                this.textView.popupColor = colorOf6No5;
                return;
            default:
                VPopupTextView view = this.textView;
                view.setTextColor(view.context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                return;
        }
    }

    @Override
    public final void setSystemColorNightModeRom14(int[] systemColorList) {
        switch (mode) {
            case 0:
                // Night mode takes index 1 instead, needing at least two entries.
                int colorOf6Nm5 = systemColorList[1];
                this.textView.popupColor = colorOf6Nm5;
                return;
            default:
                VPopupTextView view2 = this.textView;
                view2.setTextColor(view2.context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                // Starts from the resource color, then a light system color swaps in a fixed text
                // color.
                if (SelectionColorUtils.isLightColor(systemColorList)) {
                    view2.setTextColor(-16777216);
                    return;
                }
                return;
        }
    }

    @Override
    public final void setSystemColorRom13AndLess(float systemVersion) {
        switch (mode) {
            case 0:
                // The resource color is set first so it stays when the version is below 13 or no
                // usable system color is found.
                this.textView.popupColor = this.textView.context.getResources().getColor(R$color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5);
                if (systemVersion >= 13.0f) {
                    boolean colorModeEnabled = SelectionColorUtils.isColorModeEnabled();
                    // loadSystemColor runs before systemColor is read; -1 there is treated as no
                    // color.
                    SelectionColorUtils.loadSystemColor();
                    int whiteColor = SelectionColorUtils.systemColor;
                    if (colorModeEnabled && whiteColor != -1) {
                        this.textView.popupColor = whiteColor;
                        return;
                    }
                }
                return;
            default:
                // Unlike mode 0, nothing is set unless every condition holds, leaving the current
                // text color.
                if (systemVersion >= 13.0f) {
                    boolean colorModeEnabled = SelectionColorUtils.isColorModeEnabled();
                    SelectionColorUtils.loadSystemColor();
                    int whiteColor2 = SelectionColorUtils.systemColor;
                    if (colorModeEnabled && whiteColor2 != -1) {
                        int redVlaue = Color.red(whiteColor2);
                        int blueVlaue = Color.blue(whiteColor2);
                        int greenVlaue = Color.green(whiteColor2);
                        // A dark system color gets white text
                        if (redVlaue <= 70 && blueVlaue <= 70 && greenVlaue <= 70 && !AppUtils.isNightMode(this.textView.context)) {
                            this.textView.setTextColor(-1);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void setViewDefaultColor() {
        switch (mode) {
            case 0:
                this.textView.popupColor = this.textView.context.getResources().getColor(R$color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5);
                return;
            default:
                // Non-zero modes choose between two resource text colors depending on
                // AppUtils.isVos6.
                if (AppUtils.isVos6()) {
                    this.textView.setTextColor(this.textView.context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_vos6_0));
                    return;
                } else {
                    this.textView.setTextColor(this.textView.context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_rom13_5));
                    return;
                }
        }
    }

    @Override
    public final void setMyDynamicColor() {
        switch (mode) {
            case 0:
                // Both dynamic-color callbacks clear the target to 0 in day and night mode alike.
                this.textView.popupColor = 0;
                return;
            default:
                this.textView.setTextColor(0);
                return;
        }
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        switch (mode) {
            case 0:
                this.textView.popupColor = 0;
                return;
            default:
                this.textView.setTextColor(0);
                return;
        }
    }
}
