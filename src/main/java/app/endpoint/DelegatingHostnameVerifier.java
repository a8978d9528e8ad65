/*
 * Forwards each hostname check to the default verifier that HttpsURLConnection holds at call time,
 * through one shared stateless instance.
 */
package app.endpoint;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DelegatingHostnameVerifier implements HostnameVerifier {

    public static final DelegatingHostnameVerifier INSTANCE = new DelegatingHostnameVerifier();

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        // Fetched on every call, so a later change to the default verifier takes effect here.
        HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return defaultHostnameVerifier.verify(s, sslSession);
    }
}
