package viewsupport;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

/** Reads the accessibility delegate a view currently has. */
public final class DelegateAccess {
    private static Field delegateField;
    private static boolean delegateFieldFailed;

    private DelegateAccess() {
    }

    public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        if (Build.VERSION.SDK_INT >= 29) {
            return view.getAccessibilityDelegate();
        }
        // Before API 29 the delegate is only reachable through the view's private field.
        if (delegateFieldFailed) {
            return null;
        }
        try {
            if (delegateField == null) {
                delegateField = View.class.getDeclaredField("mAccessibilityDelegate");
                delegateField.setAccessible(true);
            }
            Object delegate = delegateField.get(view);
            if (delegate instanceof View.AccessibilityDelegate) {
                return (View.AccessibilityDelegate) delegate;
            }
            return null;
        } catch (Throwable t) {
            delegateFieldFailed = true;
            return null;
        }
    }
}
