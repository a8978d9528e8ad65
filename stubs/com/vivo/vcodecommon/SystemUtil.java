/*
 * Stand-in for the phone maker's analytics SDK system utility (com.vivo.vcodecommon.SystemUtil),
 * which is not available. Only the member the app calls.
 */
package com.vivo.vcodecommon;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public final class SystemUtil {
    private SystemUtil() {
    }

    /**
     * The database file name for the current process: dbName itself in the app's main process
     * (whose name is the package name), else dbName prefixed with the process name, so that two
     * processes never open one file.
     */
    public static String getProcessDBName(Context context, String dbName) {
        String process = Application.getProcessName();
        if (context == null || TextUtils.isEmpty(process) || process.equals(context.getPackageName())) {
            return dbName;
        }
        return process.replace(':', '_').replace('.', '_') + "_" + dbName;
    }
}
