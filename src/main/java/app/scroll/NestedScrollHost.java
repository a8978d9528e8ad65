/*
 * Adapts a VFastNestedScrollView to ScrollDelegate. Offsets, extents and ranges come from the
 * view's own scroll methods, scrolling goes through scrollBy, and flings are posted to the view's
 * queue. Listener and adapter hooks do nothing here. Content size is the first child's height in
 * pixels, whereas RecyclerScrollHost reports an item count.
 */
package app.scroll;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import app.vgrid.ErrorListener;

import com.torviria.widget.scrollbar.VFastNestedScrollView;

public final class NestedScrollHost implements ScrollDelegate {
    public final VFastNestedScrollView scrollView;

    public NestedScrollHost(VFastNestedScrollView s) {
        scrollView = s;
    }

    @Override
    public void addScrollListener(ActionRunnable l) {
    }

    @Override
    public void addTouchListener(ErrorListener l) {
    }

    @Override
    public void ensureAdapter() {
    }

    @Override
    public int getContentSize() {
        // Returns 0 when the scroll view or its first child is missing.
        int height = 0;
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            if (child != null) {
                height = child.getHeight();
            }
        }
        return height;
    }

    @Override
    public int getHorizontalScrollExtent() {
        return scrollView.getHorizontalScrollOExtent();
    }

    @Override
    public int getHorizontalScrollRange() {
        return scrollView.getHorizontalScrollRange();
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        ViewGroup group = scrollView;
        // Starts at the scroll view itself and climbs until the named layout class matches or a
        // parent is not a ViewGroup. The walk is redone on every call. When nothing matches, or
        // the class cannot be loaded, the scroll view's own overlay is used.
        while (!ScrollViewUtils.isViewOfClass(group, "com.vivo.springkit.nestedScroll.NestedScrollLayout")) {
            if (group != null) {
                ViewParent parent = group.getParent();
                if (parent instanceof ViewGroup) {
                    group = (ViewGroup) parent;
                } else {
                    group = null;
                }
            }
            if (group == null) {
                break;
            }
        }
        return group == null ? scrollView.getOverlay() : group.getOverlay();
    }

    @Override
    public int getScrollExtent() {
        return scrollView.getVerticalScrollExtent();
    }

    @Override
    public int getScrollRange() {
        return scrollView.getVerticalScrollRange();
    }

    @Override
    public int getScrollX() {
        return scrollView.getHorizontalScrollOffset();
    }

    @Override
    public int getScrollY() {
        return scrollView.getVerticalScrollOffset();
    }

    @Override
    public void postFling(final int velocityY) {
        // Posting defers the work to a later pass of the view's message queue.
        scrollView.post(new androidx.emoji2.text.h_2(scrollView, velocityY, 1));
    }

    @Override
    public void scrollVerticalBy(int dy) {
        scrollView.scrollBy(0, dy);
    }

}
