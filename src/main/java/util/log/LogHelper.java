package util.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;

public final class LogHelper {
    private static final String TAG = RuleUtil.genTag(LogHelper.class);

    // The message body is only written in sensitive-log test mode; otherwise an empty message is logged.
    public static void log(String tag, String msg) {
        // Null tag or message returns before the log switch is checked, so nothing is logged at
        // all.
        if (tag == null || msg == null) return;
        if (!LogCtrl.isLogEnabled()) {
            return;
        }
        LogUtil.d(tag, TestUtil.isLogSensitiveTestMode() ? msg : "");
    }

}
