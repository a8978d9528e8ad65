/*
 * Extends ScrollView with an optional FastScroller helper that receives scroll, touch and detach
 * events, and implements IndentConfig and LocateResponseListener mostly by forwarding to
 * getIndentHelper. The helper is built lazily by setScrollBarEnabled or setFastScrollBarEnabled
 * through an EventReporter builder, and until then the other scrollbar setters do nothing.
 * scrollRange holds a vertical range recorded at layout and when scrolled to the top, and
 * onScrollChanged compares it with the current range to choose between overscroll and plain
 * scrollbar display. configChanged is set on a configuration change and consumed by the next
 * scroll callback.
 */
package com.torviria.widget.scrollbar;

import rule.GridRule;
import rule.LocateResponseListener;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.grid.RequestCache;
import app.scroll.FastScroller;
import app.scroll.IndentConfig;

import seckey.EventReporter;

import java.util.Map;

public class VFastScrollView extends ScrollView implements IndentConfig, LocateResponseListener {
    /**
     * Null until one of the two enable setters builds it, so every use in this class checks for
     * null or builds it first.
     */
    public FastScroller fastScrollHelper;
    /**
     * Set by onConfigurationChanged and cleared by the next onScrollChanged, so exactly one scroll
     * event after the change passes false to the helper's touchActive.
     */
    public boolean configChanged;
    /**
     * Vertical range recorded in onLayout, and in computeScroll when scrollY is 0; it is the
     * baseline for overscroll detection in onScrollChanged and for getVerticalScrollRange.
     */
    public int scrollRange;

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FastScroller fastScroller = this.fastScrollHelper;
        // Release is only called when a helper was built.
        if (fastScroller != null)
            fastScroller.release();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.configChanged = true;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read after the superclass has laid out its child, so the recorded range matches the new
        // content.
        this.scrollRange = computeVerticalScrollRange();
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.fastScrollHelper != null) {
            // touchActive is false for the first scroll after a configuration change and true for
            // every other scroll, and resetting the flag right after limits the effect to that one
            // event.
            this.fastScrollHelper.touchActive = !this.configChanged;
            this.configChanged = false;
            // A negative scrollY is treated as top overscroll: a scrollY of -30 passes 30 to
            // applyOverscroll.
            if (getScrollY() < 0) {
                this.fastScrollHelper.applyOverscroll(-getScrollY());
            } else if (getVerticalScrollRange() > this.scrollRange) {
                this.fastScrollHelper.applyOverscroll(this.scrollRange - getVerticalScrollRange());
            } else {
                // Within range the helper only has to show the scrollbar.
                this.fastScrollHelper.showScrollbar();
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The helper sees each touch first, and if it reports the event as handled, ScrollView
        // never receives it.
        if (this.fastScrollHelper != null && this.fastScrollHelper.onTouchEvent(event)) {
            return true;
        }
        // An IllegalArgumentException from the superclass touch handling is swallowed and the
        // event is reported as consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
            return true;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The same guard applies to dispatch, which covers the child views as well as this view's
        // own handling.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
            return true;
        }
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // At the top the baseline is refreshed: with scrollRange 1000 and an extent of 800 the
        // live range becomes the new value, while with scrollRange 500 and the same extent it
        // stays 500.
        if (getScrollY() == 0) {
            this.scrollRange = getVerticalScrollRange();
        }
    }

    /**
     * These public methods expose the protected View compute* scroll values.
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

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Returns the live range only when the recorded range exceeds the visible extent, and the
     * recorded value otherwise, so a recorded 500 with an extent of 800 returns 500 whatever the
     * child's current height.
     */
    public int getVerticalScrollRange() {
        return this.scrollRange > computeVerticalScrollExtent() ? computeVerticalScrollRange() : this.scrollRange;
    }

    public View getView() {
        return this;
    }

    /**
     * Builds the helper on first use (reset rect, init drawable, build) and then toggles the
     * thumb; setFastScrollBarEnabled repeats the same build steps, so whichever runs first creates
     * the helper and the other reuses it.
     */
    public void setScrollBarEnabled(boolean z) {
        if (fastScrollHelper == null) {
            EventReporter builder = new EventReporter(this);
            builder.resetRect();
            builder.initDrawable();
            fastScrollHelper = builder.buildScrollbar();
        }
        fastScrollHelper.setThumbEnabled(z);
    }

    public void setFastScrollBarEnabled(boolean enable) {
        if (fastScrollHelper == null) {
            EventReporter builder = new EventReporter(this);
            builder.resetRect();
            builder.initDrawable();
            fastScrollHelper = builder.buildScrollbar();
        }
        fastScrollHelper.setDragThumbEnabled(enable);
    }

    public void setScrollBarColor(int color) {
        if (this.fastScrollHelper != null)
            this.fastScrollHelper.setThumbColor(color);
    }

    public void setScrollBarShow(boolean show) {
        if (this.fastScrollHelper != null)
            this.fastScrollHelper.updateThumbEnabled(show);
    }

    public void setFastScrollBarShow(boolean show) {
        if (this.fastScrollHelper != null)
            this.fastScrollHelper.updateDragThumbEnabled(show);
    }

    public void setTextPopupViewEnabled(boolean enable) {
        if (this.fastScrollHelper != null)
            this.fastScrollHelper.popupEnabled = enable;
    }

    public void setPopupViewAnimationDelta(int delta) {
        if (this.fastScrollHelper == null)
            return;
        (this.fastScrollHelper).getClass();
    }

    /**
     * The edit-mode flag goes straight into the helper's touchDisabled and is dropped if no helper
     * exists yet.
     */
    public void setEditingMode(boolean editMode) {
        if (fastScrollHelper != null) {
            fastScrollHelper.touchDisabled = editMode;
        }
    }

    /**
     * Each IndentConfig method below forwards to getIndentHelper and falls back to null, 0 or no
     * action when it returns null.
     */
    @Override
    public Object getVGridDelegate() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getVGridDelegate();
        }
        return null;
    }

    @Override
    public void setCardStyle(boolean isCardStyle) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCardStyle(isCardStyle);
        }
    }

    @Override
    public void setLeftSplitScreen(boolean mIsInLeftSplitScreen) {
        if (getIndentHelper() != null) {
            getIndentHelper().setLeftSplitScreen(mIsInLeftSplitScreen);
        }
    }

    @Override
    public void setGridIndent(boolean needIndent) {
        if (getIndentHelper() != null) {
            getIndentHelper().setGridIndent(needIndent);
        }
    }

    @Override
    public int getGridIndent() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getGridIndent();
        }
        return 0;
    }

    @Override
    public void setCustomDefaultIndent(int customDefaultIndent) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCustomDefaultIndent(customDefaultIndent);
        }
    }

    @Override
    public int getCustomDefaultIndent() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getCustomDefaultIndent();
        }
        return 0;
    }

    @Override
    public void setSplitScreen(boolean isInSplitScreen) {
        if (getIndentHelper() != null) {
            getIndentHelper().setSplitScreen(isInSplitScreen);
        }
    }

    @Override
    public int getFoldPageMargin() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getFoldPageMargin();
        }
        return 0;
    }

    @Override
    public void setFoldPageMargin(int foldPageMargin) {
        if (getIndentHelper() != null) {
            getIndentHelper().setFoldPageMargin(foldPageMargin);
        }
    }

    /**
     * Returns null in this class, so every forwarding method takes its fallback unless a subclass
     * overrides this.
     */
    @Override
    public IndentConfig getIndentHelper() {
        return null;
    }

    @Override
    public GridRule getGridRule() {
        // Looks up this view's GridRule in the shared RequestCache rules map keyed by the view,
        // which yields null when no rule is registered for it.
        RequestCache cache = RequestCache.getInstance();
        View view = getView();
        return (GridRule) ((Map) cache.rules).get(view);
    }

    @Override
    public void setIndentType(int indentType) {
        if (getIndentHelper() != null) {
            getIndentHelper().setIndentType(indentType);
        }
    }

    @Override
    public int getIndentType() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getIndentType();
        }
        return 0;
    }

    @Override
    public void setOffset(int offset) {
        if (getIndentHelper() != null) {
            getIndentHelper().setOffset(offset);
        }
    }

    @Override
    public int getOffset() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getOffset();
        }
        return 0;
    }

    protected VFastScrollView() {
        super(null);
    }

    public VFastScrollView(Context context) {
        super(context);
    }

    public VFastScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
