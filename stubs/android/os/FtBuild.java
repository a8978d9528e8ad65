/*
 * Stand-in for the phone maker's ROM build information class (android.os.FtBuild), which exists
 * only on its ROM. Only the members the app calls or looks up by reflection.
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    /**
     * The ROM's OS version as the ROM publishes it in the system property ro.vivo.os.version; empty
     * on other devices (callers treat an unparsable version as "below").
     */
    public static String getOsVersion() {
        return SystemProperties.get("ro.vivo.os.version", "");
    }

    /** Whether this is an overseas ROM build: this stand-in describes no such build. */
    public static boolean isOverSeas() {
        return false;
    }
}
