package sysutil;

/**
 * The app's version code as text, read from the package manager once and cached here
 * (ParamsImpl fills it on first use; "-1" when it cannot be read).
 */
public final class VersionUtil {

    /**
     * Null means not read yet; "-1" means reading failed.
     */
    public static String versionCode = null;

    private VersionUtil() {
    }
}
