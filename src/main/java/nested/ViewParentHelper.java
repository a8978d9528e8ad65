/*
 * Static forwarders that pass each touch nested-scroll and fling call straight to the given
 * ViewParent, adding no state or checks of their own.
 */
package nested;

import android.view.View;
import android.view.ViewParent;

/**
 * Touch nested-scroll calls on a plain ViewParent (the platform methods of API 21 and later).
 * A parent that lacks an implementation throws AbstractMethodError, which the callers catch.
 */
public final class ViewParentHelper {
    private ViewParentHelper() {
    }

    public static boolean onStartNestedScroll(ViewParent parent, View child, View target, int axes) {
        // True means the parent accepts the nested scroll; only then do the accepted, scroll and
        // stop calls follow for that target.
        return parent.onStartNestedScroll(child, target, axes);
    }

    public static void onNestedScrollAccepted(ViewParent parent, View child, View target, int axes) {
        parent.onNestedScrollAccepted(child, target, axes);
    }

    public static void onStopNestedScroll(ViewParent parent, View target) {
        parent.onStopNestedScroll(target);
    }

    public static void onNestedScroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public static void onNestedPreScroll(ViewParent parent, View target, int dx, int dy, int[] consumed) {
        // The parent writes the x and y distance it used into consumed[0] and consumed[1], and the
        // child scrolls only the rest.
        parent.onNestedPreScroll(target, dx, dy, consumed);
    }

    public static boolean onNestedFling(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
        // consumed tells the parent whether the child already used the fling; the return says
        // whether the parent took it.
        return parent.onNestedFling(target, velocityX, velocityY, consumed);
    }

    public static boolean onNestedPreFling(ViewParent parent, View target, float velocityX, float velocityY) {
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }
}
