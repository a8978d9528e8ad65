package viewsupport;

import android.os.Build;
import android.view.View;

/** The accessibility pane title of a view (API 28+); null on older systems. */
public final class TitleAccess {
    private TitleAccess() {
    }

    public static CharSequence getTitle(View view) {
        if (Build.VERSION.SDK_INT >= 28) {
            return view.getAccessibilityPaneTitle();
        }
        return null;
    }
}
