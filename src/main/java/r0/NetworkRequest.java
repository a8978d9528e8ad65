package r0;

/** A network request as the response code sees it: the cache entry it was revalidating, if any. */
public class NetworkRequest {
    /**
     * Null when the request was not revalidating a cached response.
     */
    public CacheEntry cacheEntry;
}
