/*
 * Acts as the handler behind a dynamic proxy that forwards calls to a PlatformCipher created
 * lazily on first use. A double-checked lock creates the target once; toString is answered without
 * creating it. Errors reach callers as SecurityKeyException, with other causes wrapped under code
 * -1000.
 */
package app.securitykey;

import android.content.Context;

import androidx.activity.result.SecurityKeyErrors;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import seckey.CipherLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PlatformCipherProxy implements InvocationHandler {
    public final Context context;
    public boolean initialized = false;
    /**
     * Set at most once; if getInstance returns null, initialized still becomes true, so creation
     * is not retried and every later call throws.
     */
    public PlatformCipher target = null;

    public PlatformCipherProxy(Context context) {
        this.context = context;
    }

    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        // Answered by the handler's own toString, so printing the proxy never creates the target.
        if (method.getName().equals("toString")) {
            return super.toString();
        }
        if (!this.initialized) {
            // The second check inside the lock keeps two threads that both passed the first check
            // from calling getInstance twice.
            synchronized (this) {
                if (!this.initialized) {
                    CipherLog.logInfo("PlatformCipherProxy", "init target");
                    this.target = PlatformCipher.getInstance(this.context);
                    this.initialized = true;
                }
            }
        }
        PlatformCipher platformCipher = this.target;
        if (platformCipher != null) {
            try {
                return method.invoke(platformCipher, args);
            } catch (Throwable e) {
                Throwable cause = e;
                // Reflection wraps exceptions from the target in InvocationTargetException;
                // unwrapping exposes the original so a SecurityKeyException keeps its own code.
                if (cause instanceof InvocationTargetException) {
                    cause = e.getCause();
                }
                CipherLog.logError("PlatformCipherProxy", method.getName() + " invoke error, msg=" + cause.toString());
                if (cause instanceof SecurityKeyException) {
                    throw ((SecurityKeyException) cause);
                }
                throw new SecurityKeyException(cause, -1000);
            }
        } else {
            throw SecurityKeyErrors.logged(-1000, "PlatformCipherProxy", "target is null", "target is null");
        }
    }
}
