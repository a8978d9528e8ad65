package nested;

import android.view.View;

/**
 * A parent view that takes part in nested scrolling for both touch (type 0) and non-touch
 * (type 1, fling) input. Used by the nested-scroll role of app.weather.locate.CityInfoHolder.
 */
public interface NestedParent2 {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    /**
     * The parent writes the x and y it takes before the child scrolls into consumed[0] and
     * consumed[1].
     */
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
}
