package sysutil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.dns.HostRecord;

/**
 * Checks and conversions for hosts, IPs and host records of the HTTP-DNS cache. IP lists are
 * stored as one string joined by IP_SEPARATOR; split and joinIps are inverse.
 */
public final class DnsRecordUtils {

    public static final String IP_SEPARATOR = ",";

    /**
     * A dotted IPv4 address, each part 0..255.
     */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Host names: dot-separated labels of letters, digits and '-', none starting or ending with
     * '-'.
     */
    public static final Pattern HOST_PATTERN = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?$");

    /**
     * Hex groups separated by ':' (at least two, at most one "::"), an IPv4 tail allowed.
     */
    public static final Pattern IPV6_PATTERN = Pattern.compile("^[0-9A-Fa-f:]*:[0-9A-Fa-f:.]*$");

    private DnsRecordUtils() {
    }

    /**
     * True for an IPv4 or IPv6 literal (an IPv6 literal may be given in brackets).
     */
    public static boolean isValidIp(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String value = host.trim();
        if (IP_PATTERN.matcher(value).matches()) {
            return true;
        }
        // Brackets are stripped only when both are present.
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        // At least two ':', no ":::" and at most one "::"; e.g. "fe80::1" passes, "1::2::3" does
        // not.
        return value.indexOf(':') != value.lastIndexOf(':') && value.indexOf(":::") < 0
                && value.indexOf("::") == value.lastIndexOf("::") && IPV6_PATTERN.matcher(value).matches();
    }

    /**
     * A host that may be looked up or used as a server: an IP literal or a well-formed name.
     */
    public static boolean isValidHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Each label has 1 to 63 characters (1 + 61 + 1) and the whole name at most 253, a
        // trailing dot counted.
        return isValidIp(host) || HOST_PATTERN.matcher(host.trim()).matches();
    }

    /**
     * A valid IP that matches none of the configured error IPs or patterns (exact text or a
     * regular expression, "*" at the start standing for any prefix).
     */
    public static boolean isValidIp(String ip, String[] errorIpsOrRegexs) {
        if (!isValidIp(ip)) {
            return false;
        }
        if (errorIpsOrRegexs == null) {
            return true;
        }
        for (String rule : errorIpsOrRegexs) {
            if (TextUtils.isEmpty(rule)) {
                continue;
            }
            String regex = rule.trim();
            // Exact text is compared before any regex, so a rule that is no valid pattern still
            // excludes its own IP.
            if (regex.equals(ip)) {
                return false;
            }
            if (regex.startsWith("*")) {
                // e.g. "*.1" becomes ".*.1". A rule must match the whole IP: "10\\.0\\..*"
                // excludes every 10.0.x.x address.
                regex = "." + regex;
            }
            try {
                if (ip.matches(regex)) {
                    return false;
                }
            } catch (PatternSyntaxException ignored) {
                // a plain IP rule that is no pattern matched only exactly
            }
        }
        return true;
    }

    /**
     * A record with at least one IP, all of them allowed by the config.
     */
    public static boolean isValidRecord(HostRecord record, String[] errorIpsOrRegexs) {
        if (record == null || record.hasNoValidIps()) {
            return false;
        }
        // One excluded IP rejects the whole record.
        for (String ip : record.ips) {
            if (!isValidIp(ip, errorIpsOrRegexs)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits a joined list, trimming each entry and dropping empty ones. Never null.
     */
    public static String[] split(String joined) {
        if (TextUtils.isEmpty(joined)) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<>();
        for (String part : joined.split(IP_SEPARATOR)) {
            String value = part.trim();
            if (!value.isEmpty()) {
                list.add(value);
            }
        }
        return list.toArray(new String[0]);
    }

    public static String joinIps(String[] ips) {
        if (ips == null || ips.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String ip : ips) {
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(IP_SEPARATOR);
            }
            builder.append(ip.trim());
        }
        return builder.toString();
    }

    /**
     * The cache key of a host: trimmed and lower case, null for an empty host. A request's
     * safeUrl and a record's cacheKey are built the same way, so a record is stored under the
     * key it is later removed and reloaded by.
     */
    public static String buildCacheKey(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // Locale.ROOT keeps case folding independent of the device language.
        return host.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The IPs of a retried answer that are still usable: valid and not in the excluded list.
     * Never null.
     */
    public static String[] findRetryIps(String[] ips, String[] excluded) {
        if (ips == null) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<>();
        for (String ip : ips) {
            if (!isValidIp(ip)) {
                continue;
            }
            boolean skip = false;
            if (excluded != null) {
                for (String old : excluded) {
                    if (ip.equals(old)) {
                        skip = true;
                        break;
                    }
                }
            }
            // Duplicates are dropped, the first kept; e.g. {a, b, a, c} with b excluded gives {a,
            // c}.
            if (!skip && !list.contains(ip)) {
                list.add(ip);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Keeps the entries of ips that are also in kept, in the order of ips.
     */
    public static String[] replaceIps(String[] ips, String[] kept) {
        if (ips == null || kept == null) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<>();
        // Duplicates in ips are kept and null entries dropped; e.g. {a, b, c} with kept {c, a}
        // gives {a, c}.
        for (String ip : ips) {
            for (String keep : kept) {
                if (ip != null && ip.equals(keep)) {
                    list.add(ip);
                    break;
                }
            }
        }
        return list.toArray(new String[0]);
    }
}
