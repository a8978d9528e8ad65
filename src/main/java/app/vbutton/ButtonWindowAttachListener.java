/*
 * On window detach, unregisters a window-attach listener from the view's tree observer and removes
 * all pending callbacks and messages from the style helper's handler. Delayed messages, such as
 * the one ButtonAccessibilityDelegate schedules, therefore do not run after detach. Attach does
 * nothing.
 */
package app.vbutton;

import android.view.ViewTreeObserver;

import com.torviria.core.utils.i;
import com.torviria.widget.button.VButton;

public final class ButtonWindowAttachListener implements ViewTreeObserver.OnWindowAttachListener {

    public final VButton view;

    public ButtonWindowAttachListener(VButton view) {
        super();
        this.view = view;
    }

    @Override
    public final void onWindowAttached() {
    }

    @Override
    public final void onWindowDetached() {
        if (i.a) {
            i.b("vbutton_6.0.0.5_VButton", "onWindowDetached");
        }
        view.getViewTreeObserver().removeOnWindowAttachListener(view.c);
        // The helper read from the view may be null, and so may its handler, so both are checked
        // before clearing.
        VButtonStyleHelper state = view.a;
        if (state != null) {
            if (state.handler != null) {
                state.handler.removeCallbacksAndMessages(null);
            }
        }
    }
}
