/*
 * Describes one outgoing request against a ServerList. It picks the address at serverIndex and
 * turns it into a base URL from the list type and the httpdns scheme and provider. It checks hosts
 * against the list and encodes params either as a query string or as JSON. encodeBody produces a
 * UTF-8 body only when the Content-Type, or its JSON default, matches CONTENT_TYPE_JSON.
 * serverIndex and params are public mutable state read by getServerIp, buildUrl and encodeBody, so
 * they must be set before those calls.
 */
package app.config2;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import log.dlog.DLog;
import sysutil.DnsRecordUtils;

public class HttpRequest {

    /**
     * Raw map; only the "Content-Type" entry is read, by encodeBody, and it is cast to String
     * there.
     */
    public final HashMap headers = new HashMap();  //请求header
    public final ServerList serverList;  //url的逻辑服务器列表
    public final int encodeType; //参数编码方式
    public final String url; //url
    public final int version; //版本
    /**
     * Evaluates to "application/json; charset=UTF-8", the same text as encodeBody's default, so a
     * request with no Content-Type header can still get a JSON body.
     */
    public static final String CONTENT_TYPE_JSON = String.format("application/json; charset=%s", "UTF-8");
    /**
     * Static and atomic, so each construction on any thread adds one to a single shared count.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0); //请求计数器

    static {
        // 表单类型的 Content-Type，结果未被使用
        String.format("application/x-www-form-urlencoded; charset=%s", "UTF-8");
    }

    public final int port; // 服务器个数

    public final long connectTimeout = TimeUnit.SECONDS.toMillis(5); //连接超时
    public final long readTimeout = TimeUnit.SECONDS.toMillis(5); //读取超时
    public final String safeUrl; //由url转化的安全url

    /**
     * Read by getServerIp and buildUrl; any value outside 0 to ips.length - 1 makes both yield an
     * empty address.
     */
    public int serverIndex = 0;//当前访问的服务器序号
    /**
     * Keys and values are cast to String when encoded; entries with a null key or value are
     * skipped.
     */
    public HashMap params = new HashMap();// 请求参数

    public boolean localOnly = false;
    public boolean forceHttp = false;
    public boolean isRetry = false;
    public int applicableModes = -1;
    public int unused;

    /**
     * serverList must be non-null, since its fields are read here; safeUrl is derived once from
     * url and never recomputed.
     */
    public HttpRequest(ServerList serverList, int encodeType, String url) {
        this.serverList = serverList;
        this.encodeType = encodeType;
        this.url = url;
        if (serverList.serverConfig != null && serverList.serverConfig.scheme == 2) {
            // 两种协议使用相同的版本
        }
        this.version = 1;
        requestCounter.incrementAndGet();
        this.port = serverList.ipCount;/*ip地址个数*/
        this.safeUrl = DnsRecordUtils.buildCacheKey(url);
    }

    /**
     * Returns "" and logs an error when serverIndex is out of range, e.g. a list of two addresses
     * with index 2.
     */
    public final String getServerIp() {
        String ip = "";
        int index = serverIndex;
        String[] serverIps = serverList.ips;
        if (serverIps.length > index && index >= 0) {
            ip = serverIps[index];
        } else {
            if (DLog.logEnabled) {
                DLog.error("Url", "server ip is null!");
            }
        }
        return ip;
    }

    public final boolean verifyHost(String host, boolean isConfig) {
        boolean isOK = false;
        // Address check: a case-insensitive match against the list's ips, stopping at the first
        // hit.
        if (!isConfig) {
            for (String ip : serverList.ips) {
                if (ip.equalsIgnoreCase(host)) {
                    isOK = true;
                    break;
                }
            }
        } else {
            // Config requests are checked against the two fixed config hostnames instead, ignoring
            // the list.
            if ("primary-server.example".equalsIgnoreCase(host) || "backup-server.example".equalsIgnoreCase(host)) {
                isOK = true;
            }
        }
        if (DLog.logEnabled) {
            DLog.info("Url", host + " verified:" + isOK + ", isConfig:" + isConfig);
        }
        return isOK;
    }

