/*
 * Android view ID constant for tv_message; the private constructor prevents instances.
 */
package com.vivo.matrix;

public final class R$id {
    public static final int tv_message = 2131034112;

    private R$id() {
    }
}
