/*
 * On every global layout pass, calls VCustomRoundRectLayout.a with the layout this listener was
 * built for.
 */
package dialog;

import android.view.ViewTreeObserver;

import com.torviria.widget.dialog.VCustomRoundRectLayout;

public final class RoundRectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VCustomRoundRectLayout layout;

    public RoundRectLayoutListener(VCustomRoundRectLayout layout) {
        this.layout = layout;
    }

    public void onGlobalLayout() {
        VCustomRoundRectLayout.a(this.layout);
    }
}
