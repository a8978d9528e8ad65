package r0;

import java.util.List;

/** A network response: status, body, whether it was a 304, network time and headers. */
public class CachedResponse {
    public final int statusCode;
    public final byte[] data;
    public final boolean notModified;
    public final long networkTimeMs;
    public final List headers;

    /**
     * data and headers are kept as the caller passed them, so the caller's later changes show
     * through.
     */
    public CachedResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.headers = headers;
    }
}
