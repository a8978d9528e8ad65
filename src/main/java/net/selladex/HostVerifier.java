package net.selladex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import util.log.LogHelper;

/**
 * Checks the session against the host given at construction, not against the
 * name the connection was opened with (which may be a resolved IP).
 */
public final class HostVerifier implements HostnameVerifier {

    public final String host;

    public HostVerifier(String host) {
        this.host = host;
    }

    @Override
    public final boolean verify(String hostname,
            SSLSession session) {
        HostnameVerifier defaultVerifier = HttpsURLConnection
                .getDefaultHostnameVerifier();
        // The hostname argument is ignored. The platform default verifier checks the session
        // against the host fixed at construction.
        final boolean verified = defaultVerifier.verify(host, session);
        LogHelper.log("DnsHurlStack", "verify host: " + host + ", isVerified = " + verified);
        return verified;
    }
}
