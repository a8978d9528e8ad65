/*
 * A ListView that can draw a custom scrollbar through a FastScroller, which EventReporter builds
 * lazily the first time either enabling setter runs; the other scrollbar setters do nothing until
 * then. Layout, scroll, touch, configuration and detach callbacks feed the scroller. Layout
 * refreshes the cached vertical range, a configuration change marks the next scroll as not
 * touch-active, and touches reach the scroller before the list. The indent getters and setters
 * forward to getIndentHelper(), which returns null here, so getters yield 0 or null and setters do
 * nothing unless a subclass overrides it.
 */
package com.torviria.widget.scrollbar;

import indent.GridRule;
import indent.LocateResponseListener;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.grid.RequestCache;

import app.scroll.FastScroller;
import app.scroll.IndentConfig;

import seckey.EventReporter;

import java.util.Map;
import java.util.Objects;

public class VFastListView extends ListView implements IndentConfig, LocateResponseListener {
    /**
     * Vertical scroll range measured at the last layout; getVerticalScrollRange returns it when it
     * does not exceed the current extent.
     */
    public int cachedScrollRange;
    /**
     * Set by a configuration change and cleared by the next onScrollChanged, so only the first
     * scroll change afterwards is reported as not touch-active.
     */
    public boolean configChanged;
    /**
     * Null until setScrollBarEnabled or setFastScrollBarEnabled first runs; every other use checks
     * for null first.
     */
    public FastScroller scrollHelper;
    public boolean useNewCalculationAlgo;
    public int reservedValue;

    @Override // android.view.View
    public final void computeScroll() {
        super.computeScroll();
        // AbsListView scrolls by moving its children, so a nonzero scrollY means the list itself
        // is offset, as in an overscroll; the scroller gets the negated value, e.g. scrollY -40
        // becomes 40.
        if (getScrollY() != 0) {
            FastScroller fastScroller = this.scrollHelper;
            if (fastScroller != null) {
                fastScroller.setOverScrollOffset(-getScrollY());
            }
        }
    }

    /**
     * Each indent getter below returns 0, or null for the delegate, while getIndentHelper()
     * returns null, and the helper's value otherwise.
     */
    @Override
    public int getCustomDefaultIndent() {
        return getIndentHelper() != null ? getIndentHelper().getCustomDefaultIndent() : 0;
    }

    @Override
    public int getFoldPageMargin() {
        return getIndentHelper() != null ? getIndentHelper().getFoldPageMargin() : 0;
    }

    @Override
    public int getGridIndent() {
        return getIndentHelper() != null ? getIndentHelper().getGridIndent() : 0;
    }

    @Override
    public GridRule getGridRule() {
        // Looks this view up in the shared RequestCache requests map; a view with no entry gets
        // null.
        RequestCache requestCache = RequestCache.getInstance();
        View view = getView();
        return (GridRule) ((Map) requestCache.requests).get(view);
    }

    /**
     * These public getters expose the protected compute* scroll metrics; only the vertical range
     * adds logic of its own.
     */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    @Override
    public IndentConfig getIndentHelper() {
        return null;
    }

    @Override
    public int getIndentType() {
        return getIndentHelper() != null ? getIndentHelper().getIndentType() : 0;
    }

    @Override
    public int getOffset() {
        return getIndentHelper() != null ? getIndentHelper().getOffset() : 0;
    }

    @Override
    public Object getVGridDelegate() {
        return getIndentHelper() != null ? getIndentHelper().getVGridDelegate() : null;
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange() {
        // Uses the layout-time cache unless it exceeds the current extent: cache 2400 with extent
        // 900 returns a fresh computeVerticalScrollRange(), while cache 700 with extent 900
        // returns 700.
        int i = this.cachedScrollRange;
        return i > computeVerticalScrollExtent() ? computeVerticalScrollRange() : i;
    }

    public View getView() {
        return this;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.configChanged = true;
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller != null) {
            fastScroller.resetColor();
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller != null) {
            // The field keeps the released scroller, so the enabling setters reuse it after
            // reattachment instead of building another.
            fastScroller.release();
        }
    }

