package com.vivo.seckeysdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the key cipher, taken from the app token or set by the app. Each
 * setter records its value in userConfigs under its own name.
 */
public final class SDKCipherConfig {

    /** Settings made so far, keyed by the name of the setter that made them. */
    public static final Map<String, Object> userConfigs = new HashMap<>();

    /** 0 none, 1 SDK protection thread, 2 app protection thread; -1 until set. */
    public static int currentProtectionMode = -1;

    /** Security mode named by the token, and the mode number from the token's JSON extra. */
    public static String securityMode = null;
    /**
     * -1 until setSecurityMode gives a value.
     */
    public static int securityModeValue = -1;

    /** Whether the key server's update answer may be cached, and for how long (ms). */
    public static boolean cacheUpdateKeyResponse = false;
    /**
     * Stays 0 until set.
     */
    public static long cacheResponseMaxTime = 0L;

    private SDKCipherConfig() {
    }

    /**
     * Synchronized on the class so that a field and its userConfigs entry are changed together.
     */
    public static synchronized void setCurrentProtectionMode(int mode) {
        currentProtectionMode = mode;
        // Only the setters record values. Assigning a field directly leaves userConfigs without
        // it.
        userConfigs.put("setCurrentProtectionMode", mode);
    }

    public static synchronized void setSecurityMode(String mode, int modeFromJson) {
        securityMode = mode;
        securityModeValue = modeFromJson;
        // Only the name is recorded. For example, ("X", 3) stores just "X", and modeFromJson is
        // not kept in userConfigs.
        userConfigs.put("setSecurityMode", mode);
    }
}
