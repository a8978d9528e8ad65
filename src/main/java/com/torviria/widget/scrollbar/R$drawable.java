/*
 * Holds integer identifiers for two scrollbar drawables, a vertical handle and a fast-scroll
 * thumb.
 */
package com.torviria.widget.scrollbar;

public final class R$drawable {
    public static int torviria_scrollbar_handle_vertical_rom13_0 = 2131230900;
    public static int torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0 = 2131230901;

    private R$drawable() {
    }
}
