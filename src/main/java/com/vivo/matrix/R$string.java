/*
 * Android string resource ID constants; the private constructor prevents instances.
 */
package com.vivo.matrix;

public final class R$string {
    public static final int app_name = 2131230721;
    public static final int resource_canary_wait_for_heapdump_message = 2131230737;

    private R$string() {
    }
}
