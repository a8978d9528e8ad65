/*
 * Wraps a Baidu LocationClient set up for a single battery-saving fix with address details in
 * bd09ll coordinates. The constructor creates the client and applies the lazily built option.
 * start and stop take the same lock, so calls to the client from different threads run one at a
 * time. convertToBd09 is a standalone static helper that returns a GeoPoint.
 */
package app.weather.db;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public final class BaiduLocator {
    public LocationClientOption locationOption;
    /**
     * Guards locationClient in the constructor, start and stop.
     */
    public final Object lock = new Object();
    public LocationClient locationClient = null;
    public BaiduLocationListener listener;

    public BaiduLocator(Context context) {
        synchronized (this.lock) {
            this.locationClient = new LocationClient(context);
            this.locationClient.setLocOption(getLocationOption());
        }
    }

    /**
     * Passes the point to Baidu's CoordinateConverter with BD09LL declared as the source type and
     * wraps the converted pair in a GeoPoint.
     */
    public static GeoPoint convertToBd09(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        CoordinateConverter coord = new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL).coord(latLng);
        LatLng convert = coord.convert();
        return new GeoPoint(convert.latitude, convert.longitude);
    }

    /**
     * Built once and cached, so each later call returns the same option object.
     */
    public final LocationClientOption getLocationOption() {
        if (this.locationOption == null) {
            this.locationOption = new LocationClientOption();
            this.locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            this.locationOption.setCoorType("bd09ll");
            // A scan span of 0 asks the client for a single fix instead of periodic updates.
            this.locationOption.setScanSpan(0);
            this.locationOption.setIsNeedAddress(true);
            this.locationOption.setIsNeedLocationDescribe(true);
            this.locationOption.setNeedDeviceDirect(false);
            this.locationOption.setLocationNotify(false);
            this.locationOption.setIgnoreKillProcess(false);
            this.locationOption.setIsNeedLocationDescribe(true);
            this.locationOption.setIsNeedLocationPoiList(true);
            this.locationOption.SetIgnoreCacheException(false);
            this.locationOption.setIsNeedAltitude(false);
        }
        return this.locationOption;
    }

    /**
     * Does nothing if the client is already started, so repeated calls do not restart it.
     */
    public final void start() {
        synchronized (this.lock) {
            if (this.locationClient != null && !this.locationClient.isStarted()) {
                this.locationClient.start();
            }
        }
    }

    /**
     * Calls stop whether or not the client was started.
     */
    public final void stop() {
        synchronized (this.lock) {
            if (this.locationClient != null) {
                this.locationClient.stop();
            }
        }
    }
}
