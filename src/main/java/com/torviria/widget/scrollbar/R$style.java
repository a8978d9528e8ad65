/*
 * Holds integer identifiers for two scrollbar indent styles.
 */
package com.torviria.widget.scrollbar;

public final class R$style {
    public static int Torviria_VScrollbar_Indent = 2131689643;
    public static int Torviria_VScrollbar_VGridView_Indent = 2131689644;

    private R$style() {
    }
}
