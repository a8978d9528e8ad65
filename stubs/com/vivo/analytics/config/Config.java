/*
 * Stand-in for the phone maker's analytics SDK configuration (com.vivo.analytics.config.Config),
 * used by monitor/DefaultCollector. Holds the values its Builder is given.
 */
package com.vivo.analytics.config;

public final class Config {
    public final String singleDelayUrl;
    public final String singleImdUrl;
    public final String traceDelayUrl;
    public final String traceImdUrl;
    public final int overseaIdentifiers;
    public final int identifiers;
    public final boolean reportEnableWhenNetWorkChange;

    Config(Builder builder) {
        this.singleDelayUrl = builder.singleDelayUrl;
        this.singleImdUrl = builder.singleImdUrl;
        this.traceDelayUrl = builder.traceDelayUrl;
        this.traceImdUrl = builder.traceImdUrl;
        this.overseaIdentifiers = builder.overseaIdentifiers;
        this.identifiers = builder.identifiers;
        this.reportEnableWhenNetWorkChange = builder.reportEnableWhenNetWorkChange;
    }

    @Override
    public String toString() {
        return "Config{singleDelayUrl=" + singleDelayUrl + ", singleImdUrl=" + singleImdUrl + ", traceDelayUrl="
                + traceDelayUrl + ", traceImdUrl=" + traceImdUrl + ", overseaIdentifiers=" + overseaIdentifiers
                + ", identifiers=" + identifiers + ", reportEnableWhenNetWorkChange="
                + reportEnableWhenNetWorkChange + "}";
    }

    public static final class Builder {
        private String singleDelayUrl;
        private String singleImdUrl;
        private String traceDelayUrl;
        private String traceImdUrl;
        private int overseaIdentifiers;
        private int identifiers;
        private boolean reportEnableWhenNetWorkChange = true;

        public Builder setSingleDelayUrl(String url) {
            this.singleDelayUrl = url;
            return this;
        }

        public Builder setSingleImdUrl(String url) {
            this.singleImdUrl = url;
            return this;
        }

        public Builder setTraceDelayUrl(String url) {
            this.traceDelayUrl = url;
            return this;
        }

        public Builder setTraceImdUrl(String url) {
            this.traceImdUrl = url;
            return this;
        }

        public Builder setOverseaIdentifiers(int identifiers) {
            this.overseaIdentifiers = identifiers;
            return this;
        }

        public Builder setIdentifiers(int identifiers) {
            this.identifiers = identifiers;
            return this;
        }

        public Builder setReportEnableWhenNetWorkChange(boolean enable) {
            this.reportEnableWhenNetWorkChange = enable;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
