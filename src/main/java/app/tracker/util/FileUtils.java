/*
 * Prunes the module file directory under the app's files dir. deleteInvalidFiles stores the clear
 * time in preferences, runs deleteExpiredFiles on that directory with the current time, and
 * reports how many entries were removed.
 */
package app.tracker.util;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import report.ReportManager;

import java.io.File;

import preference.PreferenceStore;

public abstract class FileUtils {
    public static final String logTag = RuleUtil.genTag(FileUtils.class);

    // Deletes files older than seven days, then every file past the first 1000; returns the number deleted
    public static int deleteExpiredFiles(File file, long j) {
        // A directory that does not exist returns 0 without listing anything.
        if (!file.exists()) {
            LogUtil.e(logTag, "deleteFileByCreateDate: invalid parameters");
            return 0;
        }
        int i = 0;
        try {
            LogUtil.d(logTag, "invalidTime = 604800000, maxSize = 1000");
            File[] fileArrListFiles = file.listFiles();
            if (fileArrListFiles == null) {
                return 0;
            }
            for (File file2 : fileArrListFiles) {
                long jLastModified = file2.lastModified();
                LogUtil.d(logTag, "lastModified = " + jLastModified + ", fileName = " + file2.getName());
                // Math.abs also removes entries whose timestamp lies more than seven days after j.
                // The delete() result is ignored, so the count includes deletes that failed.
                if (Math.abs(j - jLastModified) > 604800000) {
                    file2.delete();
                    i++;
                }
            }
            // Listing again sees only what survived the age pass. File.listFiles gives no
            // guaranteed order, so the entries past index 1000 are not chosen by age.
            File[] fileArrListFiles2 = file.listFiles();
            if (fileArrListFiles2 != null && fileArrListFiles2.length != 0 && fileArrListFiles2.length > 1000) {
                for (int index = 1000; index < fileArrListFiles2.length; index++) {
                    fileArrListFiles2[index].delete();
                    i++;
                }
            }
            return i;
        } catch (Exception e) {
            LogUtil.e(logTag, "deleteFileByCreateDate error! " + e.getMessage());
            // Returns the count reached before the failure.
            return i;
        }
    }

    public static String getModuleFileDir() {
        return TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/module_file";
    }

    /**
     * Joins prefix, current time in milliseconds and suffix with underscores, so ("a", "b") gives
     * a_<millis>_b.
     */
    public static String buildFileName(String str, String str2) {
        return str + "_" + System.currentTimeMillis() + "_" + str2;
    }

    public static void deleteInvalidFiles(String str) {
        try {
            File file = new File(getModuleFileDir());
            if (!file.exists()) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The clear time is saved before deletion runs, so it is recorded even if
            // deleteExpiredFiles stops early.
            PreferenceStore.preferences.edit().putLong("file_clear_time", currentTimeMillis).apply();
            ReportManager.getInstance().report(str, null, 1, deleteExpiredFiles(file, currentTimeMillis));
        } catch (Exception e) {
            LogUtil.e(logTag, "deleteInvalidFile error ", e);
        }
    }
}
