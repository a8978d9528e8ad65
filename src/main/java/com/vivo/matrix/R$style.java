/*
 * Android style ID constant for OnePixelActivity; the private constructor prevents instances.
 */
package com.vivo.matrix;

public final class R$style {
    public static final int OnePixelActivity = 2131296256;

    private R$style() {
    }
}
