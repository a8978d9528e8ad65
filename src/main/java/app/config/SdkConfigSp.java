/*
 * Binds the preference store "SdkConfigs" to module type 5, with one fixed log tag shared by all
 * such modules.
 */
package app.config;

import com.vivo.vcodecommon.RuleUtil;

public final class SdkConfigSp extends BaseConfigSp {

    public static final String TAG = RuleUtil.genTag(SdkConfigSp.class);

    public SdkConfigSp(String str) {
        super(str);
    }

    @Override
    public final String getTag() {
        return TAG;
    }

    @Override
    public final String getFileName() {
        return "SdkConfigs";
    }
}
