/*
 * Stand-in for the phone maker's analytics SDK naming and argument rules
 * (com.vivo.vcodecommon.RuleUtil), which are not available. Only the members the app calls. The
 * SDK's own rules are unknown; this stand-in accepts any non-blank id or uri and any non-empty
 * file.
 */
package com.vivo.vcodecommon;

public final class RuleUtil {
    private RuleUtil() {
    }

    /** The log tag of a class: its simple name. */
    public static String genTag(Class<?> clazz) {
        return clazz == null ? "VCode" : clazz.getSimpleName();
    }

    /** The log tag for a name given as text: the name itself. */
    public static String genTag(String name) {
        return name == null ? "VCode" : name;
    }

    public static boolean isLegalModuleId(String moduleId) {
        return !isBlank(moduleId);
    }

    public static boolean isLegalEventId(String eventId) {
        return !isBlank(eventId);
    }

    public static boolean isLegalFileUri(String uri) {
        return !isBlank(uri);
    }

    public static boolean isLegalFileSize(long size) {
        return size > 0;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
