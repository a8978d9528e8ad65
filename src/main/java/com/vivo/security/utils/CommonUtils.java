/*
 * Builds and takes apart query strings made of key=value pairs joined by '&'. parseRequestParams
 * splits a query into a map using the separators held in Contants. getBaseUrl and the
 * encodeParameters overloads split a URL at '?' and join a map back into a query. The two
 * joinMapString variants build one string from a map, with optional key sorting and UTF-8 URL
 * encoding. Every method is static and works only on its arguments.
 */
package com.vivo.security.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CommonUtils {

    /**
     * 获取参数信息
     */
    public static HashMap parseRequestParams(String str) {
        // Null or empty input returns null rather than an empty map. Each '&'-separated token is
        // split at its first '=' only, so "a=b=c" stores key a with value "b=c", and "a=" stores
        // an empty value. A token with no '=' throws inside the try, where it is caught and
        // logged, so parsing stops and the pairs read before it are returned. A repeated key keeps
        // its last value.
        if (!TextUtils.isEmpty(str)) {
            HashMap hashMap = new HashMap();
            Scanner scanner = null;
            try {
                scanner = new Scanner(str);
                scanner.useDelimiter(Contants.QSTRING_SPLIT);
                while (scanner.hasNext()) {
                    String[] split = scanner.next().split(Contants.QSTRING_EQUAL, 2);
                    if (split.length != 2) {
                        throw new IllegalArgumentException("bad parameter");
                    }
                    hashMap.put(split[0], split[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
            return hashMap;
        }
        return null;
    }

    /**
     * 获取url的base url
     */
    public static String getBaseUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("?")) {
            return url;
        }
        String[] baseUrlAndParams = url.split("[?]");
        return baseUrlAndParams[0];
    }

    public static String encodeParameters(String str, Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(str) && str.contains("?")) {
            String[] baseUrlAndParams = str.split("[?]");
            if (baseUrlAndParams.length > 1) {
                stringBuilder.append(baseUrlAndParams[1]);
            }
        }
        if (map != null && !map.isEmpty()) {
            if (stringBuilder.length() != 0) {
                // The '&' goes in only when a query was taken from str, so the result never starts
                // with a separator.
                stringBuilder.append('&');
            }
            for (Map.Entry entry : map.entrySet()) {
                stringBuilder.append((String) entry.getKey());
                stringBuilder.append('=');
                stringBuilder.append((String) entry.getValue());
                stringBuilder.append('&');
            }
            if (stringBuilder.length() != 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    /**
     * 拼接请求参数
     */
    public static String encodeParameters(Map<String, String> map) {
        // The map must not be null, since its entry set is read directly. An empty map yields an
        // empty string, and {a=1, b=2} in that iteration order gives "a=1&b=2" once the last '&'
        // is dropped.
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry entry : map.entrySet()) {
            stringBuilder.append((String) entry.getKey());
            stringBuilder.append('=');
            stringBuilder.append((String) entry.getValue());
            stringBuilder.append('&');
        }
        if (stringBuilder.length() != 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * 拼接参数，键和值分别按需URL encode
     *
     * @param params          参数
     * @param sortWhenJoin    是否排序
     * @param urlencodeWhenJoin 是否URL encode
     * @throws UnsupportedEncodingException
     */
    public static String joinMapString_old(Map<String, String> params , boolean sortWhenJoin, boolean urlencodeWhenJoin) throws UnsupportedEncodingException {
        // Sorting uses the natural String order of the keys; without it, pairs follow the map's
        // key iteration order. When encoding, a null or empty key or value is left as it is. For
        // example, {b="x y", a="1"} sorted and encoded gives "a=1&b=x+y".
        List<String> keys = new ArrayList<String>(params.keySet());
        if (sortWhenJoin) {
            Collections.sort(keys);
        }
        String key;
        String value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            value = params.get(key);
            if (urlencodeWhenJoin) {
                if (!TextUtils.isEmpty(key)) {
                    key = URLEncoder.encode(key, "utf-8");
                }
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "utf-8");
                }
            }
            // Only the last pair omits the trailing '&'. An empty map returns an empty string.
            if (i == keys.size() - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        return sb.toString();
    }

    /**
     * 拼接参数，值按需URL encode，拼接结果再整体URL encode
     *
     * @param params          参数
     * @param sortWhenJoin    是否排序
     * @param urlencodeWhenJoin 是否URL encode
     * @throws UnsupportedEncodingException
     */
    public static String joinMapString_new(Map<String, String> params , boolean sortWhenJoin, boolean urlencodeWhenJoin) throws UnsupportedEncodingException {
        // Unlike joinMapString_old, keys are never encoded here; only non-empty values are.
        List<String> keys = new ArrayList<String>(params.keySet());
        if (sortWhenJoin) {
            Collections.sort(keys);
        }
        String key;
        String value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            value = params.get(key);
            if (urlencodeWhenJoin) {
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "utf-8");
                }
            }
            if (i == keys.size() - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        // The joined string is encoded once more as a whole, so the separators are escaped too.
        // {a="1", b="x y"} sorted and encoded becomes "a=1&b=x+y" and then "a%3D1%26b%3Dx%2By".
        return URLEncoder.encode(sb.toString(), "utf-8");
    }
}
