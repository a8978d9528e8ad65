package r0;

/** A network request as the response helpers see it: the cache entry it was revalidating, if any. */
public class NetworkRequest {
    public CacheEntry cacheEntry;
}
