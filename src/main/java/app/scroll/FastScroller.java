/*
 * Draws a fast scrollbar over a scrolling ViewGroup. It keeps a thin proportional thumb, a
 * draggable thumb, and a popup text view with an indicator behind it, all added to the
 * ScrollDelegate's overlay. Layout methods turn the delegate's scroll range, extent and offset
 * into thumb bounds. onTouchEvent and scrollToThumbOffset turn finger movement back into
 * scrollVerticalBy calls. Visibility goes through the FadeSlideAnimator, and scheduleAutoHide
 * re-posts mHideRunnable so the bars hide 2000 ms after the last activity. refreshThumbs always
 * calls updateScrollbarShown first, and every layout step depends on the scrollbarShown value it
 * sets.
 */
package app.scroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.vgrid.ErrorListener;
import callback.ResultConsumer;
import com.torviria.core.utils.d_2;
import com.torviria.core.utils.h_2;
import com.torviria.core.utils.i;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.scrollbar.R$color;
import com.torviria.widget.scrollbar.R$dimen;
import com.torviria.widget.scrollbar.VPopupTextView;
import ui.AppUtils;
import util.JsonParser;

import java.util.Objects;

public final class FastScroller
{
    /**
     * Smallest hit span in pixels; isInTouchRange widens any thumb narrower or shorter than this
     * before testing a touch.
     */
    public final int minTouchTarget;
    public final ViewGroup parentView;
    public final VPopupTextView popupView;
    public Drawable thumbDrawable;
    public Drawable dragThumbDrawable;
    public final VPopupTextView indicatorView;
    /**
     * False until the indicator has had one full layout; after that it is moved by translation and
     * edge animation, and it is cleared again when the track height or parent width changes.
     */
    public boolean popupLaidOut;
    public final View thumbView;
    /**
     * Posted 50 ms after a down on the thin thumb; created on first use and reused, with any
     * pending post removed first.
     */
    public ActionRunnable longPressRunnable;
    public final View dragThumbView;
    public final AttachStateListener attachListener;
    /**
     * Holds the cached vertical thumb length used by layoutVerticalThumbView; 0 means "recompute",
     * and it is zeroed when the track height or content size changes.
     */
    public int cachedThumbOffset = 0;
    /**
     * Written only by updateScrollbarShown; it gates both touch paths and refreshThumbs.
     */
    public boolean scrollbarShown;
    public final int thumbWidth;
    /**
     * Not final because the constructor replaces a negative intrinsic height with the width; it is
     * also the thickness of the horizontal thumb.
     */
    public int thumbHeight;
    public final int dragThumbWidth;
    public final int dragThumbHeight;
    /**
     * Lower bound for thumb lengths after overscroll shrinking, set to twice the thumb width.
     */
    public final int minThumbSize;
    /**
     * Pixels kept free at each end of the track; the usable track length is parent height minus
     * both.
     */
    public int topPadding, bottomPadding;
    public final ScrollDelegate scrollDelegate;
    /**
     * Position of the last ACTION_DOWN; MOVE events test it to see whether the gesture began on
     * the drag thumb.
     */
    public float downX, downY;
    /**
     * Cleared on every down and on moves within 50 ms of it; while true, ListView relayout of the
     * thin thumb is skipped and release starts a fling plus an edge animation.
     */
    public boolean longPressed;
    public AnimatorSet thumbMoveAnimatorSet;
    public ValueAnimator thumbLeftAnimator, thumbRightAnimator;
    /**
     * dragAnchor is the finger y that drag-thumb deltas are measured from, lastDragY plays that
     * role for the thin thumb, and lastMoveY is the y of the previous event.
     */
    public float dragAnchor, lastDragY, lastMoveY;
    /**
     * Changed only through setDragging, which runs the show and hide side effects once per
     * transition.
     */
    public boolean dragging;
    /**
     * thumbLeft to thumbBottom hold the thin thumb's last bounds in the parent's scrolled
     * coordinates; they are reused while long-pressed and as the target of the release animation.
     */
    public int thumbLeft;
    public int thumbRight;
    public int thumbTop;
    public int thumbBottom;
    /**
     * Optional inset override; when null, getPaddingRect falls back to the parent's own padding.
     */
    public final Rect paddingRect;
    /**
     * Cancelled before each new indicator resize, so only one resize animation runs at a time.
     */
    public AnimatorSet popupAnimatorSet;
    public int popupDuration;
    public final String TAG;
    /**
     * Hide action (code 0) posted by scheduleAutoHide and removed while dragging or on release.
     */
    public final ActionRunnable mHideRunnable = new ActionRunnable(this, 0);
    /**
     * Obtained on the first down and cleared on later downs; recycled and nulled on up or cancel,
     * so MOVE checks it for null.
     */
    public VelocityTracker mVelocityTracker;
    /**
     * Shared result of getPaddingRect; a caller must read it before the next call overwrites it.
     */
    public final android.graphics.Rect mScratchRect = new android.graphics.Rect();
    public Context context;
    /**
     * Always a FadeSlideAnimator, because the constructor takes that type; every use casts it
     * back.
     */
    public final FadeAnimator visibilityHandler;
    /**
     * Set by applyOverscroll to 15% of the pull distance. A positive value shortens the thumbs; a
     * negative value shortens them and pushes their offset toward the track end.
     */
    public int overscrollOffset;
    /**
     * Both flags are only ever set to true here, once the matching range exceeds its extent.
     */
    public boolean verticalScrollable = false;
    public boolean horizontalScrollable = false;
    public boolean dragThumbEnabled = false;
    public boolean thumbEnabled = true;
    public boolean popupEnabled = false;
    public final Vibrator vibrator;
    /**
     * One-shot guards so showScrollbar builds the layout-direction background of each thumb only
     * on the first show.
     */
    public boolean dragBackgroundApplied = false;
    public boolean thumbBackgroundApplied = false;
    public int thumbColor;
    /**
     * A caller-chosen thumb color; 0 means none, so resetColor falls back to the resource color.
     */
    public int customColor;
    /**
     * touchDisabled sends onTouchEvent to the drag-thumb-only path; touchActive is cleared by that
     * path on up or cancel, which makes updateScrollbarShown report hidden.
     */
    public boolean touchDisabled;
    public boolean touchActive;
    /**
     * -1 makes the first comparison against a real size always differ, forcing the first
     * recompute.
     */
    public int lastTrackHeight = -1;
    public int lastViewWidth = -1;
    public int lastDataSize = -1;
    /**
     * Time of the last down on the full touch path; moves within 50 ms of it cancel the pending
     * long press.
     */
    public long lastTouchTime;

    /**
     * True only when the system property read here equals "1"; it defaults to "0" when the
     * property is absent.
     */
    public final boolean lraSupported = "1".equals(JsonParser.getSystemProperty("persist.vivo.support.lra", "0"));

    /**
     * Property objects passed to PropertyValuesHolder.ofInt in layoutPopupView to animate each
     * edge of the indicator's bounds.
     */
    public static final EdgeProperty leftEdge = new EdgeProperty("left", 3);
    public static final EdgeProperty topEdge = new EdgeProperty("top", 0);
    public static final EdgeProperty rightEdge = new EdgeProperty("right", 1);
    public static final EdgeProperty bottomEdge = new EdgeProperty("bottom", 2);
    
    /**
     * Scratch track limits [top, bottom], filled with 0 and the parent height before each drag
     * calculation.
     */
    public final int[] trackBounds = new int[2];

