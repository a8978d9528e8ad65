/*
 * Keeps the value in the view tag under tagKey on both paths, so the platform branch and the
 * fallback share one slot. A value counts as a change only when it is not equal to the stored one.
 */
package app.compat.view;

import android.view.View;

import java.util.Objects;

public final class ViewCompatImplBase extends AccessibilityTagCompat {
    @Override
    public Object getPlatformValue(View view) {
        return view.getTag(this.tagKey);
    }

    @Override
    public void setPlatformValue(View view, Object value) {
        view.setTag(this.tagKey, value);
    }

    @Override
    public boolean canSetValue(Object cacheValue, Object inObject) {
        return !Objects.equals(cacheValue, inObject);
    }
}
