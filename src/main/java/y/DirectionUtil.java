/*
 * Reports whether the context's current configuration lays text out right to left, read anew on
 * each call.
 */
package y;

import android.content.Context;
import android.view.View;

/** Layout direction of a context's configuration. */
public final class DirectionUtil {
    private DirectionUtil() {
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
