package com.vivo.httpdns;

import app.request.Request;

/**
 * Options HttpDnsService.init starts the HTTP-DNS dispatcher with: a facade over
 * app.request.Request (its flags and its monitor collector).
 */
public final class ConfigOptions {
    public final Request request;

    /**
     * Package-private, so options are only made through Builder.
     */
    ConfigOptions(Request request) {
        this.request = request;
    }

    public static final class Builder {
        private final Request.RequestBuilder builder = new Request.RequestBuilder();

        /**
         * Bit 2 makes the network name detailed (the Wi-Fi SSID, or APN and subtype).
         */
        public Builder setSensitiveFlag(int flag) {
            // The value is stored as given. For example, 4 has bit 2 set and turns on the detailed
            // network name.
            builder.setSensitiveFlag(flag);
            return this;
        }

        public ConfigOptions build() {
            return new ConfigOptions(builder.build());
        }
    }
}
