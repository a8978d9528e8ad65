/*
 * Stand-in for the phone maker's analytics SDK I/O utility (com.vivo.vcodecommon.io.IoUtil), which
 * is not available. Only the member the app calls.
 */
package com.vivo.vcodecommon.io;

import java.io.Closeable;

public final class IoUtil {
    private IoUtil() {
    }

    /** Closes c if it is not null, ignoring any failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing to do: the resource is given up either way
        }
    }
}
