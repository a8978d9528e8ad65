/*
 * Holds a tag, a version fixed at 0 and a single instance that the nested holder class creates
 * when it is first used.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;

public final class ModuleSpManager {
    private static final String TAG = RuleUtil.genTag("ModuleSPManager");
    public static final int version;

    static {
        version = 0;
    }

    public static final class SingletonHolder {
        public static final ModuleSpManager INSTANCE = new ModuleSpManager();
    }
}
