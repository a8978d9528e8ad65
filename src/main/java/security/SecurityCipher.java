/*
 * Encodes and decodes strings through the native SecurityCryptor base64 routines, but only once
 * SecurityManager reports that it is initialized. Constructing a SecurityCipher with a context
 * runs SecurityInit.initialize first when needed. Both static methods reject empty input with code
 * 501 and refuse with 503 before initialization. Any failure inside the native call is logged and
 * rethrown as a code 520 SecurityException.
 */
package security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;

import security.log.SecurityLog;

public final class SecurityCipher {
    public static String decodeString(String input) throws SecurityException {
        if (TextUtils.isEmpty(input)) {
            throw new SecurityException("invalid input params!", 501);
        } else if (SecurityManager.getInstance().isInited()) {
            try {
                // The input is turned into bytes with the platform default charset, while the
                // decrypted bytes are read back as UTF-8.
                return new String(SecurityCryptor.nativeBase64Decrypt(input.getBytes()), "utf-8");
            } catch (Exception e) {
                SecurityLog.logError(SecurityManager.tag, "decodeString", e);
                throw new SecurityException();
            }
        } else {
            throw new SecurityException("not inited or init failed!", 503);
        }
    }

    public static String encodeString(String input) throws SecurityException {
        if (TextUtils.isEmpty(input)) {
            throw new SecurityException("invalid input params!", 501);
        } else if (SecurityManager.getInstance().isInited()) {
            try {
                return new String(SecurityCryptor.nativeBase64Encrypt(input.getBytes("utf-8")));
            } catch (Exception e) {
                SecurityLog.logError(SecurityManager.tag, "encodeString", e);
                throw new SecurityException();
            }
        } else {
            throw new SecurityException("not inited or init failed!", 503);
        }
    }

    /**
     * A null context does nothing, and an init failure is only logged, so the static methods then
     * throw code 503.
     */
    public SecurityCipher(Context context) {
        if (context != null) {
            context.getApplicationContext();
            if (!SecurityManager.getInstance().isInited()) {
                try {
                    SecurityLog.logWarn(SecurityManager.tag, "SecurityCipher SecurityInit.initialize");
                    SecurityInit.initialize(context);
                } catch (SecurityException e) {
                    SecurityLog.logError(SecurityManager.tag, "JVQException", e);
                }
            }
        }
    }
}
