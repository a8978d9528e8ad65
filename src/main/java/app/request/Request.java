package app.request;

import monitor.DefaultCollector;

public final class Request {
    public final int retryCount;
    public final DefaultCollector params;

    /**
     * retryCount is copied, but params refers to the builder's same DefaultCollector object.
     */
    public Request(RequestBuilder requestBuilder) {
        this.retryCount = requestBuilder.retryCount;
        this.params = requestBuilder.params;
    }

    public static final class RequestBuilder {
        /**
         * Left at 0 unless set before building.
         */
        public int retryCount;
        public DefaultCollector params = null;

        public RequestBuilder() {
            this.params = new DefaultCollector();
        }
    }
}
