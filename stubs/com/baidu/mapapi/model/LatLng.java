// Stand-in for the map company's map SDK class com.baidu.mapapi.model.LatLng (the SDK and its native
// library are not available here). Only the members the app calls.
package com.baidu.mapapi.model;

/**
 * A latitude/longitude pair in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