    /**
     * Does nothing while dragging, so neither thumb fades out from under the finger; each view is
     * hidden only if its thumb is enabled.
     */
    public final void hideViews()
    {
        if (dragging)
            return;
        if (thumbEnabled)
            ((FadeSlideAnimator) visibilityHandler).fadeOut(thumbView);
        if (dragThumbEnabled)
            ((FadeSlideAnimator) visibilityHandler).slideOut(dragThumbView);
    }

    /**
     * Removes any pending hide and clears both drawables' callbacks before dropping them; later
     * code that reads thumbDrawable needs setThumbColor or resetColor to build a new one.
     */
    public final void release()
    {
        if (parentView != null)
            parentView.removeCallbacks(mHideRunnable);
        if (null != dragThumbDrawable) {
            dragThumbDrawable.setCallback(null);
            dragThumbDrawable = null;
        }
        if (null != thumbDrawable) {
            thumbDrawable.setCallback(null);
            thumbDrawable = null;
        }
    }

    /**
     * Uses Rect.set with four padding values, so right and bottom hold insets, not coordinates;
     * all callers read the fields as insets.
     */
    public final Rect getPaddingRect()
    {
        Rect rect = mScratchRect;
        if (paddingRect != null)
            rect.set(paddingRect);
        else
            rect.set(
                    parentView.getPaddingLeft(),
                    parentView.getPaddingTop(),
                    parentView.getPaddingRight(),
                    parentView.getPaddingBottom()
            );
        return rect;
    }

    /**
     * A span at least minTouchTarget long is tested as is. A shorter span is grown to
     * minTouchTarget around its centre and shifted back inside [0, containerSize]. Example with
     * target 48: span 100..110 has padding 19 and becomes 81..129; in a 120 px container it is
     * pushed to 72..120; span 5..15 starts at 0 and becomes 0..48.
     */
    public final boolean isInTouchRange(int start, int end, int containerSize, float touchCoord)
    {
        int span = end - start;
        if (span >= minTouchTarget)
            return touchCoord >= start && touchCoord < end;
        int padding = (minTouchTarget - span) / 2;
        int adjStart = Math.max(0, start - padding);
        int adjEnd = adjStart + minTouchTarget;
        if (adjEnd > containerSize) {
            adjStart = Math.max(0, containerSize - minTouchTarget);
            adjEnd = containerSize;
        }
        return touchCoord >= adjStart && touchCoord < adjEnd;
    }

    /**
     * View bounds include the parent scroll added by layoutView, so the scroll is taken off them
     * to match event coordinates; for a NestedScrollHost the touch y is also shifted by the host's
     * vertical scroll offset.
     */
    public final boolean isTouchOnView(View view, float x, float y)
    {
        int scrollX = parentView.getScrollX();
        int scrollY = parentView.getScrollY();
        boolean isRecycler = scrollDelegate instanceof NestedScrollHost;
        if (isRecycler)
            y -= ((NestedScrollHost)scrollDelegate).scrollView.getVerticalScrollOffset();
        return isInTouchRange(view.getLeft() - scrollX, view.getRight() - scrollX, parentView.getWidth(), x)
                && isInTouchRange(view.getTop() - scrollY, view.getBottom() - scrollY, parentView.getHeight(), y);
    }

    /**
     * Callers give positions relative to the visible area; adding the parent's scroll offsets puts
     * the view there while the content is scrolled, and isTouchOnView undoes the same shift.
     */
    public final void layoutView(View view, int left, int top, int right, int bottom)
    {
        int scrollX = parentView.getScrollX();
        int scrollY = parentView.getScrollY();
        view.layout(
                left + scrollX,
                top + scrollY,
                right + scrollX,
                bottom + scrollY
        );
    }

