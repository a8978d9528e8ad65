/*
 * Finds the name of the current process in two independent static ways, and both return an empty
 * string instead of throwing. getProcessName matches this process id against ActivityManager's
 * list of running processes. getCurrentProcessName calls ActivityThread.currentProcessName through
 * reflection and needs no Context.
 */
package sysutil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

import log.dlog.DLog;

public final class ProcessInfo {
    public final Context context;
    public String processName = "";
    public String packageName = "";
    public final Object lock = new Object();

    public ProcessInfo(Context context) {
        this.context = context;
    }

    public static String getProcessName(Context context) {
        if (context == null) {
            return "";
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                if (procInfos != null) {
                    String appProcName = "";
                    for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                        // Stops at the first entry with this pid. If none matches, or the matched
                        // name is empty, the method falls through to the empty string.
                        if (appProcess.pid == pid) {
                            appProcName = appProcess.processName;
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(appProcName)) {
                        return appProcName;
                    }
                }
            }
        } catch (Throwable e) {
            if (DLog.logEnabled)
                DLog.writeLog(6, "ProcessInfo", "getProcessNameByActivityManager", e);
        }
        return "";
    }

    public static String getCurrentProcessName() {
        // Passing false to forName loads ActivityThread without running its static initialisers.
        try {
            // Get the class instance of ActivityThread
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());

            // Get the method: currentProcessName
            Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName",
                    new Class[0]);
            // Set the method Accessible
            declaredMethod.setAccessible(true);

            // Invoke the method to get the process name
            Object result = declaredMethod.invoke(null, new Object[0]);

            // Obtain the process name
            if (result instanceof String) {
                // Only a non-empty String is returned; a null or non-String result, or any
                // reflection failure, ends in the empty string.
                String name = (String) result;
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Throwable e) {
            if (DLog.logEnabled)
                DLog.writeLog(6, "ProcessInfo", "getProcessNameByActivityThread", e);
        }
        return "";
    }
}
