// Stand-in for the map company's location SDK class com.baidu.location.BDLocation (the SDK and its
// native library are not available here). Only the getters the app calls; LocationClient fills it.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String countryCode;
    String country;
    String province;
    String city;
    String district;
    String street;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The address as one text: country, province, city, district and street, skipping empty parts.
     */
    public String getAddrStr() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{country, province, city, district, street}) {
            if (part != null && !part.isEmpty()) {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
