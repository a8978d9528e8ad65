/*
 * Holds integer identifiers for the fast scroller's dimension resources. They cover minimum touch
 * target size, popup margins, minimum popup sizes, padding, text size and the activated thumb
 * length, many with suffixed variants.
 */
package com.torviria.widget.scrollbar;

public final class R$dimen {
    public static int vfastscroll_min_touch_target_size_rom13_5 = 2131165721;
    public static int vfastscroll_min_touch_target_size_vos7_0 = 2131165722;
    public static int vfastscroll_popupview_margin_end = 2131165723;
    public static int vfastscroll_popupview_minheight_size_rom13_5 = 2131165724;
    public static int vfastscroll_popupview_minheight_size_vos7_0 = 2131165725;
    public static int vfastscroll_popupview_minwidth_size = 2131165726;
    public static int vfastscroll_popupview_minwidth_size_vos7_0 = 2131165727;
    public static int vfastscroll_popupview_start_end_padding_rom13_5 = 2131165728;
    public static int vfastscroll_popupview_start_end_padding_vos7_0 = 2131165729;
    public static int vfastscroll_popupview_text_margin_right = 2131165730;
    public static int vfastscroll_popupview_text_size_rom13_5 = 2131165731;
    public static int vfastscroll_popupview_text_size_vos7_0 = 2131165732;
    public static int vfastscroll_thumbview_activated_length_rom13_5 = 2131165733;
    public static int vfastscroll_thumbview_activated_length_vos7_0 = 2131165734;

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private R$dimen() {
    }
}
