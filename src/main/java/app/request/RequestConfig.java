/*
 * Base that holds an HttpDnsConfig and an AppInfoHolder; subclasses define handle for a string.
 */
package app.request;

import app.httpdns.HttpDnsConfig;
import app.sign.AppInfoHolder;

public abstract class RequestConfig {
    public HttpDnsConfig config;
    public AppInfoHolder callback;

    public abstract void handle(String str);
}
