/*
 * Holds the integer identifiers of this package's drawable resources as inlined static constants;
 * the private constructor stops instantiation.
 */
package com.vivo.widget.theme;

public final class R$drawable {
    /**
     * The nineteen values start at 0x7f040001, not 0x7f040000, and rise by one per name in
     * alphabetical order up to 0x7f040013. As compile-time constants, they are copied into
     * callers, so callers must be rebuilt after a change.
     */
    public static final int vigour_alert_dialog_btn_background_cancel = 0x7f040001;
    public static final int vigour_alert_dialog_btn_background_del = 0x7f040002;
    public static final int vigour_alert_dialog_btn_background_ok = 0x7f040003;
    public static final int vigour_alert_dialog_btn_normal_cancel = 0x7f040004;
    public static final int vigour_alert_dialog_btn_normal_del = 0x7f040005;
    public static final int vigour_alert_dialog_btn_normal_ok = 0x7f040006;
    public static final int vigour_alert_dialog_btn_pressed_cancel = 0x7f040007;
    public static final int vigour_alert_dialog_btn_pressed_del = 0x7f040008;
    public static final int vigour_alert_dialog_btn_pressed_ok = 0x7f040009;
    public static final int vigour_btn_hightlight_background = 0x7f04000a;
    public static final int vigour_btn_hightlight_background_normal = 0x7f04000b;
    public static final int vigour_btn_hightlight_background_pressed = 0x7f04000c;
    public static final int vigour_btn_normal_background = 0x7f04000d;
    public static final int vigour_edittext_bold_line_background = 0x7f04000e;
    public static final int vigour_edittext_line_background = 0x7f04000f;
    public static final int vigour_seekbar_level_horizontal_light = 0x7f040010;
    public static final int vigour_seekbar_level_thumb_light = 0x7f040011;
    public static final int vigour_seekbar_level_thumb_normal_light = 0x7f040012;
    public static final int vigour_seekbar_level_tick_mark = 0x7f040013;

    private R$drawable() {
    }
}
