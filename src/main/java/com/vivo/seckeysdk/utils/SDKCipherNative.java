/*
 * Loads the vivoseckey native library when the class initializes and exposes the native calls
 * init, notice and execute, where execute turns a NativeRequest into a NativeResponse.
 * Initialization starts a background task thread, then loads the library. On failure it clears
 * isLoadSoOK, tries to report the error through the current Application found by reflection, and
 * then decides whether to rethrow. The helpers cCert, getSSE and cData each catch every Throwable
 * and return a fallback instead of throwing.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import seckey.CipherLog;

import tasks.BackgroundTask;

import java.io.File;
import java.lang.reflect.Method;

import vivo.util.VLog;

public class SDKCipherNative {

    public static boolean initClass;
    public static boolean isLoadSoOK;

    static {
        isLoadSoOK = true;
        try {
            // The thread starts before loadLibrary, so it runs whether or not the load succeeds.
            SDKCipherNative.startGetSoLoadInfoThread();
            System.loadLibrary("vivoseckey");
            isLoadSoOK = true;
        }
        catch (Throwable loadError) {
            isLoadSoOK = false;
            VLog.e("SecurityKey", "Error: " + loadError.getMessage(), loadError);
            String message = loadError.getMessage();
            // Report the load failure through the current application, found via reflection
            try {
                Object activityThread = null;
                try {
                    // A failure here leaves activityThread null, so the report is skipped but the
                    // rethrow logic below still runs.
                    Method currentActivityThread = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", new Class[0]);
                    currentActivityThread.setAccessible(true);
                    activityThread = currentActivityThread.invoke(null, new Object[0]);
                }
                catch (Throwable reflectError) {
                    CipherLog.logThrowable(reflectError);
                }
                if (activityThread != null) {
                    Object application = CipherLog.invokeMethod("android.app.ActivityThread", "getApplication", activityThread, new Class[0], new Object[0]);
                    if (application != null && application instanceof Context) {
                        CipherLog.reportData((Context) application, 7, 0, 21310, 182, message);
                        CipherLog.logInfo("SecurityKey", "loadSoCData end");
                    }
                }
            }
            catch (Throwable reportError) {
                VLog.e("SecurityKey", "Error: " + reportError.getMessage(), reportError);
            }
            // An UnsatisfiedLinkError is rethrown at once and fails class initialization; any
            // other Throwable goes on to the size check.
            if (loadError instanceof UnsatisfiedLinkError) {
                throw loadError;
            }
            // A library file under 100KB found on the search path is treated as broken
            String[] libraryPaths = CipherLog.getLibrarySearchPaths();
            if (libraryPaths != null) {
                // Only the first path that holds the file is checked. A file under 102400 bytes
                // rethrows, so a 50,000-byte file fails initialization. A larger file stops the
                // loop, and so does finding no file at all; in both cases the error is swallowed
                // and the class stays usable with isLoadSoOK false.
                for (String path : libraryPaths) {
                    File soFile = new File(path, "libvivoseckey.so");
                    if (soFile.exists()) {
                        if (soFile.length() < 102400) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("found libvivoseckey.so < 100KB, please check! so_sha256=");
                            builder.append(CipherLog.fileSha256(soFile));
                            builder.append(",fileLen=");
                            builder.append(soFile.length());
                            builder.append(",soFile=");
                            builder.append(soFile.getAbsolutePath());
                            CipherLog.warn("SecurityKey", builder.toString());
                            throw loadError;
                        }
                        break;
                    }
                }
            }
        }
    }

    public static Signature[] cCert(String apkPath) {
        try {
            // All three checks must pass, otherwise the result is null; a Throwable from reading
            // the signatures also gives null.
            if (!TextUtils.isEmpty(apkPath) && apkPath.endsWith(".apk") && new File(apkPath).exists()) {
                return CipherLog.getApkSignatures(apkPath);
            }
            return null;
        }
        catch (Throwable e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            return null;
        }
    }

    public static void cData(Context context, int type, String data) {
        try {
            // Errors are logged and swallowed, so a failed report never reaches the caller.
            CipherLog.reportData(context, 7, 99, 21320, type, data);
            CipherLog.logInfo("SecurityKey", "java cData end");
            return;
        }
        catch (Throwable e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            return;
        }
    }

    public static native NativeResponse execute(NativeRequest request);

    public static String getSSE(Context context, String apkPath) {
        try {
            String result = "";
            if (!TextUtils.isEmpty(apkPath) && context != null && new File(apkPath).exists()) {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 4224);
                if (packageInfo != null) {
                    // If the entry is absent, the result is null, not empty. A null metaData
                    // throws, and the catch turns that into an empty string.
                    result = packageInfo.applicationInfo.metaData.getString("com.saurik.substrate.main");
                }
                return result;
            }
            return "";
        }
        catch (Throwable e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            return "";
        }
    }

    public static native boolean init(Context context);

    public static native boolean notice();

    private static void startGetSoLoadInfoThread() {
        new Thread(new BackgroundTask(2)).start();
    }

    /**
     * Declaration order fixes each constant's ordinal, so AES is 1 and END is 5; reordering
     * changes these numbers, and in OperateType ENCRYPT is 1 and END is 10.
     */
    public enum EncryptType {
        NONE,
        AES,
        RSA,
        AES_FIXED,
        AES_RANDOM,
        END
    }

    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        END
    }

}
