/*
 * Holds per-host SSLSocketFactory instances shared across requests, filled by
 * BaseRequest.configureSsl, plus a singleton hostname verifier that fetches the default
 * HttpsURLConnection verifier on each check and delegates to it.
 */
package app.track.net;

import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class SslFactoryCache {
    public static final ConcurrentHashMap<String, SSLSocketFactory> sslSocketFactories = new ConcurrentHashMap<>();

    public static final class DefaultHostnameVerifier implements HostnameVerifier {
        public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

        @Override
        public final boolean verify(String host, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    }
}
