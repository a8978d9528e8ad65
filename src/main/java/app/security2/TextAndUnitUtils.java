package app.security2;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import app.weather.parse.DeviceRegion;

/**
 * Small text, system-property and unit conversions.
 */
public final class TextAndUnitUtils {

    private TextAndUnitUtils() {
    }

    /** dp to pixels with the system display density, rounded to the nearest pixel. */
    public static int dpToPxSystem(float dp) {
        // Uses the system density, not a context's. Example: 10 dp at density 2.75 gives 27.5 +
        // 0.5, truncated to 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float pxToSp(Context context, float px) {
        // This reverses spToPx for the same context. scaledDensity includes the user's font scale.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** True when value is non-empty and equal to other. */
    public static boolean equalsNonEmpty(String value, String other) {
        // A null other gives false.
        return value != null && value.length() > 0 && value.equals(other);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The system property, or defaultValue when it cannot be read. */
    public static String getSystemPropertyOr(String key, String defaultValue) {
        return DeviceRegion.getSystemProperty(key, defaultValue);
    }
}
