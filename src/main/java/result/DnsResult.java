package result;

import app.dns.HostRecord;
import app.parser.ResponseParser;
import chain.ChainListener;
import chain.Interceptor;
import chain.RealChain;
import dns.BaseDnsCall;

/**
 * The answer of one lookup step. code is the step's status (0/10/11/20/30 succeed, negatives
 * fail), message says why, httpCode is the DNS server's HTTP status, source and mode are the dns
 * mode bits (2 local, 4 http, 8 guaranteed), tagged is the chain the step ran on.
 */
public final class DnsResult {
    public int code;
    public String message;
    public String msg;
    public HostRecord hostRecord;
    public int httpCode;
    public boolean success;
    public int source;
    public boolean fromCache;
    public int mode;
    public final Interceptor.Tagged tagged;
    public final Interceptor<DnsResult> interceptor;

    /**
     * When the builder carries a raw answer (ip) and a parser, the record is parsed from it for
     * the call's request. The record takes the result's mode, else its source, so local answers
     * are kept in the cache as mode 2 and guaranteed ones (8) stay out of it.
     */
    public DnsResult(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.msg = builder.msg;
        this.httpCode = builder.httpCode;
        this.success = builder.success;
        this.source = builder.source;
        this.fromCache = builder.fromCache;
        this.mode = builder.mode;
        this.tagged = builder.chain;
        this.interceptor = builder.interceptor;
        HostRecord record = builder.hostRecord;
        // A ready record wins. Parsing needs all three of ip, parser and chain; without them the
        // record stays null.
        if (record == null && builder.ip != null && builder.responseParser != null && builder.chain != null) {
            // The cast requires the chain's call to be a BaseDnsCall; any other call type throws
            // ClassCastException here.
            record = builder.responseParser.parse(this, ((BaseDnsCall) builder.chain.call).request, builder.ip);
        }
        this.hostRecord = record;
        // Mode 0 means unset, so source is used: mode 0 with source 2 marks the record 2, and mode
        // 8 with source 4 marks it 8.
        int recordMode = mode != 0 ? mode : source;
        // When both are 0, the record keeps the mode it already had.
        if (record != null && recordMode != 0) {
            record.mode = recordMode;
        }
    }

    @Override
    public String toString() {
        // msg, tagged and interceptor are left out.
        return "DnsResult{code=" + code + ", message='" + message + '\'' + ", httpCode=" + httpCode
                + ", success=" + success + ", source=" + source + ", fromCache=" + fromCache + ", mode=" + mode
                + ", record=" + hostRecord + '}';
    }

    public static final class Builder {
        public final RealChain chain;
        public final Interceptor<DnsResult> interceptor;
        public int code;
        public String message;
        public String msg;
        public HostRecord hostRecord;
        public int httpCode;
        public boolean success;
        public int source;
        public boolean fromCache;
        public int mode;
        public String ip;
        public ResponseParser responseParser;

        public Builder(RealChain chain, Interceptor<DnsResult> interceptor) {
            this.chain = chain;
            this.interceptor = interceptor;
        }

        /**
         * Builds the result and reports it to the call's chain listener (the DNS monitor), unless
         * the chain runs silently.
         */
        public DnsResult build() {
            DnsResult result = new DnsResult(this);
            // All four must hold: silent chains (notifyListener false) and calls that are not
            // BaseDnsCall get no report.
            if (interceptor != null && chain != null && chain.notifyListener && chain.call instanceof BaseDnsCall) {
                ChainListener<DnsResult> listener = ((BaseDnsCall<DnsResult>) chain.call).listener;
                if (listener != null) {
                    // The listener sees the result only after the record has been parsed and its
                    // mode set.
                    listener.onResult(interceptor, result);
                }
            }
            return result;
        }
    }
}
