package location;

/**
 * One fix from the map company's location client, as BaiduLocationListener copies it for the locate
 * job: coordinates, country and the address parts.
 */
public final class LocationRequest {
    public double latitude;
    public double longitude;
    public String countryCode;
    public String country;
    public String addressString;
    /**
     * Stays null until the listener fills it; addressString is kept apart from these parts.
     */
    public LocationAddress address;
}
