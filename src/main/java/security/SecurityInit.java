/*
 * Sets up the security layer from an Android context. loadSecurity records the native library
 * directory and a package-specific log tag. If the native library reports that it loaded,
 * loadSecurity installs a new config holder and the inited flag into both SecurityManager and
 * SecurityAgent. initialize runs this under the class lock and logs how long it took.
 */
package security;

import android.content.Context;

import app.security2.SecurityAgent;
import com.vivo.security.jni.SecurityCryptor;

import security.log.SecurityLog;

public final class SecurityInit {
    public static String nativeLibraryDir = "";

    /**
     * Returns false for a null context, or when SecurityCryptor.isLoadSoOK is false; in those
     * cases neither manager is marked inited.
     */
    public static boolean loadSecurity(Context ctx) throws SecurityException {
        if (ctx == null) {
            return false;
        }
        Context appCtx = ctx.getApplicationContext();
        nativeLibraryDir = appCtx.getApplicationInfo().nativeLibraryDir;
        SecurityManager.tag = "MobileAgentManager-" + appCtx.getPackageName();
        SecurityContextHolder.AppContext appCtx2 = new SecurityContextHolder.AppContext(appCtx);
        SecurityContextHolder cfgHolder = new SecurityContextHolder(appCtx2);
        SecurityManager sm = SecurityManager.getInstance();
        try {
            SecurityCryptor.initClass = true;
            if (SecurityCryptor.isLoadSoOK) {
                sm.config = cfgHolder;
                sm.inited = true;
                // The agent that the Kotlin codec checks shares this state.
                SecurityAgent.getInstance().sdk = cfgHolder;
                SecurityAgent.getInstance().inited = true;
                return true;
            }
        } catch (Throwable e) {
            // Catching Throwable also turns Errors raised while touching SecurityCryptor into a
            // SecurityException that keeps the cause.
            SecurityLog.logError(SecurityManager.tag, "initSecurityData failed! security_data.png not exist?", e);
            throw new SecurityException(e);
        }
        return false;
    }

    public static void initialize(Context context) throws SecurityException {
        synchronized (SecurityInit.class) {
            long start = System.currentTimeMillis();
            // The boolean result is dropped; callers learn the outcome from
            // SecurityManager.isInited.
            loadSecurity(context);
            long coust = System.currentTimeMillis() - start;
            String str = "sdk_version=" + "securitysdk-v1.4.8-62312b67d" + ",";
            SecurityLog.logInfo(SecurityManager.tag, str + "initialize use_time=" + coust + " ms");
        }
    }
}