    public final String buildUrl() {
        int index = serverIndex;
        String[] serverIps = serverList.ips;
        String ip = "";
        if (serverIps.length > index && index >= 0) {
            ip = serverIps[index];
        } else {
            if (DLog.logEnabled) {
                DLog.error("Url", "server ip is null!");
            }
        }
        // ip 可能为空
        if (!TextUtils.isEmpty(ip)) {
            if (serverList.type == 1) {
                return String.format("https://%s/v1/get.do", ip);
            }
            if (serverList.serverConfig != null) {
                String scheme = serverList.serverConfig.scheme == 2 ? "https://" : "http://";
                String path;
                int provider = serverList.serverConfig.provider;
                if (provider == 4) {
                    path = "/v3/resolve";
                } else if (provider == 3) {
                    path = "/d";
                } else if (provider == 1) {
                    path = "/index";
                } else if (provider == 2) {
                    path = "/" + serverList.serverConfig.accountId + "/d";
                } else {
                    // Unknown provider codes produce just the scheme and address, with no path.
                    path = "";
                }
                return scheme + ip + path;
            }
        }
        return "";
    }

    /**
     * encodeType 0 yields a URL-encoded query such as "a=1&b=x%20y"; 1 yields a JSON object
     * string; any other value falls back to the map's toString, or "" for a null map.
     */
    public final String encodeParams(Map params) {
        if (encodeType == 0) {
            //request传请求参数
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry entry : ((Set<Map.Entry>) params.entrySet())) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
                }
            }
            return builder.build().getEncodedQuery();
        } else if (encodeType == 1) {
            //request传请求参数,以json方式
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry entry : ((Set<Map.Entry>) params.entrySet())) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (key != null && value != null) {
                        // Values under "query" and "timestamp" must be decimal int strings: "123"
                        // becomes the JSON number 123, while a non-numeric value throws
                        // NumberFormatException out of this method, since only JSONException is
                        // caught.
                        if (key.equals("query") || key.equals("timestamp")) {
                            json.put(key, Integer.parseInt(value));
                        } else {
                            json.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, and the object built so far is still returned.
                e.printStackTrace();
            }
            return json.toString();
        }
        return params == null ? "" : params.toString();
    }

    /**
     * Returns null unless the content type matches CONTENT_TYPE_JSON and params is non-empty; then
     * the encoded params become the UTF-8 body.
     */
    public final byte[] encodeBody() {
        byte[] body = null;
        String postBody = null;
        if (!TextUtils.isEmpty(postBody)) {
            // 自定义包体，当前不会走到
            try {
                body = postBody.getBytes("UTF-8");
            } catch (Exception e) {
                throw new RuntimeException("Unsupported Encoding while trying to get the bytes using " + Charset.defaultCharset(), e);
            }
        } else {
            String contentType = "application/json; charset=UTF-8";
            if (headers.containsKey("Content-Type")) {
                //request获取请求的Content-Type
                contentType = (String) headers.get("Content-Type");
            }
            // The comparison is exact: a header of "application/json;charset=utf-8", without the
            // space, gives no body.
            if (CONTENT_TYPE_JSON.equals(contentType) && params != null && params.size() > 0) {
                //body可以放请求参数
                String postParams = encodeParams(params);
                if (DLog.sensitiveLog) {
                    DLog.info("Request", "post params: " + postParams);
                }
                // An empty encoding leaves body null rather than an empty array.
                if (!TextUtils.isEmpty(postParams)) {
                    try {
                        body = postParams.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        if (DLog.logEnabled) {
                            DLog.writeLog(6, "Request", "encodeParameters", e);
                        }
                        return body;
                    }
                }
            }
        }
        return body;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public String getUrl() {
        return url;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}
