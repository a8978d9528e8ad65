/*
 * Empty marker type for the call object carried by RealChain.
 */
package dns;

public interface DnsCall<T> {
}
