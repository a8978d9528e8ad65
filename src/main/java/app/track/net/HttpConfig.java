/*
 * Immutable connection settings copied from a mutable Builder. build() returns a config only when
 * both host and url are non-empty and returns null otherwise, so callers must check the result for
 * null.
 */
package app.track.net;

import android.text.TextUtils;

public final class HttpConfig {

    public final boolean verbose;
    public final boolean cached;
    public final String host;
    public final boolean customUrl;
    public final String baseUrl;

    public HttpConfig(Builder builder) {
        verbose = builder.verbose;
        cached = builder.cached;
        host = builder.host;
        customUrl = builder.persistent;
        final String tempUrl = builder.url;
        // A supplied url becomes the base URL as it is; only without one is a base assembled from
        // a scheme chosen by the https flag plus a fixed path.
        if (tempUrl != null) {
            baseUrl = tempUrl;
            tempUrl.startsWith("https");
        } else {
            final boolean https = builder.https;
            StringBuilder sb = new StringBuilder();
            if (https) {
                sb.append("https://");
            } else {
                sb.append("http://");
            }
            sb.append("null/null");
            baseUrl = sb.toString();
        }
    }

    public static final class Builder {

        public boolean verbose;
        public boolean cached;
        public String host;
        public boolean https = true;
        public boolean persistent;
        public String url;

        public final HttpConfig build() {
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            if (TextUtils.isEmpty(url)) {
                // Both checks pass null, which TextUtils.isEmpty treats as empty, so an empty url
                // always ends in null here.
                if (TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                    return null;
                }
            }
            return new HttpConfig(this);
        }
    }
}
