package k;

import android.app.Activity;
import android.content.Intent;

/** Parent-activity lookup of the navigation code: the activity's own answer comes first. */
public final class AtomizationUtil {
    private AtomizationUtil() {
    }

    /** The parent intent the activity declares itself, or null when it declares none. */
    public static Intent getParentActivityIntent(Activity activity) {
        // Reads the manifest's parent activity unless the activity overrides this method.
        return activity.getParentActivityIntent();
    }
}
