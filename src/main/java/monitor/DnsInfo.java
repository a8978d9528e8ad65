/*
 * Holds the measurements of one DNS lookup attempt, filled in through public fields after
 * construction, and renders them as JSON or as a readable string. toJson always writes the core
 * fields. It adds scheme, server IP and response code only when hasSchemeInfo is set, and writes
 * http_only and is_retry only when they are true. createdAt, traceId and elapsedMs appear in
 * neither output.
 */
package monitor;

import org.json.JSONException;
import org.json.JSONObject;

public final class DnsInfo {

    /**
     * Wall-clock milliseconds, stamped once when the object is built.
     */
    public final long createdAt = System.currentTimeMillis();
    
    public String dnsPhase;

    public boolean dnsStatus;

    public boolean mainDomain;

    public String dnsHost;

    public long dnsCost;

    public String dnsScheme;

    public String errorInfo;

    public int order;

    public String dnsResultIp;

    public int dnsStatusCode;

    // 为 true 时才输出 scheme、服务器 IP 和响应码
    public boolean hasSchemeInfo;
    public String dnsServerIp;

    public int dnsResponseCode;

    public boolean httpOnly;

    public boolean isRetry;

    public final String traceId;

    public long elapsedMs;


    /**
     * Only order and traceId are set here; order can still be reassigned later, traceId cannot.
     */
    public DnsInfo(int order, String traceId) {
        this.traceId = traceId;
        this.order = order;
    }

    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException skips the remaining puts, so the returned object may be partial but is
        // never null.
        try {
            jsonObject.put("dns_phase", dnsPhase);
            jsonObject.put("dns_status", dnsStatus);
            jsonObject.put("main_domain", mainDomain);
            jsonObject.put("dns_host", dnsHost);
            jsonObject.put("dns_cost", dnsCost);
            jsonObject.put("order", order);
            jsonObject.put("dns_result_ip", dnsResultIp);
            jsonObject.put("error_info", errorInfo);
            jsonObject.put("dns_status_code", dnsStatusCode);

            if (hasSchemeInfo) {
                jsonObject.put("dns_scheme", dnsScheme);
                jsonObject.put("dns_server_ip", dnsServerIp);
                jsonObject.put("dns_response_code", dnsResponseCode);
            }
            // A false flag is omitted rather than written as false, so readers must treat a
            // missing key as false.
            if (httpOnly) {
                jsonObject.put("http_only", true);
            }

            if (isRetry) {
                jsonObject.put("is_retry", true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public final String toString() {
        return "DnsInfo{"
                + "dnsPhase='" + dnsPhase
                + "', dnsStatus=" + dnsStatus
                + ", mainDomain=" + mainDomain
                + ", dnsHost='" + dnsHost
                + "', dnsCost=" + dnsCost
                + ", dnsScheme='" + dnsScheme
                + "', errorInfo='" + errorInfo + "'"
                + ", order=" + order
                + ", dnsResultIp='" + dnsResultIp
                + "', dnsServerIp='" + dnsServerIp
                + "', dnsResponseCode=" + dnsResponseCode
                + ", dnsStatusCode=" + dnsStatusCode
                + ", isHttpOnly=" + httpOnly
                + ", isRetry=" + isRetry + "}";
    }
}
