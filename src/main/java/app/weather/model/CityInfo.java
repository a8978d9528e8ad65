package app.weather.model;

/**
 * A city picked for recommendation: name and area id, with the time zone and country of the
 * city when known. WeatherUtils fills and reads it through the accessors; the job services read
 * the public fields.
 */
public class CityInfo {
    /**
     * Every field starts as "" rather than null, so an unfilled CityInfo reads as empty strings.
     * The setters accept null, though.
     */
    public String city = "";
    public String cityId = "";
    /**
     * getRecommendCityInfo sets only the city and cityId, so this field and the country fields
     * stay "" there.
     */
    public String timeZone = "";
    public String countryCode = "";
    public String countryName = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