    @Override // android.widget.ListView, android.widget.AbsListView, android.view.ViewGroup, android.view.View
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Refreshed on every layout so getVerticalScrollRange works from the range of the latest
        // layout.
        this.cachedScrollRange = computeVerticalScrollRange();
    }

    @Override // android.view.View
    public final void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller != null) {
            // A scroll right after a configuration change is marked not touch-active; any other
            // scroll is marked active before the scrollbar is shown.
            fastScroller.touchActive = !this.configChanged;
            fastScroller.showScrollbar();
        }
        // Cleared even without a scroller, so the flag never outlives one scroll change.
        this.configChanged = false;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        FastScroller fastScroller = this.scrollHelper;
        // The scroller sees each touch first; if it consumes the event, the list's own handling is
        // skipped.
        return (fastScroller != null && fastScroller.onTouchEvent(motionEvent)) || super.onTouchEvent(motionEvent);
    }

    @Override
    public void setCardStyle(boolean z) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCardStyle(z);
        }
    }

    @Override
    public void setCustomDefaultIndent(int i) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCustomDefaultIndent(i);
        }
    }

    /**
     * Sets the scroller's touchDisabled flag; has no effect before the scroller exists.
     */
    public void setEditingMode(boolean z) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller != null) {
            fastScroller.touchDisabled = z;
        }
    }

    public void setFastScrollBarEnabled(boolean z) {
        // Both enabling setters share this lazy build, running resetRect, then initDrawable, then
        // buildScrollbar, so whichever runs first creates the single scroller the other reuses.
        if (this.scrollHelper == null) {
            EventReporter eventReporter = new EventReporter(this);
            eventReporter.resetRect();
            eventReporter.initDrawable();
            this.scrollHelper = eventReporter.buildScrollbar();
        }
        this.scrollHelper.setDragThumbEnabled(z);
    }

    /**
     * The show setters only update an existing scroller; calling them before an enabling setter
     * has no effect.
     */
    public void setFastScrollBarShow(boolean z) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller == null) {
            return;
        }
        fastScroller.updateDragThumbEnabled(z);
    }

    @Override
    public void setFoldPageMargin(int i) {
        if (getIndentHelper() != null) {
            getIndentHelper().setFoldPageMargin(i);
        }
    }

    @Override
    public void setGridIndent(boolean z) {
        if (getIndentHelper() != null) {
            getIndentHelper().setGridIndent(z);
        }
    }

    @Override
    public void setIndentType(int i) {
        if (getIndentHelper() != null) {
            getIndentHelper().setIndentType(i);
        }
    }

    @Override
    public void setLeftSplitScreen(boolean z) {
        if (getIndentHelper() != null) {
            getIndentHelper().setLeftSplitScreen(z);
        }
    }

    @Override
    public void setOffset(int i) {
        if (getIndentHelper() != null) {
            getIndentHelper().setOffset(i);
        }
    }

    public void setPopupViewAnimationDelta(int i) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller == null) {
            return;
        }
        Objects.requireNonNull(fastScroller);
    }

    public void setScrollBarColor(int i) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller == null) {
            return;
        }
        fastScroller.setThumbColor(i);
    }

    public void setScrollBarEnabled(boolean z) {
        if (this.scrollHelper == null) {
            EventReporter eventReporter = new EventReporter(this);
            eventReporter.resetRect();
            eventReporter.initDrawable();
            this.scrollHelper = eventReporter.buildScrollbar();
        }
        this.scrollHelper.setThumbEnabled(z);
    }

    public void setScrollBarShow(boolean z) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller == null) {
            return;
        }
        fastScroller.updateThumbEnabled(z);
    }

    @Override
    public void setSplitScreen(boolean z) {
        if (getIndentHelper() != null) {
            getIndentHelper().setSplitScreen(z);
        }
    }

    public void setTextPopupViewEnabled(boolean z) {
        FastScroller fastScroller = this.scrollHelper;
        if (fastScroller == null) {
            return;
        }
        fastScroller.popupEnabled = z;
    }

    public void setUseNewCalculationAlgo(boolean z) {
        this.useNewCalculationAlgo = z;
    }

    protected VFastListView() {
        super(null);
    }

    public VFastListView(Context context) {
        super(context);
    }

    public VFastListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