    /**
     * Places the popup beside the drag thumb, centred on it vertically, and the indicator around
     * the popup. The first pass lays the indicator out directly; later passes move it with
     * translationY and animate its edges.
     */
    public final void layoutPopupView(int dragThumbTop)
    {
        // Runs before the early return below, so the adapter check happens on every call.
        scrollDelegate.ensureAdapter();
        Rect padding = getPaddingRect();
        final int direction = parentView.getLayoutDirection();
        final boolean isRtl = direction == View.LAYOUT_DIRECTION_RTL;
        final int width = parentView.getWidth();
        final int height = parentView.getHeight();
        boolean hasText = !popupView.getText().equals(null);
        // No popup text is ever set, so there is nothing to lay out.
        if (TextUtils.isEmpty(null)) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupView.getLayoutParams();

        // Measures against the parent size minus the padding, margins and drag thumb width;
        // popupDuration becomes 100 ms for the following edge animation.
        if (!Objects.equals(popupView.getText(), null)) {
            popupDuration = 100;
            popupView.setText(null);
            popupView.measure(
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width - dragThumbView.getWidth(), View.MeasureSpec.EXACTLY), padding.left + padding.right + dragThumbWidth + lp.leftMargin + lp.rightMargin, lp.width),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), padding.top + padding.bottom + lp.topMargin + lp.bottomMargin, lp.height)
            );
        }

        final int vfastscroll_popupview_text_margin_right = R$dimen.vfastscroll_popupview_text_margin_right;
        final int vfastscroll_popupview_minheight_size = R$dimen.vfastscroll_popupview_minheight_size_rom13_5;
        final Context context = this.context;
        int popupTextMarginRight = JsonParser.getDimensionPixelSize(context, vfastscroll_popupview_text_margin_right);
        int dragViewWidth = popupView.getMeasuredWidth();
        int dragViewHeight = popupView.getMeasuredHeight();
        int dragX = 0;
        // getRight minus getLeft is the parent width. With the parent's own overlay, the left
        // offset is removed in left-to-right layouts so x is parent-relative; with another overlay
        // it is added in right-to-left layouts so x is in that overlay's space.
        if (!(scrollDelegate.getOverlay() != parentView.getOverlay() ? !isRtl : isRtl))
            dragX = parentView.getLeft();
        if (isRtl)
            dragX = padding.left + dragX + dragThumbWidth + popupTextMarginRight + lp.leftMargin + indicatorView.getPaddingRight();
        else
            dragX = parentView.getRight() - padding.right - dragX - dragThumbWidth - popupTextMarginRight - lp.rightMargin - dragViewWidth - indicatorView.getPaddingLeft();

        final int minHeight = dragThumbHeight;
        // Centres the popup on the drag thumb: a 60 px thumb and 40 px popup give dragTop = thumb
        // top + 10.
        int dragTop = dragThumbTop + (minHeight - dragViewHeight) / 2;
        int dragBottom = dragTop + dragViewHeight + indicatorView.getPaddingTop();
        layoutView(popupView, dragX, dragTop, dragX + dragViewWidth, dragBottom);
        int indicatorTop, indicatorBottom;
        // The indicator is inset by half the gap between the drag thumb height and the popup's
        // minimum height. With 60 and 40, delta is 20, so the indicator runs from thumb top + 10
        // to thumb top + 50.
        final int delta = minHeight - JsonParser.getDimensionPixelSize(context, vfastscroll_popupview_minheight_size);
        int dragLeft = dragX - indicatorView.getPaddingRight();
        int dragRight = dragLeft + dragViewWidth + indicatorView.getPaddingRight() + indicatorView.getPaddingLeft();
        indicatorTop = dragThumbTop + delta / 2;
        indicatorBottom = indicatorTop + minHeight - delta;

        int trackHeight = height - topPadding - bottomPadding;
        // A new track height or width makes the next pass do a full indicator layout instead of a
        // translation.
        if (lastTrackHeight != trackHeight || lastViewWidth != width) {
            popupLaidOut = false;
            lastTrackHeight = trackHeight;
            lastViewWidth = width;
        }

        // Vertical movement is applied through translationY relative to the laid-out top; only the
        // horizontal extent is animated through the edge properties.
        if (popupLaidOut)
        {
            indicatorView.setTranslationY(indicatorTop - indicatorView.getTop());
            if (hasText) {
                Rect newDragRect = new Rect(dragLeft, indicatorView.getTop(), dragRight, indicatorView.getBottom());
                if (popupAnimatorSet != null)
                    popupAnimatorSet.cancel();
                Animator ai = ObjectAnimator.ofPropertyValuesHolder(
                        indicatorView,
                        PropertyValuesHolder.ofInt(leftEdge, newDragRect.left),
                        PropertyValuesHolder.ofInt(topEdge, newDragRect.top),
                        PropertyValuesHolder.ofInt(rightEdge, newDragRect.right),
                        PropertyValuesHolder.ofInt(bottomEdge, newDragRect.bottom)
                );
                ai.setDuration(popupDuration);
                popupAnimatorSet = new AnimatorSet();
                popupAnimatorSet.play(ai);
                popupAnimatorSet.start();
            }
        }
        else
        {
            layoutView(indicatorView, dragLeft, indicatorTop, dragRight, indicatorBottom);
            popupLaidOut = true;
        }
    }
    
    /**
     * Maps the scroll position to the drag thumb's top and lays it out; returns that top, or 0
     * without layout when the scroll range is 0. refreshThumbs passes the result to
     * layoutPopupView.
     */
    public final int layoutDragThumbView()
    {
        int scrollRange = scrollDelegate.getScrollRange();
        int scrollOffset = scrollDelegate.getScrollY();
        boolean isLayoutRtl = parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int viewLeft = 0;
        Rect padding = getPaddingRect();

        if (scrollRange == 0) return 0;

        // Same rule as layoutPopupView for when the parent's left edge is part of x.
        if (!(scrollDelegate.getOverlay() != parentView.getOverlay() ? !isLayoutRtl : isLayoutRtl))
            viewLeft = parentView.getLeft();
        int thumbLeft;
        if (isLayoutRtl)
            thumbLeft = padding.left + viewLeft;
        else
            thumbLeft = parentView.getRight() - padding.right - viewLeft - dragThumbWidth;

        // The long cast keeps scrollOffset times track length from overflowing int. Example: track
        // 1000, range 5000, scrollY 2000 gives offset 400.
        int thumbOffset = Math.round(scrollOffset * (long)(parentView.getHeight() - bottomPadding - topPadding) / scrollRange);
        // The proportional thumb length: track 1000, extent 1000, range 5000 gives 200.
        int srollHeight = (parentView.getHeight() - bottomPadding - topPadding) * scrollDelegate.getScrollExtent() / scrollRange;
        // Positive overscroll shortens the thumb but not below minThumbSize; otherwise the thumb
        // shortens by the negative amount and moves down by it, held so its end stays inside the
        // track.
        if (overscrollOffset > 0) {
            srollHeight = srollHeight - overscrollOffset < minThumbSize ? minThumbSize : srollHeight - overscrollOffset;
        } else {
            srollHeight = srollHeight + overscrollOffset < minThumbSize ? minThumbSize : srollHeight + overscrollOffset;
            thumbOffset = thumbOffset - overscrollOffset;
            if (thumbOffset > parentView.getHeight() - srollHeight - bottomPadding - topPadding)
                thumbOffset = parentView.getHeight() - srollHeight - bottomPadding - topPadding;
        }
        final int realSrollHeight = parentView.getHeight() - srollHeight - (bottomPadding) - (topPadding);
        // Slides the fixed-height drag thumb within the proportional thumb so it reaches the track
        // end at the scroll end. Example: length 200, drag height 60, offset 400 of 800 gives dy
        // 70 and top 470; at offset 800, dy is 140 and top is 940 = 1000 - 60.
        final int dy = realSrollHeight == 0 ? 0 : (srollHeight - dragThumbHeight) * thumbOffset / realSrollHeight;
        int thumbTop = padding.top + thumbOffset + dy + topPadding;
        // Keeps the drag thumb between the top padding and the bottom of the track.
        if (thumbTop < topPadding)
            thumbTop = topPadding;
        else if (thumbTop > parentView.getHeight() - dragThumbHeight - bottomPadding)
            thumbTop = parentView.getHeight() - dragThumbHeight - bottomPadding;
        // For a NestedScrollHost the scroll offset is subtracted, matching the shift isTouchOnView
        // applies to touch y.
        if (scrollDelegate instanceof NestedScrollHost)
            thumbTop = thumbTop - scrollOffset;

        // The message is always built but handed on only when i.a is true.
        String logStr = "layoutDragThumbView... mThumbMinHeight=" + minThumbSize + ", mTopPadding="
                + topPadding + ", mBottomPadding=" + bottomPadding
                + ", srollHeight=" + srollHeight + ", mFastThumbHeight=" + dragThumbHeight + ", dy=" + dy
                + ", mThumbOffset=" + thumbOffset + " thumbTop=" + thumbTop + ", scrollRange=" + scrollRange
                + ", mViewHeight=" + parentView.getHeight() + " scrollOffset=" + scrollOffset + ", isLayoutRtl="
                + isLayoutRtl + " viewLeft=" + viewLeft + " thumbLeft=" + thumbLeft;
        if (i.a)
            i.b(TAG, logStr);

        layoutView(dragThumbView, thumbLeft, thumbTop, thumbLeft + dragThumbWidth, thumbTop + dragThumbHeight);
        
        return thumbTop;
    }

    /**
     * Lays out the thin thumb: along the bottom when horizontal scrolling applies, otherwise at
     * the side as a proportional vertical thumb. Once horizontal scrolling is seen, the drag thumb
     * and popup are turned off.
     */
    public final void layoutVerticalThumbView() {
        ScrollDelegate scrollDelegate = this.scrollDelegate;
        scrollDelegate.getScrollRange();
        scrollDelegate.getScrollY();
        ViewGroup parentView = this.parentView;
        int direction = parentView.getLayoutDirection();
        boolean isRtl = direction == View.LAYOUT_DIRECTION_RTL;
        Rect padding = this.getPaddingRect();

        if (scrollDelegate.getOverlay() != parentView.getOverlay() ? isRtl : !isRtl)
            parentView.getLeft();
        if (!isRtl)
            parentView.getRight();

        if (scrollDelegate.getScrollRange() > scrollDelegate.getScrollExtent()) {
            verticalScrollable = true;
        }
        int horizScrollRange = scrollDelegate.getHorizontalScrollRange();

        if (horizScrollRange > scrollDelegate.getHorizontalScrollExtent()) {
            horizontalScrollable = true;
            dragThumbEnabled = false;
            popupEnabled = false;
        }
        // Nothing is laid out when neither axis has been found scrollable.
        if (!verticalScrollable && !horizontalScrollable) {
            return;
        }
        int thumbOffset, srollHeight;
        View thumbView = this.thumbView;

        // Horizontal thumb length is width² / range, and its offset is width × scrollX / range.
        // Example: width 1000, range 4000, scrollX 1500 gives length 250 and offset 375. Negative
        // overscroll also pushes the thumb right, held inside the width.
        if (horizontalScrollable) {
            final int scrollOffset = scrollDelegate.getScrollX();
            final int thumbTop = padding.top + parentView.getHeight() - thumbHeight;
            if (horizScrollRange == 0) {
                return;
            }
            if (overscrollOffset >= 0) {
                srollHeight = parentView.getWidth() * parentView.getWidth() / horizScrollRange - overscrollOffset < minThumbSize ? minThumbSize
                        : parentView.getWidth() * parentView.getWidth() / horizScrollRange - overscrollOffset;
                thumbOffset = Math.round(parentView.getWidth() * (long) scrollOffset / horizScrollRange);
            } else {
                srollHeight = parentView.getWidth() * parentView.getWidth() / horizScrollRange + overscrollOffset < minThumbSize ? minThumbSize
                        : parentView.getWidth() * parentView.getWidth() / horizScrollRange + overscrollOffset;
                thumbOffset = Math.round(parentView.getWidth() * (long) scrollOffset / horizScrollRange - overscrollOffset);
                if (thumbOffset > parentView.getWidth() - srollHeight) {
                    thumbOffset = parentView.getWidth() - srollHeight;
                }
            }
            // The right edge works out to the thumb length minus the horizontal padding, measured
            // from the left edge.
            layoutView(thumbView, padding.left + thumbOffset, thumbTop, padding.left + thumbOffset + srollHeight - padding.left - padding.right, thumbTop + thumbHeight);
            return;
        }

        final int scrollRange = scrollDelegate.getScrollRange();
        final int scrollOffset = scrollDelegate.getScrollY();
        isRtl = parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int mViewLeft = 0;
        Rect padding1 = this.getPaddingRect();
        if (scrollRange == 0) {
            return;
        }
        if ((scrollDelegate.getOverlay() != parentView.getOverlay() ? !isRtl : isRtl)) {
            mViewLeft = 0;
        } else {
            mViewLeft = parentView.getLeft();
        }

        int thumbLeft1;
        if (isRtl) {
            thumbLeft1 = padding1.left + mViewLeft;
        } else {
            thumbLeft1 = parentView.getRight() - padding1.right - mViewLeft - thumbWidth;
        }

        final int extent = scrollDelegate.getScrollExtent();
        final int scrollHeight = parentView.getHeight() - topPadding - bottomPadding;

        // Rounded thumb length, used to size the free track for the offset mapping below; the next
        // line is the truncated length used for sizing.
        final int cachedThumbExtent = Math.round(scrollHeight * (long) extent / scrollRange);

        final int extentThumbHeight = (scrollHeight * extent) / scrollRange;

        // A change in track height invalidates the cached length.
        if (lastTrackHeight != scrollHeight) {
            cachedThumbOffset = 0;
            lastTrackHeight = scrollHeight;
        }
        // A delegate without an implementation of getContentSize throws AbstractMethodError. It is
        // caught so the thumb still works, just without this reset.
        try {
            if (lastDataSize != scrollDelegate.getContentSize()) {
                cachedThumbOffset = 0;
                lastDataSize = scrollDelegate.getContentSize();
            }
        } catch (AbstractMethodError e) {
        }

        // The cached length is filled lazily and then kept, so the thumb length stays fixed while
        // the content size and track height are unchanged.
        if (cachedThumbOffset == 0) {
            cachedThumbOffset = extentThumbHeight;
        }
        int cachedThumbHeight = cachedThumbOffset;

        // Maps the scroll position over (range - extent) onto the free track. Example: track 1000,
        // thumb 200, range 5000, extent 1000, scrollY 2000 gives 800 × 2000 / 4000 = 400.
        thumbOffset = Math.round((long) (scrollHeight - cachedThumbExtent) * scrollOffset / (scrollRange - extent));

        int thumbExtent, thumbLength;
        // Same overscroll rule as the drag thumb, applied to both the proportional length and the
        // cached length.
        if (overscrollOffset > 0) {
            thumbExtent = extentThumbHeight - overscrollOffset < minThumbSize ? minThumbSize
                    : extentThumbHeight - overscrollOffset;
            thumbLength = cachedThumbHeight - overscrollOffset < minThumbSize ? minThumbSize
                    : cachedThumbHeight - overscrollOffset;
        } else {
            thumbExtent = extentThumbHeight + overscrollOffset < minThumbSize ? minThumbSize
                    : extentThumbHeight + overscrollOffset;
            thumbLength = cachedThumbHeight + overscrollOffset < minThumbSize ? minThumbSize
                    : cachedThumbHeight + overscrollOffset;
            thumbOffset = thumbOffset - overscrollOffset;
            if (thumbOffset > scrollHeight - thumbExtent) {
                thumbOffset = scrollHeight - thumbExtent;
            }
        }

        // The drawn length is the cached length minus the vertical padding.
        srollHeight = thumbLength - (padding1.top + padding1.bottom);

        final int thumbViewAvailableOffset = parentView.getHeight() - thumbExtent - bottomPadding - topPadding;

        // Spreads the gap between the proportional length and the drawn length over the track so
        // the thumb's end meets the track end; with no vertical padding, dy is 0.
        final int dy = thumbViewAvailableOffset == 0 ? 0 : (thumbExtent - srollHeight) * thumbOffset / thumbViewAvailableOffset;

        int thumbTop = padding1.top + thumbOffset + dy + topPadding;
        if (thumbTop < topPadding) {
            thumbTop = topPadding;
        } else if (thumbTop > parentView.getHeight() - srollHeight - bottomPadding) {
            thumbTop = parentView.getHeight() - srollHeight - bottomPadding;
        }
        if (scrollDelegate instanceof NestedScrollHost)
            thumbTop = thumbTop - scrollOffset;

        String logStr = "layoutVerticalThumbView... mThumbMinHeight=" + minThumbSize + ", mTopPadding="
                + topPadding + ", mBottomPadding=" + bottomPadding
                + ", srollHeight=" + thumbExtent + ", realHeight=" + srollHeight + ", dy=" + dy + ", thumbViewAvailableOffset" + thumbViewAvailableOffset
                + ", mThumbOffset=" + thumbOffset + " thumbTop=" + thumbTop + ", scrollRange=" + scrollRange
                + ", mViewHeight=" + parentView.getHeight() + " extent=" + extent + ", isLayoutRtl="
                + isRtl + " viewLeft=" + mViewLeft + " thumbLeft=" + thumbLeft1;

        if (i.a)
            i.b(TAG, logStr);

        // While long-pressed, the stored horizontal edges are kept as set by the touch code and
        // only the vertical ones are updated; otherwise all four are recomputed and stored in
        // scrolled coordinates.
        if (longPressed) {
            this.thumbTop = parentView.getScrollY() + thumbTop;
            thumbBottom = parentView.getScrollY() + thumbTop + srollHeight;
            thumbView.layout(thumbLeft, this.thumbTop, thumbRight, thumbBottom);
        } else {
            thumbLeft = parentView.getScrollX() + thumbLeft1;
            thumbRight = parentView.getScrollX() + thumbLeft1 + thumbWidth;
            this.thumbTop = parentView.getScrollY() + thumbTop;
            thumbBottom = parentView.getScrollY() + thumbTop + srollHeight;
            layoutView(thumbView, thumbLeft1, thumbTop, thumbLeft1 + thumbWidth, thumbTop + srollHeight);
        }
    }

    /**
     * Builds the four child views, reads their sizes from the drawables, adds them to the
     * delegate's overlay and registers listeners. A null dragThumbDrawable or a negative intrinsic
     * size on it fails before any view is added.
     */
    public FastScroller(
            final ViewGroup parentView,
            final ScrollDelegate scrollDelegate,
            final Rect paddingRect,
            Drawable dragThumbDrawable,
            final ResultConsumer popupSetup,
            final FadeSlideAnimator mlgHandler
    )
    {
        TAG = "VFastScroller";
        mVelocityTracker = null;
        touchDisabled = false;
        touchActive = true;
        lastTouchTime = 0;

        i.b(TAG, "vscrollbar_6.0.0.5");
        minTouchTarget = parentView.getResources().getDimensionPixelSize(
                R$dimen.vfastscroll_min_touch_target_size_rom13_5);
        context = parentView.getContext();
        // When h_2.c(context) is false, the context is replaced by the one ResMapManager.byRomVer
        // returns, and that context supplies every resource and child view below.
        if (!h_2.c(context)) {
            context = ResMapManager.byRomVer(context);
        }

        this.parentView = parentView;
        this.scrollDelegate = scrollDelegate;
        this.paddingRect = paddingRect;
        this.visibilityHandler = mlgHandler;

        thumbColor = context.getResources().getColor(R$color.torviria_vscrollbar_thumbDrawable_color_rom13_5);
        // The first thumb drawable is always built for left-to-right; showScrollbar swaps in a
        // right-to-left one on the first show when needed.
        this.thumbDrawable = CustomRepo.createThumbDrawable(context, View.LAYOUT_DIRECTION_LTR, thumbColor);

        thumbView = new View(context);
        AppUtils.configureView(thumbView, 0);
        thumbView.setForceDarkAllowed(false);
        thumbWidth = this.thumbDrawable.getIntrinsicWidth();
        thumbHeight = this.thumbDrawable.getIntrinsicHeight();
        thumbView.setBackground(this.thumbDrawable);
        // A negative intrinsic height means the drawable has no height of its own, so the width is
        // used instead.
        thumbHeight = thumbHeight < 0 ? thumbWidth : thumbHeight;

        // A thumb 8 px wide gives a 16 px minimum length.
        minThumbSize = thumbWidth*2;

        {
            final int width = dragThumbDrawable.getIntrinsicWidth();
            if (width < 0) throw new IllegalArgumentException("dragThumbDrawable.getIntrinsicWidth() < 0");
            dragThumbWidth = width;
            final int height = dragThumbDrawable.getIntrinsicHeight();
            if (height < 0) throw new IllegalArgumentException("dragThumbDrawable.getIntrinsicHeight() < 0");
            dragThumbHeight = height;
        }

        // The drag thumb view gets its background only in showScrollbar, mirrored there for
        // right-to-left layouts.
        dragThumbView = new View(context);
        this.dragThumbDrawable = dragThumbDrawable;

        // -2 is WRAP_CONTENT and gravity 5 is Gravity.RIGHT, so the popup text is measured to fit
        // and aligned to the right.
        popupView = new VPopupTextView(context, 1);
        popupView.setLayoutParams(
                new FrameLayout.LayoutParams(-2, -2)
        );
        popupView.setGravity(5);

        indicatorView = new VPopupTextView(context, 2);
        indicatorView.setLayoutParams(
                new FrameLayout.LayoutParams(-2, -2)
        );
        int padding = JsonParser.getDimensionPixelSize(
                context,
                R$dimen.vfastscroll_popupview_start_end_padding_rom13_5);
        indicatorView.setPadding(padding, 0, padding, 0);
        // Lets the caller style the indicator before it is added to the overlay.
        popupSetup.accept(indicatorView);
        popupLaidOut = false;

        final ViewGroupOverlay overlay = this.scrollDelegate.getOverlay();
        overlay.add(thumbView);
        overlay.add(dragThumbView);
        overlay.add(indicatorView);
        overlay.add(popupView);
        // The auto-hide is armed at once; the popup and indicator start fully transparent and are
        // faded only by setDragging.
        scheduleAutoHide();
        popupView.setAlpha(0);
        indicatorView.setAlpha(0);
        // Action code 1 is registered as the scroll listener and code 2 is posted to run after the
        // parent's pending layout.
        this.scrollDelegate.addScrollListener(new ActionRunnable(this, 1));
        this.scrollDelegate.addTouchListener(new ErrorListener(4));
        attachListener = new AttachStateListener(0, this);
        parentView.addOnAttachStateChangeListener(attachListener);
        if (scrollDelegate instanceof RecyclerScrollHost) {
            RecyclerScrollHost recyclerScrollHost = (RecyclerScrollHost) scrollDelegate;
        }
        parentView.post(new ActionRunnable(this, 2));
        d_2.e(thumbView, true, "6.0.0.5");
        d_2.e(dragThumbView, true, "6.0.0.5");
        d_2.e(indicatorView, true, "6.0.0.5");
        d_2.e(popupView, true, "6.0.0.5");
        vibrator = context.getSystemService(Vibrator.class);
    }

    /**
     * Lays out whichever thumbs are enabled, but only while the scrollbar counts as shown;
     * otherwise only the popup and indicator are made invisible. For a ListView, layout is skipped
     * while the touch code is moving that thumb directly.
     */
    public final void refreshThumbs()
    {
        updateScrollbarShown();

        if (!scrollbarShown)
        {
            popupView.setVisibility(View.INVISIBLE);
            indicatorView.setVisibility(View.INVISIBLE);
            return;
        }

        if (thumbEnabled)
        {
            if (parentView instanceof ListView)
            {
                if (!longPressed)
                    layoutVerticalThumbView();
            } else {
                layoutVerticalThumbView();
            }
        }
        if (dragThumbEnabled)
        {
            if (parentView instanceof ListView)
            {
                if (!dragging) {
                    final int dragHeight = layoutDragThumbView();
                    if (popupEnabled)
                        layoutPopupView(dragHeight);
                }
            } else {
                final int dragHeight = layoutDragThumbView();
                if (popupEnabled)
                    layoutPopupView(dragHeight);
            }
        }
    }

    /**
     * Animates only the thin thumb's left and right edges over 200 ms on a (0.25, 0.1, 0.25, 1.0)
     * cubic curve. The previous set loses its listeners before it is cancelled, so its end
     * callback does not run.
     */
    public final void animateThumbTo(Rect finalRect, ThumbAnimatorListener animatorListener) {
        int[] l, r;
        if (thumbMoveAnimatorSet != null) {
            thumbMoveAnimatorSet.removeAllListeners();
            thumbMoveAnimatorSet.cancel();
        }

        r = new int[2];
        l = new int[2];
        l[0] = thumbView.getLeft();
        l[1] = finalRect.left;
        thumbLeftAnimator = ValueAnimator.ofInt(l);
        thumbLeftAnimator.addUpdateListener(new EdgeAnimatorListener(this, 0));
        r[0] = thumbView.getRight();
        r[1] = finalRect.right;
        thumbRightAnimator = ValueAnimator.ofInt(r);
        thumbRightAnimator.addUpdateListener(new EdgeAnimatorListener(this, 1));
        thumbMoveAnimatorSet = new AnimatorSet();
        thumbMoveAnimatorSet.playTogether(thumbLeftAnimator, thumbRightAnimator);
        thumbMoveAnimatorSet.setDuration(200);
        thumbMoveAnimatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        if (animatorListener != null) {
            thumbMoveAnimatorSet.addListener(animatorListener);
        }
        thumbMoveAnimatorSet.start();
    }

    /**
     * Stores 15% of the pull as overscrollOffset and shows the bar. For a RecyclerScrollHost this
     * happens only at the top (scrollY 0) or at the end (scrollY + extent ≥ range). Example: a
     * pull of 100 gives 15, and -10 truncates to -1.
     */
    public final void applyOverscroll(float over)
    {
        if (scrollDelegate instanceof RecyclerScrollHost)
        {
            RecyclerScrollHost recyclerScrollHost = (RecyclerScrollHost) scrollDelegate;
            if (recyclerScrollHost.getScrollY() != 0)
            {
                int sy = recyclerScrollHost.getScrollY() + recyclerScrollHost.getScrollExtent();
                if ((sy < recyclerScrollHost.getScrollRange()))
                    return;
            }
            overscrollOffset = (int) (over * 0.15F);
            showScrollbar();
        } else {
            overscrollOffset = (int) (over * 0.15F);
            showScrollbar();
        }
    }

    /**
     * Returns whether a drag is active, so true consumes the event. The full path runs when touch
     * is enabled and AppUtils.isSupported; if the bar is hidden there, it returns false. The
     * drag-thumb-only fallback below runs only when touch is disabled or not supported.
     */
    public final boolean onTouchEvent(final MotionEvent event)
    {
        if (!touchDisabled)
        {
            final Context context = this.context;
            if (AppUtils.isSupported(context))
            {
                if (scrollbarShown)
                {
                    final float x = event.getX();
                    final float y = event.getY();
                    final Rect padding = getPaddingRect();
                    final int action = event.getAction();
                    final View dragThumbView = this.dragThumbView;
                    View thumbView = this.thumbView;
                    View parentView = this.parentView;
                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            downX = x;
                            downY = y;
                            // One tracker lives for the whole gesture; it is cleared rather than
                            // obtained again on a repeated down.
                            if (mVelocityTracker == null) {
                                mVelocityTracker = VelocityTracker.obtain();
                            } else {
                                mVelocityTracker.clear();
                            }
                            mVelocityTracker.addMovement(event);
                            // A hit counts only when the drag thumb is visible; for delegates
                            // other than RecyclerScrollHost, the down is then left unconsumed.
                            if (dragThumbView.getAlpha() > 0 && isTouchOnView(dragThumbView, x, y))
                            {
                                dragAnchor = y;
                                setDragging(true);
                                if (!(scrollDelegate instanceof RecyclerScrollHost))
                                {
                                    return false;
                                }
                            }
                            // Each down resets the long-press state and starts the 50 ms window
                            // that MOVE uses to cancel it.
                            lastTouchTime = System.currentTimeMillis();
                            longPressed = false;
                            // A down on the visible thin thumb arms the long press after 50 ms,
                            // replacing any pending one.
                            if (thumbView.getAlpha() > 0 && isTouchOnView(thumbView, x, y)) {
                                lastDragY = y;
                                long ly = 50;
                                if (longPressRunnable == null) {
                                    longPressRunnable = new ActionRunnable(this, 3);
                                } else {
                                    parentView.removeCallbacks(longPressRunnable);
                                }
                                parentView.postDelayed(longPressRunnable, ly);
                                if (!(scrollDelegate instanceof RecyclerScrollHost)) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            if (mVelocityTracker != null)
                                mVelocityTracker.addMovement(event);

                            // A gesture that began on the drag thumb and has moved more than 3 px
                            // re-anchors the drag to the previous move position.
                            if (!dragging && isTouchOnView(dragThumbView, downX, downY)
                                    && Math.abs(y - (float) downY) > 3)
                            {
                                if (isTouchOnView(dragThumbView, downX, downY)) {
                                    dragAnchor = lastMoveY;
                                } else {
                                    dragAnchor = y;
                                    scrollToThumbOffset((int) (y - (float) padding.top - ((float) dragThumbHeight) / 2.0f));
                                }
                            }
                            // Movement within 50 ms of the down is treated as a swipe, so the
                            // pending long press is dropped.
                            if (Math.abs(System.currentTimeMillis() - lastTouchTime) < 50) {
                                if (longPressRunnable != null) {
                                    parentView.removeCallbacks(longPressRunnable);
                                }
                                longPressed = false;
                            } else if (longPressed && dragging && isTouchOnView(thumbView, downX, downY)) {
                            }
                            // With the thin thumb enabled, this branch always returns, so the
                            // drag-thumb scroll below runs only when the thin thumb is disabled.
                            if (thumbEnabled) {
                                if (dragging && (Math.abs(y - (float) downY) > 3)) {
                                    // For a ListView the thumb follows the finger delta directly,
                                    // held between the top and bottom padding.
                                    if (parentView instanceof ListView) {
                                        float thumbMoveDistance;
                                        thumbMoveDistance = y - lastDragY;

                                        int newTop = Math.round(thumbMoveDistance + thumbView.getTop());
                                        if (newTop < topPadding) {
                                            thumbTop = topPadding;
                                            newTop = thumbTop;
                                        } else if (newTop > parentView.getHeight() - thumbView.getHeight() - bottomPadding) {
                                            thumbTop = parentView.getHeight() - thumbView.getHeight() - bottomPadding;
                                            newTop = thumbTop;
                                        } else {
                                            thumbTop = newTop;
                                        }
                                        thumbBottom = thumbTop + thumbView.getHeight();

                                        thumbView.layout(thumbLeft, thumbTop, thumbRight, thumbBottom);
                                        scrollDelegate.scrollVerticalBy(newTop);
                                        lastDragY = y;
                                    } else {
                                        // The finger y is held inside the parent and its delta is
                                        // scaled from the free track to the scrollable offset.
                                        // Example: free track 800 and offset 4000 turn a 20 px
                                        // move into 100 px of scroll.
                                        this.trackBounds[0] = 0;
                                        this.trackBounds[1] = parentView.getHeight();

                                        float thumbMoveDistance, min;
                                        min = Math.max(this.trackBounds[0], Math.min(this.trackBounds[1], y));
                                        thumbMoveDistance = min - lastDragY;

                                        int scrollRange = scrollDelegate.getScrollRange();
                                        int scrollOffset = scrollDelegate.getScrollY();
                                        int viewHeight = parentView.getHeight();
                                        int thumbViewAvailableOffset = this.trackBounds[1] - this.trackBounds[0] - thumbView.getHeight() - topPadding - bottomPadding;
                                        int mDistanceToScroll;
                                        if (thumbViewAvailableOffset != 0) {
                                            int totalPossibleOffset = scrollRange - scrollDelegate.getScrollExtent();
                                            mDistanceToScroll = (int) ((thumbMoveDistance / thumbViewAvailableOffset) * totalPossibleOffset);
                                            // A step that would pass either end is cut to reach it
                                            // exactly: at offset 3950 of 4000, a 100 px step
                                            // becomes 50. A negative current offset gives no
                                            // scroll.
                                            if (scrollOffset >= 0) {
                                                if (scrollOffset + mDistanceToScroll >= totalPossibleOffset || scrollOffset + mDistanceToScroll <= 0) {
                                                    mDistanceToScroll = scrollOffset + mDistanceToScroll < totalPossibleOffset ? -scrollOffset : totalPossibleOffset - scrollOffset;
                                                }
                                            } else {
                                                i.b(TAG, "scrollToForThumbView scrollOffset = " + scrollOffset + ", totalPossibleOffset = " + totalPossibleOffset);
                                                mDistanceToScroll = 0;
                                            }
                                        } else {
                                            mDistanceToScroll = 0;
                                        }

                                        if (mDistanceToScroll != 0) {
                                            scrollDelegate.scrollVerticalBy(mDistanceToScroll);
                                        }
                                        lastDragY = min;
                                    }
                                }
                                lastMoveY = y;
                                return dragging;
                            }
                            if (dragThumbEnabled && dragging)
                                scrollToThumbOffset(y);
                            lastMoveY = y;
                            return dragging;
                        }

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            // Release always ends the drag and drops a pending long press;
                            // velocity is read in pixels per second because of the 1000 unit.
                            setDragging(false);

                            if (longPressRunnable != null)
                                parentView.removeCallbacks(longPressRunnable);

                            float velocityY = 0;
                            if (mVelocityTracker != null) {
                                mVelocityTracker.addMovement(event);
                                mVelocityTracker.computeCurrentVelocity(1000);
                                velocityY = mVelocityTracker.getYVelocity();
                                mVelocityTracker.recycle();
                                mVelocityTracker = null;
                            }
                            // After a long press, the release flings with the measured velocity,
                            // then moves the thumb's content-facing edge by the activated-length
                            // dimension and animates it there.
                            if (longPressed) {
                                longPressed = false;
                                scrollDelegate.postFling((int) velocityY);
                                i.b(TAG, "ACTION_UP mIsLongPressed = " + longPressed + ",velocityY = " + velocityY);

                                boolean isLayoutRtl = parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                                int deviationloffset = context.getResources()
                                        .getDimensionPixelSize(R$dimen.vfastscroll_thumbview_activated_length_rom13_5);
                                if (isLayoutRtl)
                                    thumbRight = thumbRight - deviationloffset;
                                else
                                    thumbLeft = thumbLeft + deviationloffset;
                                Rect r = new Rect(thumbLeft, thumbTop, thumbRight, thumbBottom);
                                animateThumbTo(r, null);
                            }
                            break;
                        }
                    }
                    lastMoveY = y;
                    return dragging;
                }
                return false;
            }
        }
        // Fallback used only for the drag thumb; touchActive is true during the gesture and false
        // after it, which updateScrollbarShown reads as hidden.
        if (scrollbarShown && dragThumbEnabled)
        {
            final float x = event.getX();
            final float y = event.getY();
            final Rect padding = getPaddingRect();
            int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    touchActive = true;
                    downX = x;
                    downY = y;
                    View view = dragThumbView;
                    if ((view.getAlpha() > 0) && isTouchOnView(view, x, y))
                    {
                        dragAnchor = y;
                        setDragging(true);
                        if (!(scrollDelegate instanceof RecyclerScrollHost))
                        {
                            return false;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    touchActive = true;
                    View view = dragThumbView;
                    if (!dragging && isTouchOnView(view, downX, downY)
                            && Math.abs(y - (float)downY) > 3)
                    {
                        if (isTouchOnView(view, downX, downY)) {
                            dragAnchor = lastMoveY;
                        } else {
                            dragAnchor = y;
                            // The target is the finger y minus the top padding and half the drag
                            // thumb height, which centres the thumb on the finger.
                            scrollToThumbOffset((int)(y - (float)padding.top - ((float)dragThumbHeight) / 2.0f));
                        }
                    }
                    if (dragging)
                        scrollToThumbOffset(y);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchActive = false;
                    setDragging(false);
                    break;
            }
            lastMoveY = y;
            return dragging;
        }
        return false;
    }

    /**
     * Removing before posting keeps a single pending hide, so every call restarts the 2000 ms
     * countdown.
     */
    public final void scheduleAutoHide()
    {
        parentView.removeCallbacks(mHideRunnable);
        parentView.postDelayed(mHideRunnable, 2000);
    }

    /**
     * Shown only when touchActive is set and at least one axis has a range larger than its extent;
     * equal range and extent on both axes counts as hidden.
     */
    public final void updateScrollbarShown()
    {
        if (!touchActive || (scrollDelegate.getScrollRange() <= scrollDelegate.getScrollExtent()
                && scrollDelegate.getHorizontalScrollRange() <= scrollDelegate.getHorizontalScrollExtent())) {
            scrollbarShown = false;
        } else {
            scrollbarShown = true;
        }
        String logStr = "mScrollbarShow = " + scrollbarShown + " verticalScrollRange = " + scrollDelegate.getScrollRange() + " verticalScrollExtent = " + scrollDelegate.getScrollExtent();

        if (i.a)
            i.b(TAG, logStr);
    }

    /**
     * Recolours the views that are enabled; the thin thumb drawable is rebuilt for the current
     * layout direction, and customColor, when non-zero, wins over the resource color.
     */
    public final void resetColor()
    {
        int color;
        final View thumbView;
        final ViewGroup parentView;

        if (popupEnabled) {
            if (null != indicatorView) {
                indicatorView.a();
                popupView.a();
            }
        }

        if (thumbEnabled) {
            if (null != (thumbView = this.thumbView)) {
                color = context.getResources().getColor(R$color.torviria_vscrollbar_thumbDrawable_color_rom13_5);
                thumbColor = customColor == 0 ? color : customColor;
                parentView = this.parentView;
                thumbView.setBackground(thumbDrawable = CustomRepo.createThumbDrawable(
                        parentView.getContext(),
                        parentView.getLayoutDirection(),
                        thumbColor
                ));
            }
        }
    }

    /**
     * Moves content for a drag-thumb move to finger y. For a ListView, the thumb follows the
     * finger delta from dragAnchor, held inside the padded track, and the popup follows it.
     * Otherwise the delta is scaled from the free track to the scrollable offset, as for the thin
     * thumb.
     */
    public final void scrollToThumbOffset(float y)
    {
        boolean parentIsList = parentView instanceof ListView ? true : false;
        float val;

        i.b(TAG, "scrollToThumbOffset y:" + y);

        if (parentIsList) {
            ViewGroup parentView = this.parentView;
            int direction = parentView.getLayoutDirection();
            boolean isRtl = direction == View.LAYOUT_DIRECTION_RTL;
            int width = parentView.getWidth();
            Rect padding = getPaddingRect();
            View dragThumbView = this.dragThumbView;

            final int thumbMoveDistance = Math.round(y - dragAnchor + dragThumbView.getTop());

            int newTop = thumbMoveDistance < topPadding ? topPadding : (thumbMoveDistance > parentView.getHeight() - dragThumbHeight - bottomPadding ? parentView.getHeight() - dragThumbHeight - bottomPadding : thumbMoveDistance);

            int tx;
            if (isRtl) {
                tx = padding.left;
            } else {
                tx = width - padding.right - dragThumbWidth;
            }

            this.scrollDelegate.scrollVerticalBy(newTop);
            // Re-anchoring to each y makes the next call apply only the new movement.
            dragAnchor = y;

            layoutView(dragThumbView, tx, newTop, tx + dragThumbWidth, newTop + dragThumbHeight);
            if (popupEnabled)
                layoutPopupView(newTop);
        } else {
            this.trackBounds[0] = 0;
            this.trackBounds[1] = parentView.getHeight();

            val = Math.max((float) this.trackBounds[0], Math.min((float) this.trackBounds[1], y));

            int scrollRange = scrollDelegate.getScrollRange();
            int scrollOffset = scrollDelegate.getScrollY();
            int viewHeight = parentView.getHeight();
            int thumbViewAvailableOffset = this.trackBounds[1] - this.trackBounds[0] - dragThumbHeight - topPadding - bottomPadding;

            int mDistanceToScroll;
            if (thumbViewAvailableOffset != 0) {
                int totalPossibleOffset = scrollRange - scrollDelegate.getScrollExtent();
                mDistanceToScroll = (int)(((val - dragAnchor) / (float) thumbViewAvailableOffset) * totalPossibleOffset);

                int newOffset = scrollOffset + mDistanceToScroll;
                // Scrolls only when the current offset is inside [0, total]; a step past an end is
                // cut to land on it, so offset 30 with a -50 step becomes -30.
                if (scrollOffset >= 0 && scrollOffset <= totalPossibleOffset) {
                    if (newOffset >= totalPossibleOffset || newOffset <= 0) {
                        if (newOffset >= totalPossibleOffset) {
                            mDistanceToScroll = totalPossibleOffset - scrollOffset;
                        } else {
                            mDistanceToScroll = -scrollOffset;
                        }
                    }
                } else {
                    mDistanceToScroll = 0;
                }
            } else {
                mDistanceToScroll = 0;
            }

            if (mDistanceToScroll != 0)  {
                scrollDelegate.scrollVerticalBy(mDistanceToScroll);
            }
            // The clamped y becomes the anchor, so a finger beyond the parent adds no extra
            // distance.
            dragAnchor = val;
        }
    }

    /**
     * Does nothing when the state is unchanged, so show, hide and pressed effects run once per
     * transition. Starting a drag asks ancestors not to intercept, cancels the auto-hide and shows
     * the thumbs; ending it re-arms the auto-hide.
     */
    public final void setDragging(boolean dragging)
    {
        if (this.dragging == dragging) return;

        this.dragging = dragging;
        if (dragging)
            parentView.getParent().requestDisallowInterceptTouchEvent(true);

        dragThumbView.setPressed(this.dragging);
        if (this.dragging)
        {
            parentView.removeCallbacks(mHideRunnable);
            if (thumbEnabled)
                ((FadeSlideAnimator) visibilityHandler).fadeIn(thumbView);
            if (dragThumbEnabled)
                ((FadeSlideAnimator) visibilityHandler).slideIn(dragThumbView);

            if (popupEnabled) {
                // pendingShow keeps the 150 ms popup fade-in and fade-out paired, so repeated
                // transitions do not restart either one.
                if (!((FadeSlideAnimator) visibilityHandler).pendingShow) {
                    ((FadeSlideAnimator) visibilityHandler).pendingShow = true;
                    popupView.animate().alpha(1).setDuration(150L).setInterpolator(FadeSlideAnimator.decelerateInterpolator).start();
                    indicatorView.animate().alpha(1).setDuration(150L).setInterpolator(FadeSlideAnimator.decelerateInterpolator).start();
                }
            }
        } else {
            scheduleAutoHide();
            if (((FadeSlideAnimator) visibilityHandler).pendingShow) {
                ((FadeSlideAnimator) visibilityHandler).pendingShow = false;
                popupView.animate().alpha(0).setDuration(150L).setInterpolator(FadeSlideAnimator.decelerateInterpolator).start();
                indicatorView.animate().alpha(0).setDuration(150L).setInterpolator(FadeSlideAnimator.decelerateInterpolator).start();
            }
        }
    }

    /**
     * Turning the drag thumb off slides it out at once; turning it on only sets the flag, unlike
     * updateDragThumbEnabled.
     */
    public final void setDragThumbEnabled(boolean enabled)
    {
        dragThumbEnabled = enabled;
        if (!enabled)
            ((FadeSlideAnimator) visibilityHandler).slideOut(dragThumbView);
    }

    /**
     * Enabling also re-checks visibility and, if shown, slides the thumb in, restarts the
     * auto-hide and lays it out.
     */
    public final void updateDragThumbEnabled(boolean enabled) {
        dragThumbEnabled = enabled;
        if (!enabled) {
            ((FadeSlideAnimator) visibilityHandler).slideOut(dragThumbView);
        } else {
            updateScrollbarShown();
            if (scrollbarShown) {
                ((FadeSlideAnimator) visibilityHandler).slideIn(dragThumbView);
                scheduleAutoHide();
                refreshThumbs();
            }
        }
    }

    /**
     * Sets customColor so that resetColor keeps this color; the drawable from CustomRepo must be a
     * LayerDrawable, or the cast throws ClassCastException.
     */
    public final void setThumbColor(int color) {
        customColor = color;
        thumbColor = color;
        ViewGroup parentView = this.parentView;
        thumbDrawable = CustomRepo.createThumbDrawable(
                parentView.getContext(),
                parentView.getLayoutDirection(),
                color
        );
        LayerDrawable drawable = (LayerDrawable) thumbDrawable;

        thumbView.setBackground(drawable);
    }

    public final void setThumbEnabled(boolean enabled)
    {
        thumbEnabled = enabled;
        if (!enabled)
            ((FadeSlideAnimator) visibilityHandler).fadeOut(thumbView);
    }

    /**
     * Enabling sets touchActive first, so a bar hidden by an earlier release can count as shown
     * again.
     */
    public final void updateThumbEnabled(boolean z) {
        thumbEnabled = z;
        if (!z) {
            ((FadeSlideAnimator) visibilityHandler).fadeOut(thumbView);
            return;
        }
        touchActive = true;
        updateScrollbarShown();
        if (scrollbarShown) {
            ((FadeSlideAnimator) visibilityHandler).fadeIn(thumbView);
            scheduleAutoHide();
            refreshThumbs();
        }
    }

    /**
     * Refreshes visibility and either hides the enabled thumbs at once (alpha 0, then hideViews)
     * or shows them, restarts the auto-hide and lays them out. applyOverscroll calls it after each
     * overscroll update.
     */
    public final void showScrollbar()
    {
        updateScrollbarShown();
        if (!scrollbarShown) {
            if (thumbEnabled) {
                thumbView.setAlpha(0);
            }
            if (dragThumbEnabled) {
                dragThumbView.setAlpha(0);
            }
            hideViews();
        } else {
            if (thumbEnabled) {
                if (!thumbBackgroundApplied) {
                    thumbBackgroundApplied = true;
                    int direction = parentView.getLayoutDirection();
                    boolean isRtl = direction == View.LAYOUT_DIRECTION_RTL;
                    // Only right-to-left needs a new drawable, because the constructor built a
                    // left-to-right one.
                    if (isRtl) {
                        thumbDrawable = CustomRepo.createThumbDrawable(context, direction, thumbColor);
                        thumbView.setBackground(thumbDrawable);
                    }
                }
                ((FadeSlideAnimator) visibilityHandler).fadeIn(thumbView);
            }
            if (dragThumbEnabled) {
                if (!dragBackgroundApplied) {
                    dragBackgroundApplied = true;
                    boolean isRtl = parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    if (isRtl) {
                        // Mirror the drag thumb bitmap horizontally for right-to-left layouts.
                        Context context2 = parentView.getContext();
                        Drawable drawable = dragThumbDrawable;
                        BitmapDrawable bitmapDrawable = null;
                        if (drawable != null) {
                            // The drag drawable must be a BitmapDrawable here, or the cast throws
                            // ClassCastException.
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            Canvas canvas = new Canvas();
                            Bitmap createBitmap = Bitmap.createBitmap(context2.getResources().getDisplayMetrics(), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            canvas.setBitmap(createBitmap);
                            Matrix matrix = new Matrix();
                            // Scaling x by -1 and then shifting by the width maps x to width - x:
                            // for a 40 px bitmap, column 0 lands at 40 and column 40 at 0, so the
                            // mirror stays inside the new bitmap.
                            matrix.postScale(-1.0f, 1.0f);
                            matrix.postTranslate(bitmap.getWidth(), 0.0f);
                            canvas.drawBitmap(bitmap, matrix, null);
                            bitmapDrawable = new BitmapDrawable(context2.getResources(), createBitmap);
                        }
                        dragThumbView.setBackground(bitmapDrawable);
                    } else {
                        dragThumbView.setBackground(dragThumbDrawable);
                    }
                }
                ((FadeSlideAnimator) visibilityHandler).slideIn(dragThumbView);
            }
            // Restarting the auto-hide on every show keeps the bar visible for 2000 ms after the
            // latest scroll or overscroll.
            scheduleAutoHide();
            refreshThumbs();
        }
    }
}
