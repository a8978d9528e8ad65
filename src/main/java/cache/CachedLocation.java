package cache;

/**
 * One cached weather response: the city it is for, when it was fetched, the response text, the
 * coordinates it was fetched for and who asked for it (cFrom, or the request language).
 */
public final class CachedLocation {
    public final String cityId;
    public final long timestamp;
    public final String response;
    public final double latitude;
    public final double longitude;
    public final String cFrom;

    public CachedLocation(String cityId, long timestamp, String response, double latitude, double longitude, String cFrom) {
        this.cityId = cityId;
        this.timestamp = timestamp;
        this.response = response;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cFrom = cFrom;
    }
}
