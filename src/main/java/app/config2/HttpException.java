/*
 * Checked exception that describes a failed HTTP call by numeric code, URL and message.
 * HttpCallImpl builds codes 1, 6, 7, 12, 13 and 14 directly and uses the factories here for 8, 9
 * and 10. Codes 9 and 10 are returned inside an HttpResponse instead of thrown.
 */
package app.config2;

import java.util.Locale;

public final class HttpException extends Exception {
    public final int code;
    public final String url;
    /**
     * The message and cause also go to Exception, so getMessage and getCause return the same
     * values.
     */
    public final String message;
    public final Throwable cause;

    public HttpException(int code, String url, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.url = url;
        this.message = message;
        this.cause = cause;
    }

    public static HttpException hostUnavailable(String url) {
        return new HttpException(10, url, String.format(Locale.getDefault(), "http request failed, host is unavailable!!! url: %s", url), null);
    }

    public static HttpException error(String url, long useTime, Throwable cause) {
        return new HttpException(8, url, String.format(Locale.getDefault(), "http request failed, has a Error, useTime: %d ms, url: %s", useTime, url), cause);
    }

    public static HttpException noParams(String url) {
        return new HttpException(9, url, String.format(Locale.getDefault(), "http request failed, no params!!! url: %s", url), null);
    }

    @Override
    public final String toString() {
        return "HttpException{code=" + this.code + ", url='" + this.url + "', throwable=" + this.cause + ", msg='" + this.message + "'}";
    }
}
