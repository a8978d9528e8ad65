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
     * Rounds floating values and returns 0 for a missing key or any other type; for example 2.5
     * gives 3.
     */
    public static Long getLongValue(Map<?, ?> map, String str) {
        Object obj = map.get(str);
        long longValue = 0;
        if (obj != null) {
            if (obj instanceof Long) {
                longValue = ((Long) obj).longValue();
            } else if (obj instanceof Integer) {
                longValue = ((Integer) obj).longValue();
            } else if (obj instanceof Double) {
                longValue = Math.round(((Double) obj).doubleValue());
            } else if (obj instanceof Float) {
                longValue = Math.round(((Float) obj).doubleValue());
            }
        }
        return Long.valueOf(longValue);
    }

    /**
     * Long values over the int range are truncated by intValue rather than clamped.
     */
    public static Integer getIntByStringKey(Map<?, ?> map, String str) {
        Object obj = map.get(str);
        int i = 0;
        if (obj != null) {
            synchronized (lock) {
                if (obj instanceof Long) {
                    i = ((Long) obj).intValue();
                } else if (obj instanceof Integer) {
                    i = ((Integer) obj).intValue();
                } else if (obj instanceof Double) {
                    i = (int) Math.round(((Double) obj).doubleValue());
                } else if (obj instanceof Float) {
                    i = Math.round(((Float) obj).floatValue());
                }
            }
        }
        return Integer.valueOf(i);
    }

    public static Integer getIntByIntKey(Map<?, ?> map, Integer num) {
        Object obj = map.get(num);
        int i = 0;
        if (obj != null) {
            synchronized (lock) {
                if (obj instanceof Long) {
                    i = ((Long) obj).intValue();
                } else if (obj instanceof Integer) {
                    i = ((Integer) obj).intValue();
                } else if (obj instanceof Double) {
                    i = (int) Math.round(((Double) obj).doubleValue());
                } else if (obj instanceof Float) {
                    i = Math.round(((Float) obj).floatValue());
                }
            }
        }
        return Integer.valueOf(i);
    }

    /**
     * True when str2 >= str as integers, for example ("5","7") gives true; empty or non-numeric
     * input gives false.
     */
    public static boolean isVersionAtLeast(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return false;
        }
        try {
            return Integer.parseInt(str2) >= Integer.parseInt(str);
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
     * When one array is null or empty, the other is returned as is, not copied, and may itself be
     * null.
     */
    public static String[] concatArrays(String[] strArr, String[] strArr2) {
        if (strArr == null || strArr.length == 0) {
            return strArr2;
        }
        if (strArr2 == null || strArr2.length == 0) {
            return strArr;
        }
        String[] strArr3 = new String[strArr.length + strArr2.length];
        int i = 0;
        for (String str : strArr) {
            strArr3[i] = str;
            i++;
        }
        for (String str2 : strArr2) {
            strArr3[i] = str2;
            i++;
        }
        return strArr3;
    }
}
