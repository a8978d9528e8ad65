/*
 * Runs one deferred FastScroller action picked by the code given at construction. Code 0 hides the
 * views and 1 shows the scrollbar. Code 2 fades the thumb out when thumbs are enabled and slides
 * the drag thumb away. Any other code starts a long-press drag.
 */
package app.scroll;

import android.graphics.Rect;
import android.view.View;

import com.torviria.widget.scrollbar.R$dimen;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final FastScroller host;

    public ActionRunnable(FastScroller parent, int action) {
        this.action = action;
        this.host = parent;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                host.hideViews();
                return;
            case 1:
                host.showScrollbar();
                return;
            case 2:
                if (host.thumbEnabled) {
                    host.visibilityHandler.fadeOut(host.thumbView);
                }
                host.visibilityHandler.slideOut(host.dragThumbView);
                return;
            default:
                host.longPressed = true;
                host.setDragging(true);
                // The thumb grows by the activated length: in right-to-left layouts the right edge
                // moves right, otherwise the left edge moves left. With thumbLeft 1000 and an
                // offset of 12 px the new left is 988, and the thumb then animates to the wider
                // rect.
                boolean rtl = host.parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                int offset = host.context.getResources().getDimensionPixelSize(R$dimen.vfastscroll_thumbview_activated_length_rom13_5);
                if (rtl) {
                    host.thumbRight = host.thumbRight + offset;
                } else {
                    host.thumbLeft = host.thumbLeft - offset;
                }
                Rect activeRect = new Rect(host.thumbLeft, host.thumbTop, host.thumbRight, host.thumbBottom);
                host.animateThumbTo(activeRect, new ThumbAnimatorListener(host));
                return;
        }
    }
}
