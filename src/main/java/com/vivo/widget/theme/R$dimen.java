/*
 * Holds the integer identifiers of this package's dimension resources as inlined static constants;
 * the class cannot be instantiated.
 */
package com.vivo.widget.theme;

public final class R$dimen {
    /**
     * The twelve values run from 0x7f030000 to 0x7f03000b, one step per name in alphabetical
     * order.
     */
    public static final int seek_bar_padding_left = 0x7f030000;
    public static final int seek_bar_padding_right = 0x7f030001;
    public static final int seekbar_thumb_offset = 0x7f030002;
    public static final int vigour_alert_background_end = 0x7f030003;
    public static final int vigour_alert_background_start = 0x7f030004;
    public static final int vigour_alert_background_stroke = 0x7f030005;
    public static final int vigour_alert_hightlight_background_corner_radius = 0x7f030006;
    public static final int vigour_btn_background_corner_radius = 0x7f030007;
    public static final int vigour_btn_normal_text_size = 0x7f030008;
    public static final int vigour_btn_text_font_weight = 0x7f030009;
    public static final int vigour_disabled_alpha = 0x7f03000a;
    public static final int vigour_edittext_text_size = 0x7f03000b;

    private R$dimen() {
    }
}
