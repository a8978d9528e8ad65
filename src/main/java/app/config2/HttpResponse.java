/*
 * Holds the outcome of one request. It carries either a status code, body, headers and
 * sent/received byte counts, or a failure exception with no other data.
 */
package app.config2;

import java.util.HashMap;
import java.util.Map;

public final class HttpResponse {

    public final int httpCode;//响应的code
    public final String response;//当前的url返回的请求包体内容
    public final HttpException error;//异常
    public final Map<String, String> responseHeaders;//响应的header
    public final int txBytes;//发送流量
    public final int rxBytes;//接受流量

    /**
     * Success form; error is null here.
     */
    public HttpResponse(int httpCode, String response, HashMap responseHeaders, int txBytes, int rxBytes) {
        this.httpCode = httpCode;
        this.response = response;
        this.error = null;
        this.responseHeaders = responseHeaders;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }

    /**
     * Failure form: httpCode is -1, byte counts are 0, and body and headers are null, so callers
     * can test error for non-null.
     */
    public HttpResponse(HttpException error) {
        this.httpCode = -1;
        this.response = null;
        this.error = error;
        this.responseHeaders = null;
        this.txBytes = 0;
        this.rxBytes = 0;
    }

    @Override
    public final String toString() {
        return "Http Response:[httpCode:" + this.httpCode + "][response:" + this.response + "][headers:" + this.responseHeaders + "][error:" + this.error + "][txBytes:" + this.txBytes + "][rxBytes:" + this.rxBytes + "]";
    }
}
