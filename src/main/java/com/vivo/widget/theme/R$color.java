/*
 * Holds the integer identifiers of the color resources in this theme package as static constants,
 * one per color, and cannot be instantiated. The identifiers run consecutively in the same order
 * as the alphabetical constant names.
 */
package com.vivo.widget.theme;

public final class R$color {
    /**
     * The 25 values run from 0x7f020000 to 0x7f020018, one step per name in alphabetical order.
     * Because they are static final ints, the compiler inlines them into referencing code, so a
     * changed value takes effect only after those callers are recompiled.
     */
    public static final int vigour_alert_dialog_btn_cancel = 0x7f020000;
    public static final int vigour_alert_dialog_btn_cancel_pressed = 0x7f020001;
    public static final int vigour_alert_dialog_btn_del = 0x7f020002;
    public static final int vigour_alert_dialog_btn_del_pressed = 0x7f020003;
    public static final int vigour_alert_dialog_btn_ok = 0x7f020004;
    public static final int vigour_alert_dialog_btn_ok_pressed = 0x7f020005;
    public static final int vigour_alert_dialog_btn_text_cancel = 0x7f020006;
    public static final int vigour_alert_dialog_btn_text_del = 0x7f020007;
    public static final int vigour_alert_dialog_btn_text_ok = 0x7f020008;
    public static final int vigour_btn_hightlight_text = 0x7f020009;
    public static final int vigour_btn_normal_text = 0x7f02000a;
    public static final int vigour_color_btn_background = 0x7f02000b;
    public static final int vigour_color_btn_hightlight_background = 0x7f02000c;
    public static final int vigour_color_btn_hightlight_background_pressed = 0x7f02000d;
    public static final int vigour_color_btn_hightlight_text = 0x7f02000e;
    public static final int vigour_color_btn_hightlight_text_pressed = 0x7f02000f;
    public static final int vigour_color_btn_normal_background = 0x7f020010;
    public static final int vigour_color_btn_normal_text = 0x7f020011;
    public static final int vigour_color_btn_normal_text_pressed = 0x7f020012;
    public static final int vigour_color_edittext_hint_text = 0x7f020013;
    public static final int vigour_color_edittext_line = 0x7f020014;
    public static final int vigour_color_edittext_text = 0x7f020015;
    public static final int vigour_color_seekbar_level_background = 0x7f020016;
    public static final int vigour_color_seekbar_thumb = 0x7f020017;
    public static final int vigour_color_seekbar_tick_mark = 0x7f020018;

    /**
     * The private constructor blocks instantiation, so the class only serves as a namespace for
     * the constants.
     */
    private R$color() {
    }
}
