/*
 * Hostname verifier that ignores the TLS session and passes each hostname check to the wrapped
 * request's verifyHost, with the flag set to true.
 */
package app.config2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class BackupHostnameVerifier implements HostnameVerifier {
    public final HttpRequest request;

    public BackupHostnameVerifier(ConfigRequest configRequest) {
        this.request = configRequest;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return this.request.verifyHost(hostname, true);
    }
}
