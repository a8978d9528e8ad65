package app.request;

import monitor.DefaultCollector;

public final class Request {
    public final int flags;
    public final DefaultCollector params;

    /**
     * flags is copied, but params refers to the builder's same DefaultCollector object.
     */
    public Request(RequestBuilder requestBuilder) {
        this.flags = requestBuilder.flags;
        this.params = requestBuilder.params;
    }

    public static final class RequestBuilder {
        /**
         * Left at 0 unless set before building.
         */
        public int flags;
        public DefaultCollector params = null;

        public RequestBuilder() {
            this.params = new DefaultCollector();
        }

        /**
         * Bit 2 makes the network name detailed (the Wi-Fi SSID, or APN and subtype).
         */
        public RequestBuilder setSensitiveFlag(int flag) {
            this.flags = flag;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
