package com.vivo.seckeysdk.utils;

/**
 * Error of the security key cipher, carrying the numeric error code the cipher and the native
 * layer report (e.g. 102/103 invalid input, 150/151 bad packet, 153 key version mismatch,
 * 182 library not loaded).
 */
public class SecurityKeyException extends Exception {

    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(int errorCode) {
        // For example, code 153 gives the message "error code: 153".
        this("error code: " + errorCode, errorCode);
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        // As with Throwable(Throwable), the message is the cause's toString, or null for a null
        // cause.
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * True for the codes that mean the data was made with another key version than this device
     * has: 153 (key not match) and 183 (data key version newer than supported).
     */
    public static boolean keyVersionNotMatched(int errorCode) {
        // Static so that a raw code from the native layer can be checked without an exception. It
        // is broader than needUpdateKey, which does not include 183.
        return errorCode == 153 || errorCode == 183;
    }

    /**
     * True when the keys on this device no longer match the data (code 153), so the keys must be
     * updated before the operation can succeed.
     */
    public boolean needUpdateKey() {
        return this.errorCode == 153;
    }
}
