/*
 * Holds the integer identifier of a single raw resource.
 */
package com.torviria.widget.scrollbar;

public final class R$raw {
    public static int com_torviria_widget_scrollbar_keep = 2131558400;

    private R$raw() {
    }
}
