/*
 * Static helpers that read numbers out of untyped maps with 0 as the default, compare integer
 * version strings, test collections and maps for emptiness, and join two string arrays. The two
 * int readers share one lock object; the long reader does not take it.
 */
package app.tracker.util;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Collection;
import java.util.Map;

public abstract class MapUtils {
    public static final String logTag = RuleUtil.genTag(MapUtils.class);
    public static final Object lock = new Object();

    /**
     * Looks up key, widens Long or Integer, and rounds Double or Float to the nearest long. A
     * missing key, a null value or any other type, such as the String "5", yields 0.
     */
    public static Long getLongValue(Map<?, ?> map, String key) {
        Object value = map.get(key);
        long longValue = 0;
        if (value != null) {
            if (value instanceof Long) {
                longValue = ((Long) value).longValue();
            } else if (value instanceof Integer) {
                longValue = ((Integer) value).longValue();
            } else if (value instanceof Double) {
                longValue = Math.round(((Double) value).doubleValue());
            } else if (value instanceof Float) {
                longValue = Math.round(((Float) value).doubleValue());
            }
        }
        return Long.valueOf(longValue);
    }

    /**
     * Same type handling as getLongValue, but narrows to int. A Long keeps only its low 32 bits,
     * so 4294967297L gives 1, and Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    public static Integer getIntByStringKey(Map<?, ?> map, String key) {
        Object value = map.get(key);
        int result = 0;
        if (value != null) {
            synchronized (lock) {
                if (value instanceof Long) {
                    result = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    result = ((Integer) value).intValue();
                } else if (value instanceof Double) {
                    result = (int) Math.round(((Double) value).doubleValue());
                } else if (value instanceof Float) {
                    result = Math.round(((Float) value).floatValue());
                }
            }
        }
        return Integer.valueOf(result);
    }

    /**
     * Identical to getIntByStringKey apart from the Integer key. A map keyed by Long will not
     * match, because Integer.equals(Long) is false.
     */
    public static Integer getIntByIntKey(Map<?, ?> map, Integer key) {
        Object value = map.get(key);
        int result = 0;
        if (value != null) {
            synchronized (lock) {
                if (value instanceof Long) {
                    result = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    result = ((Integer) value).intValue();
                } else if (value instanceof Double) {
                    result = (int) Math.round(((Double) value).doubleValue());
                } else if (value instanceof Float) {
                    result = Math.round(((Float) value).floatValue());
                }
            }
        }
        return Integer.valueOf(result);
    }

    /**
     * True when version >= minVersion as integers, for example ("5","7") gives true; empty or
     * non-numeric input gives false.
     */
    public static boolean isVersionAtLeast(String minVersion, String version) {
        if (TextUtils.isEmpty(minVersion) || TextUtils.isEmpty(version)) {
            return false;
        }
        try {
            return Integer.parseInt(version) >= Integer.parseInt(minVersion);
        } catch (NumberFormatException e) {
            LogUtil.e(logTag, "security format error");
            return false;
        }
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * When the other array is null or empty, returns one input array itself rather than a copy,
     * and returns null when first is empty and second is null. Otherwise copies first, then
     * second, so {"a"} and {"b","c"} give {"a","b","c"}.
     */
    public static String[] concatArrays(String[] first, String[] second) {
        if (first == null || first.length == 0) {
            return second;
        }
        if (second == null || second.length == 0) {
            return first;
        }
        String[] result = new String[first.length + second.length];
        int i = 0;
        for (String item : first) {
            result[i] = item;
            i++;
        }
        for (String item : second) {
            result[i] = item;
            i++;
        }
        return result;
    }
}
