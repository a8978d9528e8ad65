/*
 * A lazily created singleton that reports whether a security SDK holder has been set and marked as
 * initialised. getInstance uses double-checked locking on the volatile instance field. A new agent
 * starts with a null sdk and inited set to false.
 */
package app.security2;

import security.SecurityContextHolder;
import security.log.SecurityLog;

public final class SecurityAgent {
    public static String TAG = "MobileAgentManager";
    public static volatile SecurityAgent instance;
    public boolean inited;
    public SecurityContextHolder sdk;

    public static SecurityAgent getInstance() {
        if (instance == null) {
            synchronized (SecurityAgent.class) {
                if (instance == null) {
                    SecurityAgent securityAgent = new SecurityAgent();
                    securityAgent.sdk = null;
                    securityAgent.inited = false;
                    instance = securityAgent;
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when sdk is non-null and inited is true. A null sdk also logs a warning.
     */
    public final boolean isInited() {
        if (this.sdk == null) {
            SecurityLog.logWarn(TAG, "checkInited SecuritySDK is not inited!");
            return false;
        }
        if (this.inited) {
            return true;
        }
        return false;
    }
}
