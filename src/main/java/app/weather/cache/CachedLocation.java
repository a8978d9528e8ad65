package app.weather.cache;

/**
 * One cached weather reply: the city it belongs to, when it was fetched, the raw reply, the
 * position it was asked for (180/360 when none) and the caller's language or source tag. Kept
 * by WeatherUtil (weatherCache, recentCities) for the AIDL weather and precipitation calls.
 */
public final class CachedLocation {
    public final String cityId;
    /**
     * Set from System.currentTimeMillis() when the reply is stored.
     */
    public final long timestamp;
    public final String response;
    public final double latitude;
    public final double longitude;
    public final String lang;

    /**
     * All fields are final, so a changed reply means a new entry, not an update of this one.
     */
    public CachedLocation(String cityId, long timestamp, String response, double latitude, double longitude, String lang) {
        this.cityId = cityId;
        this.timestamp = timestamp;
        this.response = response;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lang = lang;
    }
}
