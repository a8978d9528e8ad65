/*
 * Mutable record of one built-in city: city, higher city, province and country names each in two
 * forms, plus the area and higher-city ids, a timezone and a rank.
 */
package a2;

/**
 * One entry of the server's built-in city list ("buildin.blist").
 */
public final class LocaleCityEntry {
    public String areaId;
    public String city;
    public String cityEn;
    public String higherCityId;
    public String higherCity;
    public String higherCityEn;
    public String province;
    public String provinceEn;
    public String country;
    public String countryEn;
    public String timezone;
    public int rank;

    @Override
    public String toString() {
        // Fields start with Java defaults, so unset strings print as the text null and an unset
        // rank as 0.
        return "LocaleCityEntry{areaId=" + areaId + ", city=" + city + ", cityEn=" + cityEn + ", higherCityId=" + higherCityId
                + ", higherCity=" + higherCity + ", higherCityEn=" + higherCityEn + ", province=" + province
                + ", provinceEn=" + provinceEn + ", country=" + country + ", countryEn=" + countryEn
                + ", timezone=" + timezone + ", rank=" + rank + "}";
    }
}
