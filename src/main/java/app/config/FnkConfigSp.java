/*
 * Serves module types 1 to 3, one instance per type. Each has its own store, "FNKConfigs-" plus
 * the type name, and a tag that carries that name.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.core.ModuleManager;

public final class FnkConfigSp extends BaseConfigSp {
    public static final String TAG = RuleUtil.genTag("FNKConfigSP");

    public FnkConfigSp(String str) {
        super(str);
    }

    @Override
    public final String getTag() {
        return TAG + "-" + spName;
    }

    @Override
    public final String getFileName() {
        return "FNKConfigs-" + spName;
    }

    @Override
    public final String getUpdateTimeKey(String str) {
        String moduleName;
        moduleName = ModuleManager.getModuleName(str, 0);
        // Falls back to the type name when the module name is "unknown" or common mode is on; e.g.
        // spName "x" then gives "updateTime_x".
        return ("unknown".equals(moduleName) || ModuleManager.isCommonMode()) ? super.getUpdateTimeKey(spName) : super.getUpdateTimeKey(moduleName);
    }
}
