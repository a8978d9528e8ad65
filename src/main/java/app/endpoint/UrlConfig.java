/*
 * Copies the enabled, logging, host and test-mode switches from a CityHelper and settles one base
 * URL. A non-null custom URL is taken as given; otherwise the URL is built from the scheme that
 * useHttps selects.
 */
package app.endpoint;

import java.util.Objects;

public final class UrlConfig {
    public final boolean enabled;
    public final boolean logging;
    public final String host;
    public final boolean testMode;
    public final String baseUrl;

    public UrlConfig(CityHelper config) {
        // A null config fails here with a NullPointerException, before any field is read.
        Objects.requireNonNull(config);
        this.enabled = config.enabled;
        this.logging = config.logging;
        this.host = config.host;
        this.testMode = config.testMode;
        String customUrl = config.customUrl;
        if (customUrl != null) {
            this.baseUrl = customUrl;
            if (customUrl.startsWith("https")) {
            }
            // Returning early leaves the builder path unused, because the final baseUrl is already
            // assigned.
            return;
        }
        boolean useHttps = config.useHttps;
        StringBuilder urlBuilder = new StringBuilder();
        if (useHttps) {
            urlBuilder.append("https://");
        } else {
            urlBuilder.append("http://");
        }
        this.baseUrl = urlBuilder.append("null/null").toString();
    }
}
