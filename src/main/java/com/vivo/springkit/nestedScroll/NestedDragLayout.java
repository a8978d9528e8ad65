/*
 * A deprecated LinearLayout that drags its first child elastically when a nested-scrolling child
 * reaches its end. Nested scroll callbacks feed leftover deltas into consumeScrollDelta and
 * translateContent. Those two methods keep moveDistance and the child's translation in step.
 * onNestedPreScroll gives back existing offset before the child scrolls, and onStopNestedScroll
 * and computeScroll drive a ReboundOverScroller to spring the offset back to zero. onFinishInflate
 * must run first, because it sets child, scroller and the per-edge distances that every later
 * callback reads. The orientation decides whether the Y or the X path is used throughout.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import scroll.ScrollHelper;

import util.ScrollViewUtils;
import util.ViewUtils;

import rebound.ReboundOverScroller;

import log.Logger;

@Deprecated
public class NestedDragLayout extends LinearLayout
{

    /**
     * First child, set in initChildView; it is the view that gets translated and whose
     * scrollability computeScroll checks.
     */
    public View child;
    /**
     * Scroller position from the previous frame on this axis; onNestedPreFling resets it to 0 so
     * computeScroll can derive per-frame deltas.
     */
    public int lastScrollX;
    public int lastScrollY;
    /**
     * True while a spring-back is running; computeScroll then applies the scroller position
     * directly as the translation, and clears the flag when the scroller finishes.
     */
    public boolean overScrolling;
    public ReboundOverScroller scroller;
    /**
     * Holds one of the codes named in setStatus; the shown code only ever resets it to 0.
     */
    public int status;
    public boolean topEnabled;
    /**
     * Allowed drag distance toward the top; it is the ScrollHelper vertical range when topEnabled
     * is set, otherwise 0. The other edge distances follow the same rule on their own axis.
     */
    public int topDistance;
    public boolean bottomEnabled;
    public int bottomDistance;
    public boolean rightEnabled;
    public int rightDistance;
    public boolean leftEnabled;
    public int leftDistance;
    /**
     * Larger of the two edge distances on the current orientation axis, recomputed by
     * updateMaxDistance.
     */
    public int maxDistance;
    /**
     * Scales each unconsumed delta in consumeScrollDelta before it is added to moveDistance.
     */
    public float scrollFactor;
    /**
     * Written by both setMultiplier and setVelocityMultiplier.
     */
    public float multiplier;
    public boolean touchEnabled;
    public boolean disallowInterceptEnabled;
    /**
     * Set once more than two moves have been seen since the last down; after that,
     * dispatchTouchEvent stops adjusting parent interception.
     */
    public boolean dragging;
    public int moveCount;
    public float downX;
    public float downY;
    /**
     * Current translation of the child along the orientation axis; 0 means the child rests in
     * place. Only translateContent writes it.
     */
    public float moveDistance;
    /**
     * Armed on down, so that the first move aborts a running animation once and later moves leave
     * the scroller alone.
     */
    public boolean needStopSpring;

    private void setStatus(int i)
    {
        // Logs the transition, then maps the code to a name; codes outside -4..4 log as illegal.
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("setStatus from:").append(status).append(" to:").append(i).toString());
        status = i;
        String s;
        switch(i)
        {
        default:
            s = "status_illegal!";
            break;

        case -1: 
            s = "status_swiping_to_refresh";
            break;

        case -2: 
            s = "status_release_to_refresh";
            break;

        case -3: 
            s = "status_refreshing";
            break;

        case -4: 
            s = "status_refresh_returning";
            break;

        case 0: // '\0'
            s = "status_default";
            break;

        case 1: // '\001'
            s = "status_swiping_to_load_more";
            break;

        case 2: // '\002'
            s = "status_release_to_load_more";
            break;

        case 3: // '\003'
            s = "status_loading_more";
            break;

        case 4: // '\004'
            s = "status_load_more_returning";
            break;
        }
        Logger.info("STATUS", (new StringBuilder()).append("printStatus:").append(s).toString());
    }

    public final void initChildView()
    {
        // Only child 0 is used; a layout without children fails at inflation.
        child = getChildAt(0);
        if(child == null)
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        // RecyclerView and NestedScrollView children are set up through ScrollViewUtils once,
        // skipped when ViewUtils reports them already initialized.
        if((child instanceof RecyclerView || child instanceof NestedScrollView) && !ViewUtils.isInitialized(getContext(), child))
            ScrollViewUtils.initialize(getContext(), child);
    }

    public final void consumeScrollDelta(float f)
    {
        float f2;
        float f3;
        if(f == 0.0F)
            return;
        // The edge limit is picked by sign and axis: for a vertical layout, a positive delta uses
        // bottomDistance and a negative one uses topDistance.
        if(getOrientation() == 1)
        {
            if(f > 0.0F)
                f2 = bottomDistance;
            else
                f2 = topDistance;
        } else
        if(f > 0.0F)
            f2 = rightDistance;
        else
            f2 = leftDistance;
        // A zero limit means that edge is disabled, so the delta is dropped.
        if(f2 == 0.0F)
            return;
        f3 = (int)(f / (0.0F * (float)Math.pow(1.0F + Math.abs(moveDistance) / f2, 0.0D) + 0.0F * (float)Math.pow(Math.abs(moveDistance) / f2, 0.0D)));
        // The scaled delta is added to the current offset, so repeated calls accumulate;
        // translateContent may still reject the result.
        translateContent(scrollFactor * f3 + moveDistance);
    }

    public final void springBack(int i, int j)
    {
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("overScroll, orientation = ").append(i).append(", offset = ").append(j).toString());
        // Switches computeScroll into direct-translation mode before the spring starts.
        overScrolling = true;
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("doSpringBack orientation=").append(i).append(" , offset = ").append((float)j).toString());
        if(getOrientation() == 1)
        {
            // The spring is restarted with the negated current scroller velocity; codes 0/1 act on
            // Y and 2/3 on X.
            int k = (int)scroller.scrollerY.currentVelocity;
            if(i == 0)
                scroller.springBackY(-k);
            else
            if(i == 1)
                scroller.springBackY(-k);
        } else
        if(getOrientation() == 0)
        {
            int l = (int)scroller.scrollerX.currentVelocity;
            if(i == 2)
                scroller.springBackX(-l);
            else
            if(i == 3)
                scroller.springBackX(-l);
        }
        // Schedules computeScroll to step the new animation.
        postInvalidateOnAnimation();
    }

    @Override
    public final void computeScroll()
    {
        if(scroller != null && !scroller.isFinished() && scroller.computeScrollOffset())
        {
            if(getOrientation() == 1)
            {
                int i = scroller.scrollerY.currentPosition;
                // Per-frame movement, from the difference with the previous position.
                int j = i - lastScrollY;
                lastScrollY = i;
                // Moving toward the top while the child cannot scroll up and the content is not
                // pulled negative: the fling has hit the edge, so it turns into a spring-back.
                if(!overScrolling && j < 0 && moveDistance >= 0.0F && !ScrollHelper.canScrollUp(child))
                {
                    Logger.debug("NestedDragLayout", "ORIENTATION_DOWN overScroll");
                    springBack(0, j);
                } else
                if(!overScrolling && j > 0 && moveDistance <= 0.0F && !ScrollHelper.canScrollDown(child))
                {
                    Logger.debug("NestedDragLayout", "ORIENTATION_UP overScroll");
                    springBack(1, j);
                } else
                if(overScrolling)
                {
                    Logger.debug("test>>>", (new StringBuilder()).append("currY=").append(i).toString());
                    translateContent(i);
                }
            } else
            {
                int k = scroller.scrollerX.currentPosition;
                int l = k - lastScrollX;
                lastScrollX = k;
                if(!overScrolling && l < 0 && moveDistance >= 0.0F && !ScrollHelper.canScrollLeft(child))
                {
                    Logger.debug("NestedDragLayout", "ORIENTATION_RIGHT overScroll");
                    springBack(2, l);
                } else
                if(!overScrolling && l > 0 && moveDistance <= 0.0F && !ScrollHelper.canScrollRight(child))
                {
                    Logger.debug("NestedDragLayout", "ORIENTATION_LEFT overScroll");
                    springBack(3, l);
                } else
                if(overScrolling)
                {
                    Logger.debug("test>>>", (new StringBuilder()).append("currX=").append(k).toString());
                    translateContent(k);
                }
            }
            invalidate();
        } else
        {
            // Animation ended or there is no scroller: status returns to 0 and overScrolling
            // clears, so the next fling can start a spring-back again.
            if(status != 0)
                setStatus(0);
            Logger.debug("NestedDragLayout", "computeScroll finish!");
            overScrolling = false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // Returning true without calling super swallows every event, so children receive no
        // touches while touch is disabled.
        if(!touchEnabled)
            return true;
        switch(motionevent.getActionMasked())
        {
        case 0: // ACTION_DOWN
            needStopSpring = true;
            moveCount = 0;
            dragging = false;
            downX = motionevent.getRawX();
            downY = motionevent.getRawY();
            // A down with the content at rest clears any leftover status.
            if(moveDistance == 0.0F && status != 0)
                setStatus(0);
            break;

        case 2: // ACTION_MOVE
            // The first move after a down stops a running fling or spring, so the finger takes
            // over.
            if(needStopSpring && scroller != null && !scroller.isFinished())
                scroller.abortAnimation();
            needStopSpring = false;
            float f = motionevent.getRawX() - downX;
            float f1 = motionevent.getRawY() - downY;
            // Until a drag is recognised, keep the parent from intercepting moves along our axis
            if(!dragging && disallowInterceptEnabled)
            {
                ViewParent viewparent = getParent();
                // A horizontal layout claims the gesture when |dx| >= |dy|, a vertical one when
                // |dy| > |dx|; for example, dx=10 and dy=4 in a horizontal layout blocks the
                // parent.
                if(getOrientation() == 0)
                {
                    if(Math.abs(f) >= Math.abs(f1))
                        viewparent.requestDisallowInterceptTouchEvent(true);
                    else
                        viewparent.requestDisallowInterceptTouchEvent(false);
                } else
                if(Math.abs(f) < Math.abs(f1))
                    viewparent.requestDisallowInterceptTouchEvent(true);
                else
                    viewparent.requestDisallowInterceptTouchEvent(false);
            }
            // The third move marks a drag, which ends the interception checks above.
            moveCount = 1 + moveCount;
            if(moveCount > 2)
                dragging = true;
            break;

        case 1: // ACTION_UP
        case 3: // ACTION_CANCEL
            // Up or cancel hands interception back to the parent.
            if(disallowInterceptEnabled)
                getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        // Events are always forwarded so the child still scrolls normally.
        return super.dispatchTouchEvent(motionevent);
    }

    public float getMultiplier()
    {
        return multiplier;
    }

    public float getScrollFactor()
    {
        return scrollFactor;
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops an unfinished animation so it is no longer stepped once the view is detached.
        if(scroller != null && !scroller.isFinished())
            scroller.abortAnimation();
    }

    @Override
    public final void onFinishInflate()
    {
        super.onFinishInflate();
        initChildView();
        // Both axis scrollers start with enabled set to false.
        if(scroller == null)
        {
            scroller = new ReboundOverScroller(getContext());
            scroller.scrollerX.enabled = false;
            scroller.scrollerY.enabled = false;
        }
        int i = ScrollHelper.getVerticalRange(getContext());
        int j = ScrollHelper.getHorizontalRange(getContext());
        int k;
        // Edges enabled before inflation get the full ScrollHelper range; the edge setters
        // recompute these later.
        if(topEnabled)
            k = i;
        else
            k = 0;
        topDistance = k;
        if(bottomEnabled)
            k = i;
        else
            k = 0;
        bottomDistance = k;
        if(rightEnabled)
            k = j;
        else
            k = 0;
        rightDistance = k;
        if(leftEnabled)
            k = j;
        else
            k = 0;
        leftDistance = k;
        updateMaxDistance();
    }

    @Override
    public final void onLayout(boolean flag, int i, int j, int k, int l)
    {
        // Requires MarginLayoutParams on the child; only the first child is placed, at padding
        // plus margin with its measured size.
        ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
        View view = child;
        int i1 = marginlayoutparams.leftMargin + getPaddingLeft();
        int j1 = marginlayoutparams.topMargin + getPaddingTop();
        int k1 = marginlayoutparams.leftMargin + getPaddingLeft();
        int l1 = child.getMeasuredWidth();
        int i2 = marginlayoutparams.topMargin + getPaddingTop();
        view.layout(i1, j1, l1 + k1, child.getMeasuredHeight() + i2);
    }

    @Override
    public final void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        // Each child is measured with margins against the full parent specs, with no space marked
        // as used.
        for(int k = 0; k < getChildCount(); k++)
        {
            View view = getChildAt(k);
            measureChildWithMargins(view, i, 0, j, 0);
        }

    }

    @Override
    public final boolean onNestedPreFling(View view, float f, float f1)
    {
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("onNestedPreFling, velocityX = ").append(f).append(", velocityY = ").append(f1).append(", moveDistance = ").append(moveDistance).toString());
        // At rest, a fling toward a disabled edge is refused; a vertical negative velocity with
        // the top disabled returns false.
        if(moveDistance == 0.0F)
        {
            if(getOrientation() == 1)
            {
                if(!topEnabled && f1 < 0.0F)
                    return false;
                if(!bottomEnabled && f1 > 0.0F)
                    return false;
            } else
            {
                if(!rightEnabled && f < 0.0F)
                    return false;
                if(!leftEnabled && f > 0.0F)
                    return false;
            }
        }
        if(getOrientation() == 1)
        {
            lastScrollY = 0;
            // Starts an unbounded fling on the axis; computeScroll then watches for the child
            // reaching its end.
            scroller.fling(0, (int)f1, 0, 0, 0x80000000, 0x7fffffff);
        } else
        {
            lastScrollX = 0;
            scroller.fling((int)f, 0, 0x80000000, 0x7fffffff, 0, 0);
        }
        invalidate();
        // The fling is reported as consumed only when its sign matches the current offset; for
        // example, moveDistance 30 with velocityY 500 returns true.
        if(getOrientation() == 1)
        {
            if(f1 > 0.0F && moveDistance > 0.0F)
                return true;
            if(f1 < 0.0F && moveDistance < 0.0F)
                return true;
        } else
        {
            if(f > 0.0F && moveDistance > 0.0F)
                return true;
            if(f < 0.0F && moveDistance < 0.0F)
                return true;
        }
        return false;
    }

    @Override
    public final void onNestedPreScroll(View view, int i, int j, int ai[])
    {
        if(getOrientation() == 1)
        {
            // Before the child scrolls, a delta that moves back toward zero first shrinks the
            // offset. With moveDistance 30 and dy 50, 30 is consumed, the offset becomes 0 and the
            // child gets 20; with dy 10, 10 is consumed and the offset becomes 20.
            if(j > 0 && moveDistance > 0.0F)
                if((float)j > moveDistance)
                {
                    ai[1] = (int)((float)ai[1] + moveDistance);
                    translateContent(0.0F);
                } else
                {
                    ai[1] = j + ai[1];
                    translateContent(moveDistance - (float)j);
                }
            // Same for a negative offset: moveDistance -30 and dy -10 give an offset of -20.
            if(j < 0 && moveDistance < 0.0F)
                if((float)j < moveDistance)
                {
                    ai[1] = (int)((float)ai[1] + moveDistance);
                    translateContent(0.0F);
                } else
                {
                    ai[1] = j + ai[1];
                    translateContent(moveDistance - (float)j);
                }
        } else
        {
            if(i > 0 && moveDistance > 0.0F)
                if((float)i > moveDistance)
                {
                    ai[0] = (int)((float)ai[0] + moveDistance);
                    translateContent(0.0F);
                } else
                {
                    ai[0] = i + ai[0];
                    translateContent(moveDistance - (float)i);
                }
            if(i < 0 && moveDistance < 0.0F)
                if((float)i < moveDistance)
                {
                    ai[0] = (int)((float)ai[0] + moveDistance);
                    translateContent(0.0F);
                } else
                {
                    ai[0] = i + ai[0];
                    translateContent(moveDistance - (float)i);
                }
        }
    }

    @Override
    public final void onNestedScroll(View view, int i, int j, int k, int l)
    {
        Logger.debug("test>>>", (new StringBuilder()).append("onNestedScroll, dyConsumed = ").append(j).append(", dyUnconsumed = ").append(l).toString());
        // Only the delta the child could not consume is used, so dragging begins only after the
        // child reaches its end.
        if(getOrientation() == 1)
            consumeScrollDelta(l);
        else
            consumeScrollDelta(k);
    }

    @Override
    public final void onNestedScrollAccepted(View view, View view1, int i)
    {
        throw null;
    }

    @Override
    public final boolean onStartNestedScroll(View view, View view1, int i)
    {
        // Accepts only scrolls whose axes include this layout's axis: bit 2 is vertical and bit 1
        // is horizontal.
        if(getOrientation() == 1)
            return (i & 2) != 0;
        else
            return (i & 1) != 0;
    }

    @Override
    public final void onStopNestedScroll(View view)
    {
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("onStopNestedScroll, mMoveDistance = ").append(moveDistance).toString());
        // A nonzero offset springs back from moveDistance to 0; startTime is set on the class
        // itself before the spring starts.
        if(moveDistance != 0.0F)
        {
            overScrolling = true;
            if(getOrientation() == 1)
            {
                scroller.mode = 1;
                ReboundOverScroller.startTime = scroller.getTime();
                scroller.scrollerY.springBack((int)moveDistance, 0, 1);
            } else
            {
                scroller.mode = 1;
                ReboundOverScroller.startTime = scroller.getTime();
                scroller.scrollerX.springBack((int)moveDistance, 0, 1);
            }
            postInvalidateOnAnimation();
        }
    }

    public void setBottomOverScrollEnable(boolean flag)
    {
        // Toggling an edge recomputes its distance and maxDistance; the others follow the same
        // pattern.
        bottomEnabled = flag;
        int i;
        if(flag)
            i = ScrollHelper.getVerticalRange(getContext());
        else
            i = 0;
        bottomDistance = i;
        updateMaxDistance();
    }

    public void setDisallowInterceptEnable(boolean flag)
    {
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("setDisalowInterceptEnable, enable = ").append(flag).toString());
        // Takes effect from the next move in dispatchTouchEvent.
        disallowInterceptEnabled = flag;
    }

    public void setDragCallDistance(float f)
    {
    }

    public void setDragCallMode(int i)
    {
    }

    public void setLeftOverScrollEnable(boolean flag)
    {
        leftEnabled = flag;
        int i;
        if(flag)
            i = ScrollHelper.getHorizontalRange(getContext());
        else
            i = 0;
        leftDistance = i;
        updateMaxDistance();
    }

    public void setMultiplier(float f)
    {
        multiplier = f;
    }

    public void setRightOverScrollEnable(boolean flag)
    {
        rightEnabled = flag;
        int i;
        if(flag)
            i = ScrollHelper.getHorizontalRange(getContext());
        else
            i = 0;
        rightDistance = i;
        updateMaxDistance();
    }

    public void setScrollFactor(Float float1)
    {
        // Unboxes the argument, so a null Float throws.
        scrollFactor = float1.floatValue();
    }

    public void setTopOverScrollEnable(boolean flag)
    {
        topEnabled = flag;
        int i;
        if(flag)
            i = ScrollHelper.getVerticalRange(getContext());
        else
            i = 0;
        topDistance = i;
        updateMaxDistance();
    }

    public void setTouchEnable(boolean flag)
    {
        touchEnabled = flag;
    }

    public void setVelocityMultiplier(float f)
    {
        multiplier = f;
    }

    // Moves the child by the given offset; ignored for disabled edges or beyond the allowed distance
    public final void translateContent(float f)
    {
        Logger.debug("test>>>", (new StringBuilder()).append("transContent : distance = ").append(f).toString());
        if(leftEnabled && topEnabled || !(f > 0.0F))
        {
            if(rightEnabled && bottomEnabled || !(f < 0.0F))
            {
                if(getOrientation() == 1)
                {
                    // Offsets beyond the larger edge distance are dropped rather than clamped;
                    // with distances 300 and 0, f=320 leaves moveDistance unchanged.
                    if(Math.abs(f) > (float)Math.max(topDistance, bottomDistance))
                        return;
                } else
                if(Math.abs(f) > (float)Math.max(rightDistance, leftDistance))
                    return;
                // Assigned only once accepted, so moveDistance matches the child's translation
                // whenever child is set.
                moveDistance = f;
                if(child != null)
                    if(getOrientation() == 1)
                        child.setTranslationY(moveDistance);
                    else
                        child.setTranslationX(moveDistance);
            }
        }
    }

    public final void updateMaxDistance()
    {
        // Uses only the distances of the current orientation axis.
        if(getOrientation() == 1)
            maxDistance = Math.max(topDistance, bottomDistance);
        else
            maxDistance = Math.max(rightDistance, leftDistance);
        Logger.debug("NestedDragLayout", (new StringBuilder()).append("mMaxDistance=").append(maxDistance).toString());
    }

    protected NestedDragLayout()
    {
        super(null);
    }

    public NestedDragLayout(Context context, AttributeSet attributeset)
    {
        // Inflation constructor; the attribute set is passed on but not read here.
        super(context, attributeset);
    }
}
