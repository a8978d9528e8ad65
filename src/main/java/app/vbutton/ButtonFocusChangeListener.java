/*
 * Resets a selected style-5 button's text to one line with an end ellipsis when the view loses
 * focus, replacing a marquee such as the one ButtonTouchListener applies. Gaining focus only logs.
 */
package app.vbutton;

import android.text.TextUtils;
import android.view.View;

import com.torviria.core.utils.i;

public final class ButtonFocusChangeListener implements View.OnFocusChangeListener {

    public final VButtonStyleHelper button;

    public ButtonFocusChangeListener(VButtonStyleHelper button) {
        super();
        this.button = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (button.style == 5) {
                // The textView null check comes first. Unselected buttons keep their current
                // ellipsize and line settings.
                if (button.textView != null && button.selected) {
                    button.textView.setMaxLines(1);
                    button.textView.setEllipsize(TextUtils.TruncateAt.END);
                    if (i.a) {
                        i.b("vbutton_6.0.0.5",
                                "View loses focus");
                    }
                }
            }
        } else {
            if (i.a) {
                i.b("vbutton_6.0.0.5", "View focus");
            }
        }
    }
}
