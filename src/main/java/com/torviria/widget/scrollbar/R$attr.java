/*
 * Holds integer identifiers for two theme attributes used by the scrollbar views.
 */
package com.torviria.widget.scrollbar;

public final class R$attr {
    public static int vIntentStyle = 2130969048;
    public static int vIsGridIndent = 2130969053;

    private R$attr() {
    }
}
