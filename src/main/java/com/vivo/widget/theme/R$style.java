/*
 * Holds the integer identifiers of this package's style resources as inlined static constants in a
 * class that cannot be instantiated.
 */
package com.vivo.widget.theme;

public final class R$style {
    /**
     * The eight values run from 0x7f090002 to 0x7f090009 in alphabetical order of name.
     */
    public static final int Widget_Vigour_Button = 0x7f090002;
    public static final int Widget_Vigour_Button_Gray = 0x7f090003;
    public static final int Widget_Vigour_Button_HightLight = 0x7f090004;
    public static final int Widget_Vigour_Button_Text = 0x7f090005;
    public static final int Widget_Vigour_Button_Text_HightLight = 0x7f090006;
    public static final int Widget_Vigour_EditText = 0x7f090007;
    public static final int Widget_Vigour_EditText_Bold = 0x7f090008;
    public static final int Widget_Vigour_SeekBar_Level = 0x7f090009;

    private R$style() {
    }
}
