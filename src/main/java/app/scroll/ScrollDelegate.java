package app.scroll;

import android.view.ViewGroupOverlay;

import app.vgrid.ErrorListener;

/**
 * What FastScroller asks of the scrolling view it serves: listeners, overlay, content size, scroll
 * ranges and offsets, and scrolling or flinging it.
 */
public interface ScrollDelegate {
    void addScrollListener(ActionRunnable listener);

    void addTouchListener(ErrorListener listener);

    void ensureAdapter();

    int getContentSize();

    int getHorizontalScrollExtent();

    int getHorizontalScrollRange();

    ViewGroupOverlay getOverlay();

    int getScrollExtent();

    int getScrollRange();

    int getScrollX();

    int getScrollY();

    void postFling(int velocity);

    void scrollVerticalBy(int dy);
}
