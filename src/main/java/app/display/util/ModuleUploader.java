/*
 * Validates a module upload and either starts an UploadTask whose callback is wrapped in
 * TypedCallback, or reports failure code 6 straight to the caller's callback.
 */
package app.display.util;

import androidx.emoji2.text.TypedCallback;

import com.vivo.vcodecommon.RuleUtil;

import q0.UploadCallback;
import q0.UploadTask;

/**
 * The analytics SDK's module upload. Nothing in the running program uploads modules.
 */
public final class ModuleUploader {

    public static void uploadModule(String moduleId, String version, byte[] bytes, String ruleId,
                                    UploadCallback callback) {
        // A null byte array, an illegal module id or an illegal size takes the failure branch,
        // which calls callback directly, so callback must not be null there.
        if (RuleUtil.isLegalModuleId(moduleId) && bytes != null && RuleUtil.isLegalFileSize(bytes.length)) {
            UploadTask task = new UploadTask(moduleId, version, bytes, ruleId, new TypedCallback(10, callback));
            task.execute();
        } else {
            callback.onFailed(6);
        }
    }
}
