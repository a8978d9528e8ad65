package r0;

import java.util.List;
import java.util.Map;

/** A cached response: its body, its headers as a map, and (when kept) the full header list. */
public class CacheEntry {
    public byte[] data;
    public Map responseHeaders;
    /**
     * Null when the full list was not kept; responseHeaders still holds the map.
     */
    public List allResponseHeaders;
}
