package viewsupport;

import android.view.View;

/** Reads and sets a view's importance for accessibility (0 auto, 1 yes, 2 no, 4 no-hide-descendants). */
public final class ImportanceAccess {
    private ImportanceAccess() {
    }

    public static int getImportance(View view) {
        return view.getImportantForAccessibility();
    }

    public static void setImportance(View view, int importance) {
        view.setImportantForAccessibility(importance);
    }
}
