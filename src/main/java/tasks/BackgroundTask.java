package tasks;

import java.io.File;

import seckey.CipherLog;

/**
 * Background job of the key cipher. Type 2 records, while the native library is being loaded,
 * where libvivoseckey.so is found on the library search path and its size.
 */
public final class BackgroundTask implements Runnable {
    public final int type;

    public BackgroundTask(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        // Any type other than 2 does nothing.
        if (this.type != 2) {
            return;
        }
        try {
            String[] paths = CipherLog.getLibrarySearchPaths();
            if (paths == null) {
                CipherLog.logInfo("SecurityKey", "so load info: no library search path");
                return;
            }
            // Paths are tried in search order and only the first match is logged.
            for (String path : paths) {
                File soFile = new File(path, "libvivoseckey.so");
                if (soFile.exists()) {
                    CipherLog.logInfo("SecurityKey", "so load info: " + soFile.getAbsolutePath() + ",fileLen=" + soFile.length());
                    return;
                }
            }
            CipherLog.logInfo("SecurityKey", "so load info: libvivoseckey.so not found on the search path");
        } catch (Throwable e) {
            CipherLog.logThrowable(e);
        }
    }
}
