/*
 * Hostname verifier that ignores the TLS session and passes each hostname check to the wrapped
 * HTTP DNS request's verifyHost, with the flag set to false.
 */
package app.config2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class DefaultHostnameVerifier implements HostnameVerifier {
    public final HttpRequest request;

    public DefaultHostnameVerifier(HttpDnsRequest httpDnsRequest) {
        this.request = httpDnsRequest;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return this.request.verifyHost(hostname, false);
    }
}
