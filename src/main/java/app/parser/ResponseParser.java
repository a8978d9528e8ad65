/*
 * Turns a raw resolver response into a HostRecord for the requested host.
 */
package app.parser;

import app.config2.HttpRequest;
import app.dns.HostRecord;

import result.DnsResult;

public interface ResponseParser {

    HostRecord parse(DnsResult callback, HttpRequest request, String response);
}
