package nested;

import android.view.View;

/**
 * A nested-scrolling parent that reports back, in consumed, how much of the unconsumed distance
 * it used.
 */
public interface NestedParent3 extends NestedParent2 {
    /**
     * Implementations add to consumed[0] and consumed[1] instead of overwriting them, because the
     * child may already have used part.
     */
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
