/*
 * Checks a report request and either fails it at once through the callback with error code 6 or
 * starts a ReportTask with the same arguments; nothing is returned to the caller.
 */
package report;

import android.text.TextUtils;

import app.track.net.RequestCallback;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.VersionInfo;

import java.util.ArrayList;

public final class Reporter {
    public static final String TAG = RuleUtil.genTag(Reporter.class);

    public static void report(VersionInfo versionInfo,
            RequestCallback requestCallback,
            String masterKey,
            String publicKey,
            ArrayList paramsList,
            boolean needUnzip,
            boolean needCache
    ) {
        // All three checks must pass: publicKey must be a legal module id according to RuleUtil,
        // paramsList must hold at least one entry, and masterKey must be non-empty.
        if (!RuleUtil.isLegalModuleId(publicKey)
                || paramsList.isEmpty()
                || TextUtils.isEmpty(masterKey)) {
            requestCallback.onError(6, "report params illegal!");
            return;
        }

        LogUtil.d(TAG, "reportSingleDataList");

        // ReportTask takes publicKey before masterKey, the reverse of this method's parameter
        // order.
        new ReportTask(
                versionInfo,
                requestCallback,
                publicKey,
                masterKey,
                paramsList,
                needUnzip,
                needCache
        ).execute();
    }
}
