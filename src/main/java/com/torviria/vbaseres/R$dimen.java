/*
 * Holds integer resource identifiers for four dimension values, read through static fields and
 * resolved against app resources at runtime.
 */
package com.torviria.vbaseres;

public final class R$dimen {
    public static int torviria_vbaseres_fillet_l_value_rom15_0 = 2131165700;
    public static int torviria_vbaseres_fillet_m_value_rom15_0 = 2131165701;
    public static int torviria_vbaseres_fillet_s_value_rom15_0 = 2131165702;
    public static int torviria_vbaseres_fillet_xl_value_rom15_0 = 2131165703;

    private R$dimen() {
    }
}
