/*
 * Answers nested-scroll callbacks from a scrolling child for a NestedScrollLayout parent. Both
 * onNestedPreScroll variants pass dx, dy and the consumed array to handlePreScroll. The untyped
 * start and stop calls forward to their typed versions with type 0. A nested scroll is accepted
 * only along the axis that matches the layout's orientation. Before a child flings,
 * onNestedPreFling claims the fling while the content is displaced or overscrolling. Otherwise it
 * starts its own fling, unless overscroll is disabled at the edge the velocity points to.
 */
package com.vivo.springkit.nestedScroll;

import android.view.View;
import android.widget.LinearLayout;

import logging.Logger;

import v.t_2;
import v.u_2;

public class NestedScrollLayout3 extends NestedScrollLayout implements t_2, u_2 {

    @Override
    public final void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        handlePreScroll(dx, dy, consumed);
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        throw null;
    }

    @Override
    public final void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        throw null;
    }

    @Override
    public final boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Forwards with type 0, the touch type per the comment below, so the legacy entry point
        // gets the same axis check as the typed one.
        return onStartNestedScroll(child, target, nestedScrollAxes, 0);
    }

    @Override
    public final void onStopNestedScroll(View child) {
        onStopNestedScroll(child, 0);
        throw null;
    }

    @Override
    public final void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        handlePreScroll(dx, dy, consumed);
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type) {
        throw null;
    }

    @Override
    public final void onNestedScrollAccepted(View child, View target, int axes, int type) {
        super.onNestedScrollAccepted(child, target, axes);
        throw null;
    }

    @Override
    public final boolean onStartNestedScroll(View child, View target, int nestedScrollAxes,
                                             int type) {
        Logger.log("NestedScrollLayout", "onStartNestedScroll2");
        // Only the flag for the layout's own axis counts: a vertical layout offered only
        // SCROLL_AXIS_HORIZONTAL returns false, and the child then scrolls without this parent.
        return getOrientation() == LinearLayout.VERTICAL
                ? (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                : (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public final void onStopNestedScroll(View target, int type) {
        Logger.log("NestedScrollLayout", "onStopNestedScroll, mMoveDistance = " + moveDistance);
        throw null;
    }

    @Override
    public final void onNestedScroll(View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // type 0 is touch input
        if (type == 0) {
            throw null;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        throw null;
    }

    @Override
    public final boolean onNestedFling(View target, float velocityX,
            float velocityY, boolean consumed) {
        throw null;
    }

    @Override
    public final boolean onNestedPreFling(View target, float velocityX,
            float velocityY) {
        Logger.log("NestedScrollLayout", "onNestedPreFling, velocityX = " + velocityX
                + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
        // Returning true consumes the fling, so the child does not fling while the content is
        // still translated or an overscroll is in progress.
        if (moveDistance != 0 || isOverScrolling) {
            return true;
        } else {
            if (getOrientation() == LinearLayout.VERTICAL) {
                // Vertically, a negative velocityY is checked against topOverScrollEnable and a
                // positive one against bottomOverScrollEnable; a blocked fling goes to the child
                // without a fling here.
                if (!topOverScrollEnable && velocityY < 0) {
                    return false;
                }
                if (!bottomOverScrollEnable && velocityY > 0) {
                    return false;
                }
            } else {
                // Horizontally, a negative velocityX is checked against rightOverScrollEnable and
                // a positive one against leftOverScrollEnable.
                if (!rightOverScrollEnable && velocityX < 0) {
                    return false;
                }
                if (!leftOverScrollEnable && velocityX > 0) {
                    return false;
                }
            }
            // The layout starts its own fling yet returns false, so the child still receives and
            // performs the fling too.
            fling(velocityX, velocityY);
            return false;
        }
    }
}
