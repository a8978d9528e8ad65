/*
 * Passes every touch on its view to VDialog.onSlideTouch and returns that result as whether the
 * event was consumed.
 */
package dialog;

import android.view.MotionEvent;
import android.view.View;

public final class ViewTouchListener implements View.OnTouchListener {

    public final VDialog controller;

    public ViewTouchListener(VDialog dialog) {
        this.controller = dialog;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return controller.onSlideTouch(event);
    }
}
