/*
 * Answers the theme-color callbacks by writing the view's b field, which AlphaColorSpanUpdater
 * reads for its span color. Default mode copies a, dynamic mode sets 0, and day mode takes
 * iArr[2]. Night mode picks iArr[3] or iArr[2] depending on l_2.h. ROM 13 and earlier takes l_2.d
 * after l_2.f runs.
 */
package app.selector;

import com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14;
import com.torviria.core.utils.l_2;
import com.torviria.widget.vclickdrawable.ClickableSpanTextView;

public final class SystemColorApplier implements VThemeIconUtils$ISystemColorRom14 {

    public final ClickableSpanTextView view;

    public SystemColorApplier(ClickableSpanTextView clickableSpanTextView) {
        this.view = clickableSpanTextView;
    }

    public final void setViewDefaultColor() {
        ClickableSpanTextView clickableSpanTextView = this.view;
        clickableSpanTextView.b = clickableSpanTextView.a;
    }

    public final void setMyDynamicColor() {
        // the flag is read but not used
        boolean firstRead = l_2.a;
        boolean secondRead = l_2.a;
        this.view.b = 0;
    }

    public final void setSystemColorByDayModeRom14(int[] iArr) {
        this.view.b = iArr[2];
    }

    public final void setSystemColorNightModeRom14(int[] iArr) {
        ClickableSpanTextView clickableSpanTextView = this.view;
        // Needs four elements when l_2.h returns true and three otherwise.
        clickableSpanTextView.b = l_2.h(iArr) ? iArr[3] : iArr[2];
    }

    public final void setSystemColorRom13AndLess(float res) {
        l_2.f();
        this.view.b = l_2.d;
    }
}
