/*
 * Adapts a RecyclerView to ScrollDelegate. Scroll metrics come from its compute methods, and
 * content size is the layout manager's item count. Scrolling uses scrollBy, and flings run through
 * a posted FlingRunnable. The overlay is found once by climbing to a recognised ancestor layout
 * and is then cached.
 */
package app.scroll;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import app.vgrid.ErrorListener;

public final class RecyclerScrollHost implements ScrollDelegate {
    public final RecyclerView recyclerView;
    /**
     * Null until the first getOverlay call, then reused for the life of this host.
     */
    public ViewGroupOverlay overlay = null;

    public RecyclerScrollHost(View view) {
        // Throws ClassCastException if the view is not a RecyclerView; a null view is stored as
        // null.
        this.recyclerView = (RecyclerView) view;
    }

    /**
     * Static accessor that FlingRunnable uses to reach the list.
     */
    public static RecyclerView getRecyclerView(RecyclerScrollHost host) {
        return host.recyclerView;
    }

    @Override
    public final void addScrollListener(ActionRunnable listener) {
        // Registers a new listener on each call, so repeated calls add more listeners.
        recyclerView.addOnScrollListener(new ListScrollListener());
    }


    @Override
    public final void addTouchListener(ErrorListener listener) {
        recyclerView.addOnItemTouchListener(new ListTouchListener());
    }


    @Override
    public final void ensureAdapter() {
        recyclerView.getAdapter();
    }


    @Override
    public final int getHorizontalScrollExtent() {
        return recyclerView.computeHorizontalScrollExtent();
    }


    @Override
    public final int getHorizontalScrollRange() {
        return recyclerView.computeHorizontalScrollRange();
    }

    @Override
    public final int getContentSize() {
        // Returns 0 when there is no list or no layout manager, for example before a layout
        // manager is set.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return 0;
        }
        return recyclerView.getLayoutManager().getItemCount();
    }


    @Override
    public final ViewGroupOverlay getOverlay() {
        // Because the overlay is cached, reparenting after the first call does not change which
        // overlay is returned.
        if (overlay == null) {
            View view = (View) recyclerView;
            // Climbs from the list itself until one of two named layout classes matches or a
            // parent is not a ViewGroup; in the latter case view ends up null.
            while (!ScrollViewUtils.isViewOfClass(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")
                    && !ScrollViewUtils.isViewOfClass(view, "com.torviria.widget.smartrefresh.VSmartRefreshLayout")) {
                if (view != null) {
                    ViewParent vp = view.getParent();
                    view = (vp instanceof ViewGroup) ? (View) vp : null;
                }
                if (view == null) {
                    break;
                }
            }
            // view is the matching ancestor, or null when none was found
            ViewGroup group = (ViewGroup) view;
            if (group != null) {
                overlay = group.getOverlay();
            } else {
                overlay = recyclerView.getOverlay();
            }
        }
        return overlay;
    }


    @Override
    public final int getScrollExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public final int getScrollRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    @Override
    public final int getScrollX() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    @Override
    public final int getScrollY() {
        return recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public final void scrollVerticalBy(int dy) {
        recyclerView.scrollBy(0, dy);
    }

    @Override
    public final void postFling(int velocity) {
        // Posting runs the fling on a later pass of the list's message queue rather than during
        // this call.
        recyclerView.post(new FlingRunnable(this, velocity));
    }
}
