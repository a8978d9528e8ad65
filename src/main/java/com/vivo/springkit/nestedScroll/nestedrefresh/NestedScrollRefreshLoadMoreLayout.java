/*
 * Hosts a scrollable content view between an optional refresh header and an optional load-more
 * footer, and displaces the content to reveal them. onFinishInflate sorts the children by marker
 * interface and creates the ReboundOverScroller. onMeasure and onLayout size the children and park
 * the header and footer just outside the content area. moveDistance holds the displacement and is
 * set in this class through transContent, which applies it as a translation. Nested pre-scrolls
 * first move displaced content back toward rest. A pre-fling starts the scroller, and
 * computeScroll reads its position each frame, switching into overscroll when the content cannot
 * scroll further.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import config.JsonParser;

import refresh.ContentScrollListener;
import refresh.LoadMoreFooter;
import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;
import refresh.RefreshHeader;
import refresh.StaticContent;

import scroller.ReboundOverScroller;

import logging.Logger;

public class NestedScrollRefreshLoadMoreLayout extends LinearLayout {

    public static final int DEFAULT_VALUE;

    /**
     * Created on the first onFinishInflate and null before it; computeScroll tolerates null, but
     * the fling paths use it directly.
     */
    public ReboundOverScroller overScroller;
    /**
     * Current translation of the content along the layout axis: positive reveals the header side,
     * negative the footer side, and 0 is rest. lastMoveDistance is the value before the latest
     * transContent.
     */
    public float moveDistance, lastMoveDistance;
    /**
     * Raw status code, shown as text through JsonParser.statusToString.
     */
    public int status;
    public int contentViewLength; //关联的targetview的长度(横或高)
    public float refreshHeaderLength;
    /**
     * Upper bound for header-side translation; onLayout raises it to at least the header length.
     */
    public float refreshHeaderMaxOffset;
    public float loadMoreFooterLength;
    /**
     * Stored as a negative number; onLayout lowers it to at most minus the footer length.
     */
    public float loadMoreFooterMaxOffset;
    public View refreshHeaderView, loadMoreFooterView, contentView;

    /**
     * overScrolling is set by overScroll and cleared when the scroller ends. overScrollOrientation
     * holds the code from computeScroll: 0 or 1 for vertical negative or positive steps, 2 or 3
     * for horizontal ones.
     */
    public boolean overScrolling;
    public int overScrollOrientation;
    /**
     * Last scroller position seen by computeScroll; reset to 0 when a fling starts, because the
     * fling starts from 0.
     */
    public int lastScrollY, lastScrollX;
    /**
     * Set by onTouchEvent when a down event lands outside the first child; its value is what
     * onTouchEvent returns.
     */
    public boolean touchInParent;
    /**
     * When true, onNestedPreFling claims a fling whose sign matches moveDistance instead of
     * aborting the running animation.
     */
    public boolean forbiddenPreFling;

    static {
        DEFAULT_VALUE = 0;
    }

    public final void resetOverScroll() {
        if (isVertical()) {
            isVertical();
        } else {
            isVertical();
        }
    }

    public final boolean isVertical() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Called from computeScroll on the frame where a fling reaches an edge the content cannot
     * scroll past. It flags overscroll so later frames translate the content instead of testing
     * edges, restarts the scroller on the layout's axis with the derived velocity negated, and
     * schedules a frame. Codes 0 and 1 act only in a vertical layout, 2 and 3 only in a horizontal
     * one; offset is only logged.
     */
    public final void overScroll(int velocityPerS, int orientation) {
        overScrolling = true;
        overScrollOrientation = orientation;
        float offset = velocityPerS;
        if (isVertical()) {
            int velocity = (int) (overScroller.verticalScroller.velocity * 0.0F);
            Logger.log("NestedScrollRefreshLoadMoreLayout","overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 0) {
                overScroller.scrollVertical(-velocity);
            }
            if (orientation == 1) {
                isVertical();
                overScroller.scrollVertical(-velocity);
            }
        } else {
            int velocity = (int) (overScroller.horizontalScroller.velocity * 0.0F);
            Logger.log("NestedScrollRefreshLoadMoreLayout","overScroll offset= " + offset + " velocity= " + velocity + ", orientation= " + orientation);
            if (orientation == 2) {
                overScroller.scrollHorizontal(-velocity);
            }
            if (orientation == 3) {
                isVertical();
                overScroller.scrollHorizontal(-velocity);
            }
        }
        postInvalidateOnAnimation();
    }

    @Override
    public final void computeScroll() {
        // The animation is over when there is no scroller, it has finished, or computeScrollOffset
        // reports no further step; clearing overScrolling then lets the next fling detect an edge
        // again.
        if (overScroller == null || overScroller.isFinished() || !overScroller.computeScrollOffset()) {
            Logger.log("NestedScrollRefreshLoadMoreLayout","computeScroll finish! moveDistance: " + moveDistance + ", lastMoveDistance: " + lastMoveDistance);
            if (overScrolling) {
                if (isVertical()) {
                    isVertical();
                } else {
                    isVertical();
                }
                if (isVertical()) {
                    isVertical();
                } else {
                    isVertical();
                }
            }
            overScrolling = false;
        } else {
            if (isVertical()) {
                // The step since the last frame is currPos minus lastScrollY, e.g. 0 then -30
                // gives -30; lastScrollY then moves to currPos.
                final int nowScrollY = overScroller.verticalScroller.currPos;
                final int currDelatScrollPx = nowScrollY - lastScrollY;
                lastScrollY = nowScrollY;
                // A negative step, with the content at rest or on the header side and contentView
                // unable to scroll up, enters overscroll with code 0. A positive step at rest or
                // on the footer side, with contentView unable to scroll down, gives code 1.
                if (!overScrolling && currDelatScrollPx < 0 && moveDistance >= 0 && !JsonParser.canScrollUp(contentView)) {
                    overScroll(currDelatScrollPx, 0);
                } else if (!overScrolling && currDelatScrollPx > 0 && moveDistance <= 0 && !JsonParser.canScrollDown(contentView)) {
                    overScroll(currDelatScrollPx, 1);
                } else if (overScrolling) {
                    if (isVertical()) {
                        isVertical();
                    } else {
                        isVertical();
                    }
                    resetOverScroll();
                    // Once overscrolling, the content is translated to the scroller's absolute
                    // position rather than by the step; transContent drops positions past its
                    // limit or lacking a matching header or footer.
                    final float overScrollPx = nowScrollY;
                    if (overScrollOrientation != 0 && overScrollOrientation != 2) {
                        if (overScrollOrientation == 1 || overScrollOrientation == 3) {
                            isVertical();
                        }
                    } else {
                        isVertical();
                    }
                    transContent(overScrollPx);
                }
            } else {
                final int nowScrollX = overScroller.horizontalScroller.currPos;
                final int currDelatScrollPx = nowScrollX - lastScrollX;
                lastScrollX = nowScrollX;
                // Horizontal mirror of the vertical case: canScrollLeft decides code 2 and
                // canScrollRight decides code 3.
                if (!overScrolling && currDelatScrollPx < 0 && moveDistance >= 0 && !JsonParser.canScrollLeft(contentView)) {
                    overScroll(currDelatScrollPx, 2);
                } else if (!overScrolling && currDelatScrollPx > 0 && moveDistance <= 0 && !JsonParser.canScrollRight(contentView)) {
                    overScroll(currDelatScrollPx, 3);
                } else if (overScrolling) {
                    if (isVertical()) {
                        isVertical();
                    } else {
                        isVertical();
                    }
                    resetOverScroll();
                    final float overScrollPx = nowScrollX;
                    if (overScrollOrientation != 0 && overScrollOrientation != 2) {
                        if (overScrollOrientation == 1 || overScrollOrientation == 3) {
                            isVertical();
                        }
                    } else {
                        isVertical();
                    }
                    transContent(overScrollPx);
                }
            }
            // Requests a redraw so computeScroll runs again on the next frame while the scroller
            // is moving.
            invalidate();
        }
    }

    /**
     * A positive value needs a header and a negative value a footer, and the offset may not pass
     * the larger of the header and footer max offsets; 0 always sets the content back to rest.
     */
    public final void transContent(float translate) {
        if (translate > 0 && refreshHeaderView == null) {
            return;
        }
        if (translate < 0 && loadMoreFooterView == null) {
            return;
        }
        if (isVertical()) {
            // Both signs share one limit, the larger of the header max offset and the footer max
            // offset's magnitude. With 200 and -150 the limit is 200, so -180 passes even though
            // it exceeds the footer's 150.
            if (Math.abs(translate) > Math.max(refreshHeaderMaxOffset, -loadMoreFooterMaxOffset)) {
                return;
            }
        } else {
            if (Math.abs(translate) > Math.max(refreshHeaderMaxOffset, -loadMoreFooterMaxOffset)) {
                return;
            }
        }
        Logger.log("NestedScrollRefreshLoadMoreLayout","transContent:" + translate);
        // The previous value is kept for the finish log in computeScroll.
        lastMoveDistance = moveDistance;
        moveDistance = translate;
        // The displacement is a translation, not a relayout, so it reveals the header or footer
        // that onLayout placed outside the content.
        if (contentView != null) {
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a running scroller animation when the view leaves the window.
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    public float getVelocityMultiplier() {
        return 0.0F;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Exactly one to three children are allowed; anything else throws before any child is
        // classified.
        final int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        }
        if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }
        // 设置刷新头部、加载尾部和内容部分view
        if (childCount == 1) {
            contentView = getChildAt(0);
        } else if (childCount == 2) {
            View child = getChildAt(0);
            if (child instanceof RefreshHeader) {
                refreshHeaderView = child;
                contentView = getChildAt(1);
            } else {
                contentView = child;
                final View child1 = getChildAt(1);
                if (child1 instanceof LoadMoreFooter) {
                    loadMoreFooterView = child1;
                } else {
                    loadMoreFooterView = null;
                }
            }
        } else {
            refreshHeaderView = getChildAt(0);
            contentView = getChildAt(1);
            loadMoreFooterView = getChildAt(2);
            if (!(refreshHeaderView instanceof RefreshHeader)) {
                refreshHeaderView = null;
            }
            if (!(loadMoreFooterView instanceof LoadMoreFooter)) {
                loadMoreFooterView = null;
            }
        }
        // Content carrying any marker interface is rejected: a single RefreshHeaderLayoutAdapter
        // child, or a header adapter in the middle of three children, throws here.
        if (contentView == null || contentView instanceof StaticContent || contentView instanceof RefreshHeader || contentView instanceof LoadMoreFooter) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }

        // A missing header or footer only logs; transContent then ignores positive or negative
        // translations respectively.
        if (refreshHeaderView == null || !(refreshHeaderView instanceof RefreshHeader)) {
            Logger.log("NestedScrollRefreshLoadMoreLayout","refresh header is null, refresh disabled!");
        }

        if (loadMoreFooterView == null || !(loadMoreFooterView instanceof LoadMoreFooter)) {
            Logger.log("NestedScrollRefreshLoadMoreLayout","load more header is null, load more disabled!");
        }

        if (contentView != null) {
            contentView.setOnScrollChangeListener(new ContentScrollListener(NestedScrollRefreshLoadMoreLayout.this));
        }

        // Creates the scroller only on the first inflate; onNestedPreFling relies on it existing.
        if (overScroller == null) {
            overScroller = new ReboundOverScroller(getContext());
            overScroller.horizontalScroller.dynamicWriteable = false;
            overScroller.verticalScroller.dynamicWriteable = false;
        }
        JsonParser.initRefreshConfig(getContext());
        JsonParser.initLoadMoreConfig(getContext());
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // After LinearLayout's own pass, the known children are repositioned: the header just
        // before the padded start edge, the content at the padded origin, and the footer just past
        // the padded end edge.
        super.onLayout(changed, l, t, r, b);
        final int layoutWidth = getMeasuredWidth();
        final int layoutHeight = getMeasuredHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        // refresh header
        final View refreshHeader = refreshHeaderView;
        if (refreshHeader != null) {
            MarginLayoutParams lp;
            int left, top, right, bottom;
            if (isVertical()) {
                // The header length is its measured size along the layout axis.
                refreshHeaderLength = refreshHeader.getMeasuredHeight();
            } else {
                refreshHeaderLength = refreshHeader.getMeasuredWidth();
            }
            Logger.log("NestedScrollRefreshLoadMoreLayout","mRefreshHeaderLength: " + refreshHeaderLength);
            // The max offset is raised to the header length but not lowered here, so a larger
            // value set earlier is kept.
            if (refreshHeaderMaxOffset < refreshHeaderLength) {
                refreshHeaderMaxOffset = refreshHeaderLength;
            }
            lp = (MarginLayoutParams) refreshHeader.getLayoutParams();
            if (isVertical()) {
                left = paddingLeft + lp.leftMargin;
                // Vertical example: with padding and margin 0 and a header 120 tall, top is -120
                // and bottom is 0, so the header ends where the content begins.
                top = (int) (paddingTop + lp.topMargin - refreshHeaderLength);
            } else {
                left = (int) (paddingLeft + lp.leftMargin - refreshHeaderLength);
                top = paddingTop + lp.topMargin;
            }

            right = left + refreshHeader.getMeasuredWidth();
            bottom = top + refreshHeader.getMeasuredHeight();
            isVertical();
            refreshHeader.layout(left, top, right, bottom);
        }

        // content view
        final View contentView = this.contentView;
        if (contentView != null) {
            MarginLayoutParams lp;
            int left, top, right, bottom;
            if (isVertical()) {
                contentViewLength = contentView.getMeasuredHeight();
            } else {
                contentViewLength = contentView.getMeasuredWidth();
            }
            Logger.log("NestedScrollRefreshLoadMoreLayout","mContentViewLength: " + contentViewLength);
            lp = (MarginLayoutParams) contentView.getLayoutParams();
            left = paddingLeft + lp.leftMargin;
            top = paddingTop + lp.topMargin;
            right = left + contentView.getMeasuredWidth();
            bottom = top + contentView.getMeasuredHeight();
            contentView.layout(left, top, right, bottom);
            // Moving the content to the end of the child order makes it draw above the header and
            // footer where they overlap.
            this.contentView.bringToFront();
        }

        // load more footer
        final View loadMoreFooter = this.loadMoreFooterView;
        if (loadMoreFooter != null) {
            MarginLayoutParams lp;
            int left, top, right, bottom;
            if (isVertical()) {
                loadMoreFooterLength = loadMoreFooter.getMeasuredHeight();
            } else {
                loadMoreFooterLength = loadMoreFooter.getMeasuredWidth();
            }
            Logger.log("NestedScrollRefreshLoadMoreLayout","mLoadMoreFooterLength: " + loadMoreFooterLength);
            // The max offset drops to minus the footer length unless it is already lower; for an
            // 80px footer, 0 becomes -80.
            if (loadMoreFooterMaxOffset > -loadMoreFooterLength) {
                loadMoreFooterMaxOffset = -loadMoreFooterLength;
            }
            lp = (MarginLayoutParams)loadMoreFooter.getLayoutParams();
            if (isVertical()) {
                // Vertical example: layout height 1000, padding and margin 0 and a footer 80 tall
                // give bottom 1080 and top 1000, just past the end edge.
                bottom = (int) (layoutHeight - paddingBottom - lp.bottomMargin + loadMoreFooterLength);
                right = layoutWidth - paddingRight - lp.rightMargin;
            } else {
                bottom = layoutHeight - paddingBottom - lp.bottomMargin;
                right = (int) (layoutWidth - paddingRight - lp.rightMargin + loadMoreFooterLength);
            }
            left = right - loadMoreFooter.getMeasuredWidth();
            top = bottom - loadMoreFooter.getMeasuredHeight();
            isVertical();
            loadMoreFooter.layout(left, top, right, bottom);
        }
        Logger.log("NestedScrollRefreshLoadMoreLayout","header length: " + refreshHeaderLength +
                ", header max offset: " + refreshHeaderMaxOffset +
                " --- footer length: " + loadMoreFooterLength +
                ", footer max offset: " + loadMoreFooterMaxOffset);
    }

    /**
     * Returns null before onFinishInflate has run.
     */
    public ReboundOverScroller getOverScroller() {
        return overScroller;
    }

    protected NestedScrollRefreshLoadMoreLayout() {
        super(null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        super(context);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCurrentStatus() {
        return JsonParser.statusToString(status);
    }

    /**
     * Logs the old and new status before assigning, so the log records the transition.
     */
    public void setStatus(int status) {
        Logger.log("NestedScrollRefreshLoadMoreLayout","setStatus from:" + JsonParser.statusToString(this.status) + " to:" +
                JsonParser.statusToString(status));
        this.status = status;
    }

    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    /**
     * The value is negative, as set in onLayout.
     */
    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    public OnRefreshListener getOnRefreshListener() {
        return null;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return null;
    }

    public void setNeedHeaderAlphaAnim(boolean need) {

    }

    public void setNeedFooterAlphaAnim(boolean need) {

    }

    public void setNeedForbiddenPreFling(boolean need) {
        forbiddenPreFling = need;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return 0L;
    }

    public long getResetContentViewDuration() {
        return 0L;
    }

    public float getScrollFactor() {
        return 0.0F;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured again with its margins against the full parent specs and no used
        // space, so header and footer sizes do not depend on LinearLayout's stacking; onLayout
        // reads these sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        Logger.log("NestedScrollRefreshLoadMoreLayout","onMeasure child count: " + childCount);
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public final boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        throw null;
    }

    @Override
    public final boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Logger.log("NestedScrollRefreshLoadMoreLayout","onNestedPreFling, velocityX = " + velocityX
                + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        // Entered when the content is displaced, or when velocity along the layout axis is zero;
        // the two negated comparisons are both true only for 0 or NaN.
        if (moveDistance != 0
                || (isVertical() ? (!(velocityY < 0) && !(velocityY > 0)) : (!(velocityX < 0) && !(velocityX > 0)))) {
            if (overScrolling) {
                Logger.log("NestedScrollRefreshLoadMoreLayout","PreFling forbidden, Is over scrolling!");
                return true;
            }
            // A velocity with the same sign as moveDistance points the way onNestedPreScroll
            // shrinks the displacement. Such a fling is claimed if forbiddenPreFling is set;
            // otherwise any running animation is aborted first.
            if (isVertical() ? (velocityY > 0 && moveDistance > 0) || (velocityY < 0 && moveDistance < 0)
                    : ((velocityX > 0 && moveDistance > 0) || (velocityX < 0 && moveDistance < 0))) {
                if (forbiddenPreFling) {
                    Logger.log("NestedScrollRefreshLoadMoreLayout","PreFling forbidden!");
                    return true;
                }
                if (overScroller != null && !overScroller.isFinished()) {
                    overScroller.abortAnimation();
                }
            }
            // The fling starts from 0 with unbounded limits on the layout axis only; resetting
            // lastScrollY or lastScrollX makes computeScroll measure steps from that origin.
            if (isVertical()) {
                lastScrollY = 0;
                overScroller.fling(0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            } else {
                lastScrollX = 0;
                overScroller.fling((int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            }
            invalidate();
        }
        throw null;
    }

    @Override
    public final void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        Logger.log("NestedScrollRefreshLoadMoreLayout","onNestedPreScroll: " + dx + ", " + dy +
                ", moveDistance: " + moveDistance);
        // Before the child scrolls, a step toward rest is taken from the displacement and reported
        // in consumed. With moveDistance 50, dy 80 consumes 50 and resets to 0, leaving 30 for the
        // child; dy 20 consumes 20 and leaves 30. Steps that would grow the displacement, and any
        // step at rest, consume nothing.
        if (isVertical()) {
            if (dy > 0 && moveDistance > 0) {
                if (dy > moveDistance) {
                    // consumed holds ints, so adding the float moveDistance narrows it by an
                    // implicit cast that truncates toward zero: 50.7 adds 50.
                    consumed[1] += moveDistance;
                    isVertical();
                    transContent(0);
                    return;
                } else {
                    consumed[1] += dy;
                    isVertical();
                    transContent(moveDistance - dy);
                    return;
                }
            } else if (dy < 0 && moveDistance < 0) {
                if (dy < moveDistance) {
                    consumed[1] += moveDistance;
                    isVertical();
                    transContent(0);
                    return;
                } else {
                    consumed[1] += dy;
                    isVertical();
                    transContent(moveDistance - dy);
                    return;
                }
            }
        } else {
            // Same handling for a horizontal layout, using dx and consumed[0].
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] += moveDistance;
                    isVertical();
                    transContent(0);
                    return;
                } else {
                    consumed[0] += dx;
                    isVertical();
                    transContent(moveDistance - dx);
                    return;
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] += moveDistance;
                    isVertical();
                    transContent(0);
                    return;
                } else {
                    consumed[0] += dx;
                    isVertical();
                    transContent(moveDistance - dx);
                    return;
                }
            }
        }
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        Logger.log("NestedScrollRefreshLoadMoreLayout","onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed
                + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed
                + ", moveDistance: " + moveDistance);
        throw null;
    }

    @Override
    public final void onNestedScrollAccepted(View child, View target, int axes) {
        throw null;
    }

    @Override
    public final boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only the axis that matches the layout's orientation, as NestedScrollLayout3
        // does.
        return isVertical()
                ? (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                : (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public final void onStopNestedScroll(View target) {
        Logger.log("NestedScrollRefreshLoadMoreLayout","onStopNestedScroll mMoveDistance: " + moveDistance
                + ", Status: " + JsonParser.statusToString(status));
        throw null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the event on to the children and to onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside the first child's bounds sets touchInParent; the
        // vertical bounds are shifted by scrollY. For example, a child spanning y 0 to 500 with
        // scrollY 0 and a touch at y 600 is outside. The returned flag decides whether this and
        // later events are consumed, for as long as it stays true.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int y = (int) ev.getY();
            int x = (int) ev.getX();
            if (getChildCount() > 0) {
                final int scrollYValue = getScrollY();
                final View child = getChildAt(0);
                if (y >= (child.getTop() - scrollYValue) &&
                        y < (child.getBottom() - scrollYValue) &&
                        x >= child.getLeft() && x < child.getRight()) {
                    // do nothing
                } else {
                    Logger.log("NestedScrollRefreshLoadMoreLayout","touch in parent");
                    touchInParent = true;
                }
            } else {
                Logger.log("NestedScrollRefreshLoadMoreLayout","touch in parent");
                touchInParent = true;
            }
        }
        return touchInParent;
    }
}
