/*
 * A NestedScrollView with the same optional FastScroller and forwarding indent methods as
 * VFastListView, but with its own range caching and error handling. Layout stores the vertical
 * range, and each computeScroll made at the very top refreshes that cache through
 * getVerticalScrollRange. Touch dispatch and touch handling catch IllegalArgumentException and
 * report the event as handled. A configuration change only sets a flag, which the next scroll
 * change consumes when a scroller exists.
 */
package com.torviria.widget.scrollbar;

import indent.GridRule;
import indent.LocateResponseListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.grid.RequestCache;

import app.scroll.FastScroller;
import app.scroll.IndentConfig;

import seckey.EventReporter;

import java.util.Map;
import java.util.Objects;

public class VFastNestedScrollView extends NestedScrollView implements IndentConfig, LocateResponseListener {
    /**
     * Vertical range from the last layout, also refreshed by computeScroll whenever scrollY is 0.
     */
    public int cachedScrollRange;
    /**
     * Set by a configuration change and cleared only by a scroll change that finds a scroller, so
     * without one it stays set.
     */
    public boolean configChanged;
    /**
     * Null until setScrollBarEnabled or setFastScrollBarEnabled first runs; other uses check for
     * null first.
     */
    public FastScroller scrollHelper;

    @Override // androidx.core.widget.NestedScrollView
    public final void computeScroll() {
        super.computeScroll();
        // Refreshes only at the top: getVerticalScrollRange returns a fresh range when the cache
        // exceeds the extent and the cache otherwise, so cache 1800 with extent 1000 is replaced
        // by the computed range, while cache 600 stays 600.
        if (getScrollY() == 0) {
            this.cachedScrollRange = getVerticalScrollRange();
        }
    }

    @Override // android.view.ViewGroup
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (IllegalArgumentException unused) {
            return true;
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
     * The RestrictedApi suppression lets these public getters call NestedScrollView's
     * library-restricted compute* methods without a lint error.
     */
    @SuppressLint({"RestrictedApi"})
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    @SuppressLint({"RestrictedApi"})
    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    @SuppressLint({"RestrictedApi"})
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

    @SuppressLint({"RestrictedApi"})
    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    @SuppressLint({"RestrictedApi"})
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @SuppressLint({"RestrictedApi"})
    public int getVerticalScrollRange() {
        // Returns the cached range unless it exceeds the current extent, in which case the range
        // is recomputed.
        int i = this.cachedScrollRange;
        return i > computeVerticalScrollExtent() ? computeVerticalScrollRange() : i;
    }

    public View getView() {
        return this;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the flag is set here; unlike VFastListView, no scroller color reset happens on a
        // configuration change.
        this.configChanged = true;
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FastScroller fastScroller = this.scrollHelper;
        // The field keeps the released scroller, so the enabling setters reuse it after
        // reattachment instead of building another.
        if (fastScroller != null) {
            fastScroller.release();
        }
    }

    @Override // androidx.core.widget.NestedScrollView, android.view.ViewGroup, android.view.View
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
            // Reset inside the null check, so with no scroller the flag carries over to later
            // scroll changes.
            this.configChanged = false;
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        FastScroller fastScroller = this.scrollHelper;
        // The scroller sees each touch first; if it consumes the event, the view's own handling is
        // skipped.
        if (fastScroller != null && fastScroller.onTouchEvent(motionEvent)) {
            return true;
        }
        try {
            return super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException unused) {
            return true;
        }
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

    protected VFastNestedScrollView() {
        super(null, null);
    }

    public VFastNestedScrollView(Context context) {
        super(context);
    }

    public VFastNestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
