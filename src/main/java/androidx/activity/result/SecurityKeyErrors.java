package androidx.activity.result;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import seckey.CipherLog;
import platform.CipherState;

/**
 * The "log, then build a SecurityKeyException" step that the compiler outlined out of the key
 * cipher classes. The callers throw the exception returned.
 */
public final class SecurityKeyErrors {

    private SecurityKeyErrors() {
    }

    /** Logs {@code log} as an error under {@code tag} and returns the exception to throw. */
    public static SecurityKeyException logged(int code, String tag, String log, String msg) {
        // Logged while the exception is built, so the error is recorded even if a caller later
        // catches it.
        CipherLog.logError(tag, log);
        // msg goes to the exception and log only to the log; the two texts may differ.
        return new SecurityKeyException(msg, code);
    }

    /** Logs {@code log} as an error for the cipher state and returns the exception to throw. */
    public static SecurityKeyException loggedForState(CipherState state, String log, String msg, int code) {
        CipherLog.error(state, log);
        return new SecurityKeyException(msg, code);
    }
}
