package viewsupport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a view's own accessibility delegate (or the default behaviour when there is none);
 * platformDelegate is the object set on the view, and it forwards every call here.
 */
public class DelegateWrapper {
    private static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();

    public final View.AccessibilityDelegate original;
    public final View.AccessibilityDelegate platformDelegate;

    public DelegateWrapper() {
        this(DEFAULT_DELEGATE);
    }

    public DelegateWrapper(View.AccessibilityDelegate delegate) {
        this.original = delegate;
        this.platformDelegate = new DelegateAdapter(this);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return original.dispatchPopulateAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        original.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        original.onInitializeAccessibilityNodeInfo(host, info);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        original.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return original.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return original.performAccessibilityAction(host, action, args);
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        original.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        original.sendAccessibilityEventUnchecked(host, event);
    }
}
