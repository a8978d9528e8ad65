/*
 * Backs the value with the view's accessibility traversal-before id from minSdkVersion up, writing
 * only Integer values. A new value counts as a change whenever it is not equal to the current one,
 * and two nulls count as equal.
 */
package app.compat.view;

import android.view.View;

import java.util.Objects;

public final class ViewCompatImplApi extends AccessibilityTagCompat {
    @Override
    public final Object getPlatformValue(View view) {
        return view.getAccessibilityTraversalBefore();
    }

    @Override
    public final void setPlatformValue(View view, Object obj) {
        view.setAccessibilityTraversalBefore(((Integer) obj).intValue());
    }

    @Override
    public final boolean canSetValue(Object cacheValue, Object inObject) {
        return !Objects.equals(cacheValue, inObject);
    }
}
