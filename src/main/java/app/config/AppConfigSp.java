/*
 * Binds the preference store "AppConfigs" to module type 4, with one fixed log tag shared by all
 * such modules.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;

public final class AppConfigSp extends BaseConfigSp {

    public static final String TAG = RuleUtil.genTag(AppConfigSp.class);

    public AppConfigSp(String str) {
        super(str);
    }

    @Override
    public final String getTag() {
        return TAG;
    }

    @Override
    public final String getFileName() {
        return "AppConfigs";
    }
}
