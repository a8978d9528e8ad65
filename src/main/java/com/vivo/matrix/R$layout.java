/*
 * Android layout ID constants for two layouts; the private constructor prevents instances.
 */
package com.vivo.matrix;

public final class R$layout {
    public static final int activity_one_piexl = 2131099648;
    public static final int resource_canary_toast_wait_for_heapdump = 2131099649;

    private R$layout() {
    }
}
