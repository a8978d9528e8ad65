package com.torviria.core.utils;

import android.widget.TextView;

/** Text and vector-colour utilities of the widget library. */
public final class SystemColorUtils {
    /** Whether the ROM's SVG drawable classes exist: -1 not probed yet, 0 no, 1 yes. */
    public static int vectorCompatState = -1;

    private SystemColorUtils() {
    }

    /** Sets the text size in the given TypedValue unit. */
    public static void applyTextSize(TextView textView, int unit, float size) {
        // unit is a TypedValue.COMPLEX_UNIT_* constant. For example, COMPLEX_UNIT_PX with 12 gives
        // 12 pixels and ignores the user's font scale.
        textView.setTextSize(unit, size);
    }
}
