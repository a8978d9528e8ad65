/*
 * Holds the log tag that RuleUtil.genTag generates for this class.
 */
package app.report;

import com.vivo.vcodecommon.RuleUtil;

public final class ReportTag {
    public final static String TAG = RuleUtil.genTag(ReportTag.class);
}
