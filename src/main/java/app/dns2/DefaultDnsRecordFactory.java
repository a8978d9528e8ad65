/*
 * Wraps a raw resolved string as the only IP of a host record for the request URL, with a first
 * argument of 0.
 */
package app.dns2;

import app.config2.HttpRequest;
import app.dns.HostRecord;
import app.parser.ResponseParser;
import result.DnsResult;

public final class DefaultDnsRecordFactory implements ResponseParser {
    @Override
    public final HostRecord parse(DnsResult dnsResult, HttpRequest httpRequest, String result) {
        return HostRecord.createNow(0, httpRequest.getUrl(), new String[]{ result });
    }
}
