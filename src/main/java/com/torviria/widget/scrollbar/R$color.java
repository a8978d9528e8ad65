/*
 * Holds integer identifiers for scrollbar color resources. They cover the normal thumb, the fast
 * thumb and the popup text, each in several suffixed variants, all read as static ints and
 * resolved at runtime.
 */
package com.torviria.widget.scrollbar;

public final class R$color {
    public static int torviria_vscrollbar_fastThumbDrawable_color_rom13_5 = 2131099801;
    public static int torviria_vscrollbar_fastThumbDrawable_color_vos6_0 = 2131099802;
    public static int torviria_vscrollbar_popupView_text_color_rom13_5 = 2131099803;
    public static int torviria_vscrollbar_popupView_text_color_special_rom14_0 = 2131099804;
    public static int torviria_vscrollbar_popupView_text_color_vos6_0 = 2131099805;
    public static int torviria_vscrollbar_thumbDrawable_color_rom13_5 = 2131099806;
    public static int torviria_vscrollbar_thumbDrawable_color_rom16_0 = 2131099807;
    public static int torviria_vscrollbar_thumbDrawable_color_vos6_0 = 2131099808;

    private R$color() {
    }
}
