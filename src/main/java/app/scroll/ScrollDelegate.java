package app.scroll;

import android.view.ViewGroupOverlay;

import app.vgrid.ErrorListener;

/**
 * Host-side accessors for overlay, row and column counts, mode, width and scroll offset.
 */
public interface ScrollDelegate {
    void setOverlayAnimator(ErrorListener animator);

    void setOverlayListener(ActionRunnable listener);

    int getRowCount();

    int getColumnCount();

    void reset();

    ViewGroupOverlay getOverlay();

    int getMarginStart();

    int getMode();

    void setMode(int mode);

    int getWidthPx();

    int getScrollOffset();

    void setScrollOffset(int offset);

    int getSpanCount();
}
