package viewsupport;

import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

/** Live region, content-change types and subtree notifications for accessibility events. */
public final class AccessibilityEventAccess {
    private AccessibilityEventAccess() {
    }

    public static int getLiveRegion(View view) {
        return view.getAccessibilityLiveRegion();
    }

    public static void setContentChangeTypes(AccessibilityEvent event, int changeTypes) {
        event.setContentChangeTypes(changeTypes);
    }

    public static void notifySubtreeStateChanged(ViewParent parent, View child, View source, int changeType) {
        parent.notifySubtreeAccessibilityStateChanged(child, source, changeType);
    }
}
