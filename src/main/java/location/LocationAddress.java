package location;

/**
 * Address parts of one fix from the map company's location client.
 */
public final class LocationAddress {
    /**
     * Parts the caller never sets stay null; read them with a null check.
     */
    public String province;
    public String city;
    public String district;
    public String street;
}
