/*
 * Lazily created singleton, built with double-checked locking over the volatile instance, holding
 * the shared log tag and the config and flag that SecurityInit sets.
 */
package security;

import security.log.SecurityLog;

public final class SecurityManager {
    public static volatile SecurityManager instance = null;
    public static String tag = "MobileAgentManager";
    public SecurityContextHolder config = null;
    public boolean inited = false;

    public static SecurityManager getInstance() {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    instance = new SecurityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both config and inited must be set; only a missing config logs a warning.
     */
    public final boolean isInited() {
        if (this.config == null) {
            SecurityLog.logWarn(tag, "checkInited SecuritySDK is not inited!");
            return false;
        } else if (!this.inited) {
            return false;
        } else {
            return true;
        }
    }
}
