/*
 * Holds one integer resource identifier, match_language; the private constructor blocks
 * instantiation.
 */
package com.vivo.localehelper;

public final class R$string {
    public static int match_language = 2131623976;
    private R$string() {
    }
}
